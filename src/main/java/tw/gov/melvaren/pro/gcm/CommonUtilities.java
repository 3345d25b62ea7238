package tw.gov.melvaren.pro.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Static constants for push registration and a helper that broadcasts a message to the UI.
 */
public final class CommonUtilities 
{
	// give your server registration url here
	public static final String SERVER_URL = "http://203.0.113.10/TainanWaterInspect/ProcessAndroidReg.aspx"; 
	/**
	 * Receivers must filter on exactly this action string, or they will not get the broadcasts
	 * that displayMessage sends.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = 
							"com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

	// Google project id
	public static final String SENDER_ID = "YOUR_SENDER_ID"; 
      

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = CommonUtilities.class.getSimpleName();

	/**
	 * The extra key under which displayMessage puts the text, so receivers must read it with this
	 * same key.
	 */
	public static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) 
	{
		// Sends an implicit broadcast with the message. Only receivers registered for
		// DISPLAY_MESSAGE_ACTION will get it.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		
		Log.i(TAG, "displayMessage ,   message = " + message);
		
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
