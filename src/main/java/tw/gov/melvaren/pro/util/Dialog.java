/*
 * Shows modal alert dialogs on the given activity with the app icon, a fixed title and a single
 * confirm button that only closes the dialog. The two methods differ only in their title.
 */
package tw.gov.melvaren.pro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import tw.gov.melvaren.pro.R;

public class Dialog {
    public static void call_ok_text(Activity activity, String text) {
        new AlertDialog.Builder(activity).setTitle("訊息")
                .setIcon(R.drawable.icon)
                .setMessage(text)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            // The handler is empty, but AlertDialog still dismisses itself when
                            // the button is clicked.
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        }).show();
    }

    public static void call_wrong_text(Activity activity, String text) {
        new AlertDialog.Builder(activity).setTitle("錯誤訊息")
                .setIcon(R.drawable.icon)
                .setMessage(text)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,  int whichButton) {
                    }
                }).show();
    }
}
