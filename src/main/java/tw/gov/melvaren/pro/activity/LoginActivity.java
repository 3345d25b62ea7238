/*
 * Signs a user in: on a button press it encrypts the typed account and password with DES,
 * substitutes them into a login URL from string resources, and fetches a JSON reply on a
 * background AsyncTask. A reply with a non-empty name has its fields written to SharedPreferences
 * and moves on to StartActivity; any other outcome clears the form and key preferences and shows
 * an error. If a stored account already exists when the activity is created, the form is skipped
 * and StartActivity opens at once. The static mCtx, set in onCreate, is the Context the click
 * handler and progress dialog use.
 */
package tw.gov.melvaren.pro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.util.DES;
import tw.gov.melvaren.pro.util.DataUtil;

public class LoginActivity extends Activity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private Button loginBtn = null;
    private Button cancelBtn = null;
    private TextView txtUname = null;
    private TextView txtPwd = null;
    private TextView txtResult = null;

    private String jsonUrl = "";
    private String responseJson = "";

    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy; it holds
     * this screen only between those two calls.
     */
    public static Context mCtx;


    /*
        登入按鈕
     */
    View.OnClickListener loginEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // Both fields are encrypted with the same key and IV before use; the encrypted
            // account, not the typed text, is what later gets stored under "account".
            String uname = DES.encryptDES(txtUname.getText().toString(), "KEY_HERE", "IV__HERE");
            String pwd = DES.encryptDES(txtPwd.getText().toString(), "KEY_HERE", "IV__HERE");
            // The template is re-read from resources on every press, so earlier substitutions
            // never carry over; any &amp; in the resource text is turned back into & before the
            // {account} and {password} placeholders are filled.
            jsonUrl = mCtx.getResources().getString(R.string.loginJson);
            jsonUrl = DataUtil.ConvertString(jsonUrl, "&amp;", "&");
            jsonUrl = DataUtil.ConvertString(jsonUrl, "{account}", uname);
            jsonUrl = DataUtil.ConvertString(jsonUrl, "{password}", pwd);

            // Network work runs off the UI thread; params[0] is the finished URL and params[1] the
            // encrypted account that getData saves on success.
            new LoadingDataAsyncTask().execute(jsonUrl, uname);
        }
    };

    /*
        取消按鈕
     */
    View.OnClickListener cancelEvent = new View.OnClickListener() {
        // Only clears the three text views; a login task already running still completes and may
        // still move on to StartActivity.
        public void onClick(View v) {
            txtUname.setText("");
            txtPwd.setText("");
            txtResult.setText("");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        mCtx = this;
        init();
        setUI();
        // A non-empty saved account counts as an earlier sign-in, so the form is skipped;
        // loginWrong writes an empty string here, which sends the next launch back to the form.
        if (!SharedPreferencesModal.getSharedPreferences(this, "account").equals("")) {
            Log.i(TAG, "account:" + SharedPreferencesModal.getSharedPreferences(this, "account"));
            renderTo();
        }else {
            Log.i(TAG, "沒進來");
        }
    }

    private void init() {
        // Records this screen as the current one under the which_now_activity preference.
        SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity", getResources().getString(R.string.LoginActivity));
        jsonUrl = getResources().getString(R.string.loginJson);
        jsonUrl = DataUtil.ConvertString(jsonUrl, "&amp;", "&");

    }

    private void setUI() {
        loginBtn = (Button) findViewById(R.id.btnLogin);
        cancelBtn = (Button) findViewById(R.id.btnCancel);
        txtUname = (TextView) findViewById(R.id.txtUname);
        txtPwd = (TextView) findViewById(R.id.txtPwd);
        txtResult = (TextView) findViewById(R.id.loginResult);
        loginBtn.setOnClickListener(loginEvent);
        cancelBtn.setOnClickListener(cancelEvent);
    }

    private void renderTo() {
        //設定要連結的頁面
        Intent intent = new Intent();
        intent.setClass(this, StartActivity.class);
        startActivity(intent);
        // finish() takes this screen off the back stack, so Back from StartActivity does not
        // return to the login form.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only clears the static if it still points at this instance, so a newer LoginActivity
        // that was created first keeps its reference.
        if (mCtx == this) {
            mCtx = null;
        }
        super.onDestroy();
    }

    /**
     * onPreExecute shows a cancelable progress dialog on the UI thread, doInBackground calls
     * getData on a worker thread, and onPostExecute routes to loginOk or loginWrong before
     * dismissing the dialog.
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog sd = null;

        protected void onPreExecute() {
            sd = ProgressDialog.show(mCtx, "", getResources().getString(R.string.dialog_loading), true, true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return getData(params[0], params[1]);
        }

        protected void onPostExecute(Boolean result) {
            if (result) {
                loginOk();
            } else {
                loginWrong();
            }
            sd.dismiss();
        }
    }

    /**
     * Runs on the worker thread and returns true only when the reply is non-null and carries a
     * non-empty name; the account and each listed field are then saved as strings. JSONObject.get
     * throws when a key is absent, so a missing field, like a network or parse error, lands in the
     * catch and yields false; keys already saved stay written, and loginWrong then blanks account,
     * name, type and department.
     */
    private Boolean getData(String url, String account) {
        Boolean returnFlag = false;
        List<JSONObject> result = new ArrayList<JSONObject>();
        try {
            JSONObject resultObj = JSONModal.getJsonObject(url);

            if (resultObj != null) {
                // Keeps the raw reply text in the field.
                responseJson = resultObj.toString();
                Log.i(TAG, "result=" + resultObj.toString());
                Log.i(TAG, "name=" + resultObj.get("name"));
                Log.i(TAG, "type=" + resultObj.get("type"));
                Log.i(TAG, "department=" + resultObj.get("department"));

                if (resultObj.get("name") != null && resultObj.get("name").toString().length() > 0) {
                    SharedPreferencesModal.saveSharedPreferences(this, "account", account);
                    SharedPreferencesModal.saveSharedPreferences(this, "name", resultObj.get("name")
                            .toString());
                    SharedPreferencesModal.saveSharedPreferences(this, "remoteAccount", resultObj
                            .get("remoteAccount").toString());
                    SharedPreferencesModal.saveSharedPreferences(this, "type", resultObj
                            .get("type").toString());
                    SharedPreferencesModal.saveSharedPreferences(this, "department",
                            resultObj.get("department").toString());

                    SharedPreferencesModal.saveSharedPreferences(this, "isWater", resultObj.get("isWater").toString());

                    SharedPreferencesModal.saveSharedPreferences(this, "isInspect", resultObj.get("isInspect").toString());
                    SharedPreferencesModal.saveSharedPreferences(this, "isQueryInDisister",
                            resultObj.get("isQueryInDisister").toString());
                    SharedPreferencesModal.saveSharedPreferences(this, "isPortablePumpMaintain",
                            resultObj.get("isPortablePumpMaintain").toString());
                    SharedPreferencesModal.saveSharedPreferences(this, "isRemoteEngineering",
                            resultObj.get("isRemoteEngineering").toString());
                    SharedPreferencesModal.saveSharedPreferences(this, "isInDisasterInspect", resultObj.get("isInDisasterInspect").toString());

                    SharedPreferencesModal.saveSharedPreferences(this, "isUnderPrivileged", resultObj.get("isUnderPrivileged").toString());
                    SharedPreferencesModal.saveSharedPreferences(this, "isPeriodicInspect", resultObj.get("isPeriodicInspect").toString());
                    returnFlag = true;

                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            returnFlag = false;
        }
        return returnFlag;
    }

    /**
     * Resets the form and blanks the four identity keys so onCreate does not treat the user as
     * signed in on the next launch.
     */
    private void loginWrong() {
        txtUname.setText("");
        txtPwd.setText("");
        txtResult.setText("輸入錯誤(或無連線) , 登入失敗 ");
        SharedPreferencesModal.saveSharedPreferences(LoginActivity.this, "account", "");
        SharedPreferencesModal.saveSharedPreferences(LoginActivity.this, "name", "");
        SharedPreferencesModal.saveSharedPreferences(LoginActivity.this, "type", "");
        SharedPreferencesModal.saveSharedPreferences(LoginActivity.this, "department", "");
    }

    /**
     * Runs on the UI thread after getData has saved the preferences; logs three of them back and
     * hands off to StartActivity.
     */
    private void loginOk() {
        txtResult.setText(" 登入成功");
        Log.e(TAG, "account=" + SharedPreferencesModal.getSharedPreferences(this, "account"));
        Log.e(TAG, "name=" + SharedPreferencesModal.getSharedPreferences(this, "name"));
        Log.e(TAG, "type=" + SharedPreferencesModal.getSharedPreferences(this, "type"));
        renderTo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "onKeyDown 來自LoginActivity onKeypDown");
        return super.onKeyDown(keyCode, event);

    }

}
