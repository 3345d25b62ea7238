/*
 * Receives Firebase Cloud Messaging messages, filters them by district, and shows each accepted
 * one through CommonUtilities.displayMessage and as a system notification that opens
 * MainFrameActivity. A message starting with "[7" carries a bracketed, comma-separated district
 * list. That list is compared with the comma-separated "district" preference, and the bracket
 * prefix is removed before display. The static registerPush and unregisterPush methods send the
 * device token to a URL taken from string resources by HTTP GET. On status 200 they store the
 * subscription state in the "isFCMPush" preference.
 */
package tw.gov.melvaren.pro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import tw.gov.melvaren.pro.activity.MainFrameActivity;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.gcm.CommonUtilities;

public class TNFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";

    @Override
    public void onNewToken(String s) {
        // The new token is only logged here. Sending it to the server happens through
        // registerPush.
        super.onNewToken(s);
        Log.i(TAG, s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "Entered onMessageReceived(RemoteMessage var1)");
        if(remoteMessage.getData()==null){
            return;
        }
        // A message with no "message" data entry is dropped without any notification.
        String message = remoteMessage.getData().get("message");
        if(message == null){
            return;
        }
        Log.i(TAG, "Received msg:" + message);
        boolean isSendRequest = true; //是否要發送
        // Only "[7"-prefixed messages are filtered by district; any other message is always shown
        // unchanged. Example: for "[7,12]Flood", index is 5, toPushDists is "7,12" and the
        // displayed text is "Flood".
        if(message.startsWith("[7")) {// 只有[7開頭的才進行行政區範圍判斷
            // The message must contain ']'. If it has none, index is -1 and substring(1, -1)
            // throws StringIndexOutOfBoundsException.
            int index = message.indexOf(']');
            String toPushDists = message.substring(1,index);
            String pushedDists = SharedPreferencesModal.getSharedPreferences(getApplicationContext(), "district");
            // An empty saved district list applies no filter, so the message is shown.
            if(pushedDists.length()!=0){
                String[] pushedDistsArray = pushedDists.split(",");
                Set<String> pushedDistrictSet = new HashSet<>();
                for (int i = 0; i < pushedDistsArray.length; i++) {
                    pushedDistrictSet.add(pushedDistsArray[i]);
                }
                // A saved district "0" subscribes to every district and skips the comparison.
                // Otherwise the message is shown only if a pushed district exactly equals a saved
                // one: saved "3,12" with pushed "7,12" matches on "12", but " 12" with a space
                // would not match.
                if(!pushedDistrictSet.contains("0")){
                    isSendRequest = false;
                    String[] toPushDistsArray = toPushDists.split(",");
                    pushdist: for (int i = 0; i < toPushDistsArray.length; i++) {
                        if(pushedDistrictSet.contains(toPushDistsArray[i])){
                            isSendRequest = true;
                            break pushdist;
                        }
                    }
                }
            }
            // The prefix is removed whether or not any districts were saved.
            message = message.substring(index+1);
        }
        if(!isSendRequest){
            return;
        }
        CommonUtilities.displayMessage(getApplicationContext(), message);
        generateNotification(getApplicationContext(), message);
    }

    /**
     * Every message is posted with notification id 0, so a newer message replaces the one still on
     * screen. The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so an existing one
     * is reused with its extras refreshed. FLAG_IMMUTABLE stops the receiving side from altering
     * them.
     */
    private void generateNotification(Context context, String message) {
        Log.i(TAG, "generateNotification:"+message);
        long when = System.currentTimeMillis(); //取得系統當下時間
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = getApplicationContext().getString(R.string.app_name);

        Log.i(TAG, "呼叫generateNotification1並設定tab=4");
        Intent notificationIntent = new Intent(getApplicationContext(), MainFrameActivity.class);
        notificationIntent.putExtra("tab", 4);
        // Extra "tab" is 4. CLEAR_TOP with SINGLE_TOP reuses a MainFrameActivity already at the
        // top, which then gets the intent in onNewIntent instead of a new instance being stacked.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent,
                PendingIntent.FLAG_ONE_SHOT
                        | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification;
        // API 26 and above require a channel. Creating a channel whose id already exists changes
        // nothing, so the sound and importance set here apply only the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //ANDROID 8.0以上
            NotificationChannel channel = new NotificationChannel("tainan_water_advance",
                    "台南水情巡查報", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(Uri.parse("android.resource://tw.gov.melvaren.pro/raw/alert"),
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
            Log.i(TAG, "Build.VERSION.SDK_INT >= 26,startForeground()");
            notification = new Notification.Builder(getApplicationContext(), channel.getId())
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(intent).build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // On API 26 and above the channel's sound and vibration settings control playback, and
            // these per-notification fields are ignored. They take effect only in the
            // older-version branch.
            notification.sound = Uri.parse("android.resource://tw.gov.melvaren.pro/raw/alert");
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            stopForeground(true);
            notificationManager.notify(0, notification);
        } else {
            //ANDRIOD 其他版本
            notification = (new NotificationCompat.Builder(this))
                    .setSmallIcon(R.drawable.push_icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(intent).build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.sound = Uri.parse("android.resource://tw.gov.melvaren.pro/raw/alert");
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // The service briefly enters the foreground with id 1 and stopForeground(true) removes
            // that notification at once. The one the user sees is posted afterwards with id 0.
            startForeground(1, notification);
            stopForeground(true);
            notificationManager.notify(0, notification);
        }
    }

    /**
     * Returns false without any network call when no district is saved. The HTTP GET blocks, so
     * this must run off the main thread, where Android throws NetworkOnMainThreadException. Token
     * and district are appended without URL encoding, so a list such as "3,12" is sent as is.
     */
    public static boolean registerPush(final Context context, String regId){

        Log.i(TAG, "registering device (regId = " + regId + ")");
        String district = SharedPreferencesModal.getSharedPreferences(context, "district");
        if(district.length()<=0){
            Log.e(TAG, "註冊 district 無值");
            return false;
        }
        String serverUrl = context.getString(R.string.ProcessAndroidRegURL) +
                "?token=" + regId+"&District="+district;
        Log.i(TAG, "serverUrl = " + serverUrl);
        HttpGet httpGet = new HttpGet(serverUrl);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpGet);
            String serverResult = "";
            // The body is read only on status 200. Any other status logs an empty result and
            // returns false.
            if(response.getStatusLine().getStatusCode() == 200){
                serverResult = EntityUtils.toString(response.getEntity());
            }
            Log.d(TAG, "Server Result:"+serverResult);
            if(response.getStatusLine().getStatusCode() != 200){
                return false;
            }
            // On success the user sees the success string and "isFCMPush" becomes "1". Any failure
            // leaves the preference unchanged.
            String message = context.getString(R.string.toast_registMsg_success);
            CommonUtilities.displayMessage(context, message);
            //將消息接受狀態改成true
            SharedPreferencesModal.saveSharedPreferences(context, "isFCMPush", "1");

            return true;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * Works like registerPush but sends Del=true, skips the district check, and on status 200 sets
     * "isFCMPush" to "0".
     */
    public static boolean unregisterPush(Context context, String regId){
        Log.i(TAG, "registering device (regId = " + regId + ")");
        String serverUrl = context.getString(R.string.ProcessAndroidRegURL) +
                "?Del=true&token=" + regId;
        Log.i(TAG, "serverUrl = " + serverUrl);
        HttpGet httpGet = new HttpGet(serverUrl);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpGet);
            String serverResult = "";
            if(response.getStatusLine().getStatusCode() == 200){
                serverResult = EntityUtils.toString(response.getEntity());
            }
            Log.d(TAG, "Server Result:"+serverResult);
            if(response.getStatusLine().getStatusCode() != 200){
                return false;
            }
            String message = context.getString(R.string.toast_unregistMsg_success);
            CommonUtilities.displayMessage(context, message);
            //將消息接受狀態改成false
            SharedPreferencesModal.saveSharedPreferences(context, "isFCMPush", "0");
            return true;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return false;
    }
}
