/*
 * Lets the user choose which districts to receive push notifications for and stores the choice
 * under the "district" preference. An empty value means none, "0" means all, and anything else is
 * a comma-separated list of district codes. setData reads that value and the district rows from
 * Administrative, builds one District per row with its checked state, and gives them to
 * MyCustomAdapter. The adapter's District objects are the state that the check-all box, the row
 * check boxes and the OK button all read and change. OK either saves the selection and registers
 * the Firebase token, or, when nothing is checked, asks before unregistering it; both tasks close
 * the screen once they succeed.
 */
package tw.gov.melvaren.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.TNFirebaseMessagingService;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.Administrative;

public class CheckDistrictActivity extends Activity {
    private static final String TAG = CheckDistrictActivity.class.getSimpleName();
    /**
     * Created in displayListView, which setData calls from onCreate; every handler below reads
     * dataAdapter.districtList, so onCreate must build the list before the listeners can run.
     */
    MyCustomAdapter dataAdapter = null;
    ListView listView;
    CheckBox checkAllBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_district_template);

        // Fetched before setData because setData sets its checked state from the saved preference.
        checkAllBox = findViewById(R.id.checkAllbox);
        //Generate list View from ArrayList
        setData();
        setCheckAllClick();
        okBtnClick();
    }

    private void setData() {
        String[] districts = new String[]{};
        boolean isAllCheck = false;
        // An empty value leaves every row unchecked and districts empty. "0" checks every row.
        // Anything else is split on commas; for example "A,B" makes districts {"A","B"} and checks
        // only those two codes.
        if (SharedPreferencesModal.getSharedPreferences(this, "district").length() == 0) {
            Log.e(TAG, "district is empty");
            isAllCheck = false;
        } else {
            Log.e(TAG, "district is not empty");
            String district = SharedPreferencesModal.getSharedPreferences(this, "district");
            if (district.equals("0")) {
                isAllCheck = true;
                checkAllBox.setChecked(true);
            } else {
                isAllCheck = false;
                districts = district.split(",");
                checkAllBox.setChecked(false);
            }
        }

        // Each row supplies the code in column 1 and the display name in column 2.
        ArrayList<District> districtList = new ArrayList<>();
        Administrative administrative = new Administrative(this, false);
        Cursor cursor = administrative.getAllAdministrative();
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            // A row whose code is "0" is skipped, so "0" never appears as a list item and stays
            // free as the all-selected marker.
            if (!cursor.getString(1).equals("0")) {
                District district;
                if (isAllCheck) {
                    district = new District(cursor.getString(1), cursor.getString(2), true);
                } else {
                    // Linear search of the saved codes; a duplicated code just sets has to true
                    // again.
                    boolean has = false;
                    for (int j = 0; j < districts.length; j++) {
                        if (districts[j].equals(cursor.getString(1))) {
                            has = true;
                        }
                    }
                    if (has) {
                        district = new District(cursor.getString(1), cursor.getString(2), true);
                    } else {
                        district = new District(cursor.getString(1), cursor.getString(2), false);
                    }
                }
                districtList.add(district);
            }
            // Stepping with moveToNext getCount times visits every row once, and the cursor and
            // helper are closed before the list is shown.
            cursor.moveToNext();
        }
        cursor.close();
        administrative.close();

        displayListView(districtList);
    }

    private void displayListView(ArrayList<District> districtList) {
        //create an ArrayAdaptar from the ArrayList
        dataAdapter = new MyCustomAdapter(this, R.layout.district_info, districtList);
        listView = findViewById(R.id.listView1);
        // Assign adapter to ListView
        listView.setAdapter(dataAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked item is fetched but not used; selection changes come from the check
                // box listener in MyCustomAdapter.
                District district = (District) parent.getItemAtPosition(position);
            }
        });
    }

    /**
     * True when no item is unselected, and also for an empty list.
     */
    private boolean isAllItemCheck() {
        boolean isAllItemChecked = true;
        ArrayList<District> districtList = dataAdapter.districtList;
        for (int i = 0; i < districtList.size(); i++) {
            District district = districtList.get(i);
            if (!district.isSelected()) {
                isAllItemChecked = false;
            }
        }
        return isAllItemChecked;
    }

    /**
     * True when no item is selected, and also for an empty list, so with no districts both this
     * and isAllItemCheck hold.
     */
    private boolean isAllItemUnCheck() {
        boolean isAllItemUnChecked = true;
        ArrayList<District> districtList = dataAdapter.districtList;
        for (int i = 0; i < districtList.size(); i++) {
            District district = districtList.get(i);
            if (district.isSelected()) {
                isAllItemUnChecked = false;
            }
        }
        return isAllItemUnChecked;
    }

    private void okBtnClick() {
        Button okBtn = findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isIn = false;
                StringBuffer responseText = new StringBuffer();
                ArrayList<District> districtList = dataAdapter.districtList;
                // When every item is checked, the single marker "0" is saved instead of listing
                // each code.
                if (isAllItemCheck()) {
                    responseText.append("0");
                } else {
                    // isIn controls where the commas go: checked codes C1 and C3 give "C1,C3",
                    // with no leading or trailing comma.
                    for (int i = 0; i < districtList.size(); i++) {
                        District district = districtList.get(i);
                        if (district.isSelected()) {
                            if (!isIn) {
                                responseText.append(district.getCode());
                                isIn = true;
                            } else {
                                responseText.append("," + district.getCode());
                            }
                        }
                    }
                }
                // With nothing checked, responseText is empty and is not saved here; the
                // preference is reset to "" only after UnRegisterPushAsyncTask finishes.
                if (isAllItemUnCheck()) {
                    Log.e(TAG, "district is empty");
                    new AlertDialog.Builder(CheckDistrictActivity.this)
                            .setIcon(R.drawable.icon)
                            .setTitle("未選取項目,確定取消推播?")
                            .setPositiveButton("取消推播",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The token is fetched asynchronously, and only a
                                            // success listener is attached, so the unregister task
                                            // starts only if a token is returned.
                                            FirebaseInstanceId.getInstance().getInstanceId()
                                                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                                        @Override
                                                        public void onSuccess(InstanceIdResult instanceIdResult) {
                                                            Log.i(TAG, "onSuccess(InstanceIdResult instanceIdResult)");
                                                            String deviceToken = instanceIdResult.getToken();
                                                            Log.i(TAG, "deviceToken=" + deviceToken);
                                                            new UnRegisterPushAsyncTask().execute(deviceToken);
                                                        }
                                                    });
                                        }
                                    })
                            .setNegativeButton("否",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                        }
                                    }).show();
                } else {
                    Log.e(TAG, "district is not empty");
                    Log.e(TAG, "district=" + responseText);
                    Log.e(TAG, "getSharedPreferences district=" + SharedPreferencesModal.getSharedPreferences(CheckDistrictActivity.this, "district"));
                    // The selection is saved before the token is requested, so it stays stored
                    // even if the token request never succeeds.
                    SharedPreferencesModal.saveSharedPreferences(CheckDistrictActivity.this, "district", new String(responseText));

                    //註冊推撥
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult instanceIdResult) {
                                    Log.i(TAG, "onSuccess(InstanceIdResult instanceIdResult)");
                                    String deviceToken = instanceIdResult.getToken();
                                    Log.i(TAG, "deviceToken=" + deviceToken);
                                    new RegisterPushAsyncTask().execute(deviceToken);
                                }
                            });
                }
            }

        });
    }

    /**
     * The click listener fires only on user taps, so setChecked calls made from the row listeners
     * do not bulk-select or bulk-clear the rows. Those calls reach only the change listener, which
     * redraws the list.
     */
    private void setCheckAllClick() {
        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = ((CheckBox) v).isChecked();
                // Apply the state to every item
                if (checked) {
                    ArrayList<District> districtList = dataAdapter.districtList;

                    for (int i = 0; i < districtList.size(); i++) {
                        District district = districtList.get(i);
                        if (!district.isSelected()) {
                            district.setSelected(true);
                        }
                    }
                } else {
                    ArrayList<District> districtList = dataAdapter.districtList;

                    for (int i = 0; i < districtList.size(); i++) {
                        District district = districtList.get(i);
                        if (district.isSelected()) {
                            district.setSelected(false);
                        }
                    }
                }
                // Redraws the rows so each check box shows its item's new selected flag.
                dataAdapter.notifyDataSetChanged();
            }
        });

        checkAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dataAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds District items to district_info rows. The check box shows the name and is tagged with
     * its District, and clicking it changes that District's selected flag.
     */
    private class MyCustomAdapter extends ArrayAdapter<District> {

        private ArrayList<District> districtList = new ArrayList<>();

        public MyCustomAdapter(Context context, int textViewResourceId,
                               ArrayList<District> districtList) {
            super(context, textViewResourceId, districtList);
            // Copies the District references, so both lists hold the same objects and a selection
            // change shows in both.
            this.districtList.addAll(districtList);
        }


        /**
         * Caches a row's two views in the row's tag, so a reused row does not search its view tree
         * again.
         */
        private class ViewHolder {
            TextView code;
            CheckBox name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            Log.v("ConvertView", String.valueOf(position));

            // The click listener is added only when a row is first inflated; it reads the District
            // from the check box tag, so it still works after the row is reused for another
            // position.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.district_info, null);

                holder = new ViewHolder();
                holder.code = convertView.findViewById(R.id.code);
                holder.name = convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);

                holder.name.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        District district = (District) cb.getTag();
                        district.setSelected(cb.isChecked());
                        if (cb.isChecked()) {
                            // Ticking the last unchecked row also ticks the check-all box.
                            if (isAllItemCheck()) {
                                checkAllBox.setChecked(true);
                            }
                        } else {
                            // Unticking any row clears the check-all box, because not every
                            // district is selected any more.
                            if (checkAllBox.isChecked()) {
                                checkAllBox.setChecked(false);
                            }
                        }
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            District district = districtList.get(position);
            holder.code.setText(" (" + district.getCode() + ")");
            holder.name.setText(district.getName());
            holder.name.setChecked(district.isSelected());
            // Reset on every bind, so the tag always matches the item this reused row now shows.
            holder.name.setTag(district);

            return convertView;
        }
    }

    /**
     * Registers the device token (params[0]) with TNFirebaseMessagingService on a background
     * thread, with a loading dialog shown meanwhile.
     */
    class RegisterPushAsyncTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog sd = null;

        protected void onPreExecute() {
            //將dialog訊息在這設置
            sd = ProgressDialog.show(CheckDistrictActivity.this, "", getResources().getString(R.string.dialog_loading), true, true);
        }

        // 背景執行程序。
        protected Boolean doInBackground(String... params) {
            //params[0] device token
            return TNFirebaseMessagingService.registerPush(CheckDistrictActivity.this, params[0]);
        }

        /**
         * The "已儲存" toast and finish() happen only when registration succeeded; otherwise a
         * failure toast is shown and the screen stays open.
         */
        protected void onPostExecute(Boolean result) {//result是參數回填
            //執行完後dialog消失
            sd.dismiss();//隱藏loaddialog
            if (!Boolean.TRUE.equals(result)) {
                Toast.makeText(getApplicationContext(), "推播註冊失敗", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "已儲存", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Unregisters the device token (params[0]) on a background thread, then clears the saved
     * selection if that succeeded.
     */
    class UnRegisterPushAsyncTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog sd = null;

        protected void onPreExecute() {
            //將dialog訊息在這設置
            sd = ProgressDialog.show(CheckDistrictActivity.this, "", getResources().getString(R.string.dialog_loading), true, true);
        }

        // 背景執行程序。
        protected Boolean doInBackground(String... params) {
            //params[0] device token
            return TNFirebaseMessagingService.unregisterPush(CheckDistrictActivity.this, params[0]);
        }

        protected void onPostExecute(Boolean result) {//result是參數回填
            //執行完後dialog消失
            sd.dismiss();//隱藏loaddialog
            if (!Boolean.TRUE.equals(result)) {
                Toast.makeText(getApplicationContext(), "取消推播失敗", Toast.LENGTH_LONG).show();
                return;
            }
            // Only here is the preference set to "", the value setData reads as no selection, so
            // the next visit opens with nothing checked.
            SharedPreferencesModal.saveSharedPreferences(CheckDistrictActivity.this, "district", "");
            Toast.makeText(getApplicationContext(), "已取消", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
