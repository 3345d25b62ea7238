/*
 * Reports one error message through any mix of toast, error log and dialog, chosen by three
 * independent flags; with all three false it does nothing.
 */
package tw.gov.melvaren.pro.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class PromptMsg {
    private static final String TAG = "PromptMsg";

    /**
     * 顯示錯誤訊息：isToast 以 Toast 顯示，isLog 寫入 log，isDialog 以錯誤對話框顯示
     */
    public static void show_error_msg(Activity activity, String msg, boolean isToast, boolean isLog, boolean isDialog) {
        if (isToast) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
        if (isLog) {
            Log.e(TAG, msg);
        }
        if (isDialog) {
            Dialog.call_wrong_text(activity, msg);
        }
    }
}
