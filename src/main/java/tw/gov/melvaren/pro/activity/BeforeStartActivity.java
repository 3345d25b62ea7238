/*
 * Shows a splash screen, checks four runtime permissions (fine location, phone state, external
 * storage writes, camera), and continues only when all four are granted. If they are already held,
 * it goes straight on. Otherwise, on API 23 and above, it asks for them and waits for
 * onRequestPermissionsResult to decide. Continuing means showing a toast and starting a background
 * thread whose run() waits one second, opens LoginActivity and finishes this screen. Refusing any
 * permission leads to a dialog whose only button closes the activity.
 */
package tw.gov.melvaren.pro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import tw.gov.melvaren.pro.R;

/**
 * 開啟app前的刷頁
 */
public class BeforeStartActivity extends Activity implements Runnable {
    private final static String TAG = BeforeStartActivity.class.getSimpleName();
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so only
     * this request's reply is handled.
     */
    private final static int MY_PERMISSIONS_REQUEST = 1;
    private Thread thread;
    private volatile boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.before_lbs);
        //檢查定位、電話狀態、儲存與相機權限
        int result = ActivityCompat.checkSelfPermission(BeforeStartActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        int result1 = ActivityCompat.checkSelfPermission(BeforeStartActivity.this, Manifest.permission.READ_PHONE_STATE);
        int result2 = ActivityCompat.checkSelfPermission(BeforeStartActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result3 = ActivityCompat.checkSelfPermission(BeforeStartActivity.this, Manifest.permission.CAMERA);
        // This branch needs all four permissions to be already held.
        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(BeforeStartActivity.this, getResources().getString(R.string.dialog_installing), Toast.LENGTH_SHORT).show();
            start_thread();
        } else {
            //Android Marshmallow
            if (Build.VERSION.SDK_INT >= 23)
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        },
                        MY_PERMISSIONS_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // Needs exactly four results, indexed in the order of the requested array; any
                // other length or any denial leads to the closing dialog.
                if (grantResults.length == 4
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED
                        && grantResults[3] == PackageManager.PERMISSION_GRANTED
                        ) {
                    Toast.makeText(BeforeStartActivity.this, getResources().getString(R.string.dialog_installing), Toast.LENGTH_SHORT).show();
                    start_thread();
                } else {
                    // The dialog is not cancelable, so the only way out is OK, which finishes the
                    // activity.
                    new AlertDialog.Builder(BeforeStartActivity.this)
                            .setTitle("訊息")
                            .setMessage("不開啟相關權限將無法使用此應用程式!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    BeforeStartActivity.this.finish();
                                }
                            }).show();
                }

                return;
            }
        }
    }

    private void start_thread() {
        // Runs this activity's own run() on a new thread, so the one-second wait stays off the UI
        // thread.
        Thread t = new Thread(BeforeStartActivity.this); // 連結到 run
        thread = t;
        // 開始執行 thread
        // 將主功能程式寫在 run 裡
        t.start(); // 啟動執行緒
    }

    /**
     * Makes two one-second passes. After the first sleep, i is 1, so LoginActivity is started and
     * this activity finished unless it has been destroyed; the second pass only sleeps and logs
     * count=2.
     */
    public void run() {
        int i = 0;
        while (i < 2) {
            i++;
            Log.i(TAG, "count=" + i);
            try {
                Thread.sleep(1000); // 每次等待 1(s)
                if (i == 1 && !destroyed) {// 畫面停留1秒
                    // 開啟登入畫面
                    Intent intent = new Intent();
                    intent.setClass(BeforeStartActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                    BeforeStartActivity.this.finish();
                }
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; the loop still counts on, so an
                // interruption in the first pass skips the launch.
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroy();
    }

}
