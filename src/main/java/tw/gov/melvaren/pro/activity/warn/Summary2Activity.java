/*
 * Shows a warning summary screen as an expandable list with six groups: pumping stations, rain
 * stations, river water-level stations, regional drainage stations, reservoirs and road flooding
 * stations. On every resume, and on each refresh tap, LoadSummaryData fetches one JSON object on a
 * worker thread into ja. Its onPostExecute then calls setUI, which splits ja into six array fields
 * and installs a new MySummaryAdapter over them. The adapter shows each group's count and builds
 * every child row fresh with the matching get…View method, which reads the row's JSON by index.
 * onCreate must set the layout and menu title before any lookups, and the arrays must be set
 * before an adapter is built.
 */
package tw.gov.melvaren.pro.activity.warn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.adapter.MenuButtonCustomAdapter;
import tw.gov.melvaren.pro.data.BundleModal;
import tw.gov.melvaren.pro.data.JSONModal;
import tw.gov.melvaren.pro.data.SharedPreferencesModal;
import tw.gov.melvaren.pro.data.sqldata.MenuButton;
import tw.gov.melvaren.pro.datatype.PumpFloodStation;
import tw.gov.melvaren.pro.datatype.PumpRainStation;
import tw.gov.melvaren.pro.datatype.PumpStationStatus;
import tw.gov.melvaren.pro.datatype.PumpWaterStation;
import tw.gov.melvaren.pro.template.OneMenuTemplate;
import tw.gov.melvaren.pro.util.DataUtil;

/**
 * Screen built on the one-menu template, which supplies the content area, menu title, menu popup,
 * refresh button and back target used below.
 */
public class Summary2Activity extends OneMenuTemplate {
    private static final String TAG = Summary2Activity.class.getSimpleName();

    /**
     * Held only while initMenuButton reads the menu rows; it is closed before that method returns.
     */
    private MenuButton menubutton;
    /**
     * Filled from the launching intent's "activityName" extra in init. It is null when the extras
     * lack that key.
     */
    private String activityName = "";
    /**
     * Class name of the screen that back navigation returns to, read in init from the
     * StartActivity string resource.
     */
    private String sourceFullClassName = "";

    /**
     * List that setUI fills with a new MySummaryAdapter after each successful load.
     */
    private ExpandableListView ivELV;

    /**
     * Whole summary response. doInBackground replaces it on each load and setUI reads it on the UI
     * thread.
     */
    private JSONObject ja;
    /**
     * The six groups split out of ja. setUI assigns all six together, and only after every key has
     * been read.
     */
    private JSONArray pumpJA, rainJA, wraWaterJA, tainanWaterJA, reservoirJA, floodWaterJA;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The template's own setup must run first, because the calls below use its menu title,
        // refresh button and content area.
        super.onCreate(savedInstanceState);

        // The content layout is set before any of the views below are looked up by id.
        this.setAbstractContentView(R.layout.summary_listview);
        this.setMenuTitle(getResources().getString(R.string.SummaryActivityName));
        // The title is set first because initMenuButton passes the current title text to the menu
        // adapter.
        initMenuButton(); // 初始化menubutton
        initRefreshButton();

        // Keeps the list so setUI can attach a new adapter to it after each load.
        ivELV = (ExpandableListView) findViewById(R.id.ivExpandableListView);

        // 不要顯示menuButtonSelector
        Button menuButtonSelector = (Button) findViewById(R.id.menuButtonSelector);
        // Hidden together with the arrow below, so this screen shows only the title and the
        // refresh button in its header.
        menuButtonSelector.setVisibility(View.GONE);

        ImageView arr = (ImageView) findViewById(R.id.arrow);
        arr.setVisibility(View.GONE);

        // Records this screen as the current one and sets where back navigation goes. The data
        // itself is loaded later in onResume.
        init();

    }

    @Override
    public void onResume() {
        // The template's resume handling runs before the load starts.
        super.onResume();
        // Starting a load on every resume refreshes the data each time the screen comes back to
        // the front, not only the first time. The string argument is not read by the task.
        new LoadSummaryData().execute("");
    }

    /**
     * 初始化menubutton
     */
    private void initMenuButton() {
        // Reads the "warn" menu rows into four parallel arrays. Cursor columns 0 to 3 must stay in
        // the order id, activity, type, name. The cursor and the table helper
        // are closed as soon as the arrays are filled.
        menubutton = new MenuButton(this, false);
        Cursor data = menubutton.getMenuButtonList_by_type("warn");
        // The four arrays are sized from the row count and filled in step, so index i in each
        // describes the same menu row. With zero rows all four arrays are empty and the loop does
        // not run.
        String[] menu_id = new String[data.getCount()];
        String[] menu_activity = new String[data.getCount()];
        String[] menu_type = new String[data.getCount()];
        String[] menu_name = new String[data.getCount()];

        // Moves to the first row before reading. Each pass reads the current row and then
        // advances, so exactly getCount rows are read.
        data.moveToFirst();
        for (int i = 0; i < data.getCount(); i++) {
            menu_id[i] = data.getString(0);
            menu_activity[i] = data.getString(1);
            menu_type[i] = data.getString(2);
            menu_name[i] = data.getString(3);
            data.moveToNext();
        }
        // Closed only after the loop, because the arrays hold strings copied out of the cursor,
        // not the cursor itself.
        data.close();
        menubutton.close();

        // The current menu title text is passed along with the four parallel arrays.
        MenuButtonCustomAdapter adapter = new MenuButtonCustomAdapter(this,
                menu_id, menu_activity, menu_type, menu_name, getMenuTitle().getText().toString());

        // getDimension returns pixels as a float, and the int cast drops any fraction before the
        // values go to the template.
        this.setMenuButton(adapter, (int) this.getResources().getDimension(R.dimen.pop_x),
                (int) this.getResources().getDimension(R.dimen.pop_y));
    }

    /**
     * The refresh button runs the same load as onResume, so a tap refetches and rebuilds the list.
     */
    private void initRefreshButton() {
        getRefreshButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoadSummaryData().execute("");
            }
        });
    }

    /**
     * Saves this screen's name under "which_now_activity", then sets the back target to the start
     * screen with an "activityName" of "Start~". Any exception is only logged, so the back target
     * can remain unset.
     */
    public void init() {
        SharedPreferencesModal.saveSharedPreferences(this, "which_now_activity",
                getResources().getString(R.string.SummaryActivity));
        try {
            // The back target comes from a resource string and is later loaded as a class name.
            sourceFullClassName = getResources().getString(R.string.StartActivity);

            Bundle bundle = this.getIntent().getExtras();
            // With no extras, activityName keeps its empty default.
            if (bundle != null)
                activityName = bundle.getString("activityName");
            Hashtable<String, String> sourceHashtable = new Hashtable<String, String>();
            // The bundle handed to the back target carries a single "activityName" entry.
            sourceHashtable.put("activityName", "Start~");
            Bundle sourceBundle = BundleModal.CreateBundle(sourceHashtable);
            setBackActivity(sourceFullClassName, sourceBundle);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Reads all six arrays into locals first. If any key is missing, the JSONException returns
     * before any field changes, so the screen keeps the previous arrays and the previous adapter.
     */
    private void setUI() {
        try {
            JSONArray pump = ja.getJSONArray("PumpingInfos");
            JSONArray rain = ja.getJSONArray("RainInfos");
            JSONArray wraWater = ja.getJSONArray("WraWaterInfos");
            JSONArray tainanWater = ja.getJSONArray("TainanWaterInfos");
            JSONArray reservoir = ja.getJSONArray("ReservoirAlertInfos");
            JSONArray floodWater = ja.getJSONArray("FloodWaterInfos");
            // Fields are assigned only after all six reads succeed, which keeps the six groups
            // from different responses from mixing.
            pumpJA = pump;
            rainJA = rain;
            wraWaterJA = wraWater;
            tainanWaterJA = tainanWater;
            reservoirJA = reservoir;
            floodWaterJA = floodWater;
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return;
        }

        // A new adapter is needed on each load because MySummaryAdapter copies the array
        // references when it is constructed.
        MySummaryAdapter ExpListAdapter = new MySummaryAdapter();
        ivELV.setAdapter(ExpListAdapter);
    }

    /**
     * Builds one pumping-station row from pumpJA[pumpIndex]. It inflates a new layout, converts
     * the JSON with getPumpStationStatus and fills each field. Any exception is logged and the
     * view is returned as far as it was filled. This includes a null result from the conversion,
     * which stops at the first getter.
     */
    private View getPumpView(int pumpIndex) {
        View pumpV = LayoutInflater.from(this).inflate(R.layout.warn_pump_detail, null);
        try {
            // The JSON object is taken by the child index the list passes in, so the index must be
            // below pumpJA's length.
            JSONObject j = pumpJA.getJSONObject(pumpIndex);
            PumpStationStatus pump = getPumpStationStatus(j);

            TextView StaName = (TextView) pumpV.findViewById(R.id.StaName);
            StaName.setText(pump.getPumpStationName());
            TextView WarnStatus = (TextView) pumpV.findViewById(R.id.WarnStatus);
            ImageView WarnStatusImg = (ImageView) pumpV.findViewById(R.id.WarnStatusImg);
            // Only the exact status "運轉中" gets the red text and the pump_r icon. Any other status
            // gets the normal color and pump_g.
            if (pump.getWarnStatus().equals("運轉中")) {
                WarnStatus.setTextColor(getResources().getColor(R.drawable.red));
                WarnStatusImg.setImageResource(R.drawable.pump_r);
            } else {
                WarnStatus.setTextColor(getResources().getColor(R.drawable.normal));
                WarnStatusImg.setImageResource(R.drawable.pump_g);
            }
            WarnStatus.setText(pump.getWarnStatus());

            TextView ivDistrictTV = (TextView) pumpV.findViewById(R.id.ivDistrictTV);
            ivDistrictTV.setText(pump.getDistrictName());
            TextView ivDateTimeTV = (TextView) pumpV.findViewById(R.id.ivDateTimeTV);
            ivDateTimeTV.setText(pump.getDateTime());
            TextView ivConnectionStatusTV = (TextView) pumpV
                    .findViewById(R.id.ivConnectionStatusTV);
            // A true ConnectionStatus shows "正常" and a false one shows "故障".
            if (pump.isConnectionStatus()) {
                ivConnectionStatusTV.setTextColor(getResources().getColor(R.drawable.black));
                ivConnectionStatusTV.setText("正常");
            } else {
                ivConnectionStatusTV.setTextColor(getResources().getColor(R.drawable.orange));
                ivConnectionStatusTV.setText("故障");
            }

            TextView ivAlarmPumpStatusTV = (TextView) pumpV
                    .findViewById(R.id.ivAlarmPumpStatusTV);
            // Maps "0", "1" and "2" to three labels and colors. Any other value leaves the text
            // and color as the layout defines them.
            if (pump.getAlarmPumpStatus().equals("0")) {
                ivAlarmPumpStatusTV.setTextColor(getResources().getColor(R.drawable.black));
                ivAlarmPumpStatusTV.setText("正常");
            } else if (pump.getAlarmPumpStatus().equals("1")) {
                ivAlarmPumpStatusTV.setTextColor(getResources().getColor(R.drawable.red));
                ivAlarmPumpStatusTV.setText("起抽");
            } else if (pump.getAlarmPumpStatus().equals("2")) {
                ivAlarmPumpStatusTV.setTextColor(getResources().getColor(R.drawable.orange));
                ivAlarmPumpStatusTV.setText("警戒");
            }

            TextView ivWaterInnerHeightTV = (TextView) pumpV
                    .findViewById(R.id.ivWaterInnerHeightTV);
            // Already formatted by get2DigitDoubleValue, so a value below -100 shows as "--".
            ivWaterInnerHeightTV.setText(pump.getWaterInnerHeight());

            TextView ivDikeOuterHeightTV = (TextView) pumpV
                    .findViewById(R.id.ivDikeOuterHeightTV);
            ivDikeOuterHeightTV.setText(pump.getDikeOuterHeight());

            // Eight status lights exist in the layout, one per possible entry of the split
            // PumpStatus.
            ImageView[] statusImage = new ImageView[8];
            statusImage[0] = (ImageView) pumpV.findViewById(R.id.ivStatus0);
            statusImage[1] = (ImageView) pumpV.findViewById(R.id.ivStatus1);
            statusImage[2] = (ImageView) pumpV.findViewById(R.id.ivStatus2);
            statusImage[3] = (ImageView) pumpV.findViewById(R.id.ivStatus3);
            statusImage[4] = (ImageView) pumpV.findViewById(R.id.ivStatus4);
            statusImage[5] = (ImageView) pumpV.findViewById(R.id.ivStatus5);
            statusImage[6] = (ImageView) pumpV.findViewById(R.id.ivStatus6);
            statusImage[7] = (ImageView) pumpV.findViewById(R.id.ivStatus7);

            // Shows as many lights as there are status entries and hides the rest. For example,
            // "0,1,0" gives 3 entries, so lights 0 to 2 are visible and lights 3 to 7 are gone.
            for (int i = 0; i < statusImage.length; i++) {
                if (i < pump.getStatus().length)
                    statusImage[i].setVisibility(View.VISIBLE);
                else
                    statusImage[i].setVisibility(View.GONE);
            }

            // An entry of "0" gets a green light and every other entry a red one. For example,
            // "0|1" becomes {"0","1"}, giving green then red.
            for (int i = 0; i < pump.getStatus().length; i++) {
                if (pump.getStatus()[i].equals("0"))
                    statusImage[i].setImageResource(R.drawable.green_light);
                else
                    statusImage[i].setImageResource(R.drawable.red_light);
            }

            TextView ivRainStationNameTitleTV = (TextView) pumpV
                    .findViewById(R.id.ivRainStationNameTitleTV);
            TextView ivRainStationNameTV = (TextView) pumpV
                    .findViewById(R.id.ivRainStationNameTV);
            TextView ivAcc10MinRainfallTitleTV = (TextView) pumpV
                    .findViewById(R.id.ivAcc10MinRainfallTitleTV);
            TextView ivAcc10MinRainfallTV = (TextView) pumpV
                    .findViewById(R.id.ivAcc10MinRainfallTV);

            // With no rain station, all four rain fields are hidden. Otherwise only the first
            // station in the list is shown, although getPumpStationStatus may add several.
            if (pump.rainStationList.size() == 0) {
                ivRainStationNameTitleTV.setVisibility(View.GONE);
                ivRainStationNameTV.setVisibility(View.GONE);
                ivAcc10MinRainfallTitleTV.setVisibility(View.GONE);
                ivAcc10MinRainfallTV.setVisibility(View.GONE);
            } else {
                ivRainStationNameTitleTV.setVisibility(View.VISIBLE);
                ivRainStationNameTV.setVisibility(View.VISIBLE);
                ivAcc10MinRainfallTitleTV.setVisibility(View.VISIBLE);
                ivAcc10MinRainfallTV.setVisibility(View.VISIBLE);
                // The rainfall text was built by getDoubleValue, so it is either "--" or the plain
                // double text.
                ivRainStationNameTV.setText(pump.rainStationList.get(0).getName());
                ivAcc10MinRainfallTV.setText(pump.rainStationList.get(0).getAcc10MinRainfall());
            }

            TextView ivWaterStationNameTitleTV = (TextView) pumpV
                    .findViewById(R.id.ivWaterStationNameTitleTV);
            TextView ivWaterStationNameTV = (TextView) pumpV
                    .findViewById(R.id.ivWaterStationNameTV);
            TextView ivWaterLevelTitleTV = (TextView) pumpV
                    .findViewById(R.id.ivWaterLevelTitleTV);
            TextView ivWaterLevelTV = (TextView) pumpV.findViewById(R.id.ivWaterLevelTV);

            // getPumpStationStatus adds at most one water station, so this shows that one or hides
            // the whole block.
            if (pump.waterStationList.size() == 0) {
                ivWaterStationNameTitleTV.setVisibility(View.GONE);
                ivWaterStationNameTV.setVisibility(View.GONE);
                ivWaterLevelTitleTV.setVisibility(View.GONE);
                ivWaterLevelTV.setVisibility(View.GONE);
            } else {
                ivWaterStationNameTitleTV.setVisibility(View.VISIBLE);
                ivWaterStationNameTV.setVisibility(View.VISIBLE);
                ivWaterLevelTitleTV.setVisibility(View.VISIBLE);
                ivWaterLevelTV.setVisibility(View.VISIBLE);
                // The water level text was formatted to at most two decimals by
                // get2DigitDoubleValue.
                ivWaterStationNameTV.setText(pump.waterStationList.get(0).getName());
                ivWaterLevelTV.setText(pump.waterStationList.get(0).getWaterLevel());
            }

            TextView ivFloodStationName0TitleTV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationName0TitleTV);
            TextView ivFloodStationName0TV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationName0TV);
            TextView ivFloodStationStatus0TitleTV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationStatus0TitleTV);
            TextView ivFloodStationStatus0TV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationStatus0TV);

            TextView ivFloodStationName1TitleTV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationName1TitleTV);
            TextView ivFloodStationName1TV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationName1TV);
            TextView ivFloodStationStatus1TitleTV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationStatus1TitleTV);
            TextView ivFloodStationStatus1TV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationStatus1TV);

            TextView ivFloodStationName2TitleTV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationName2TitleTV);
            TextView ivFloodStationName2TV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationName2TV);
            TextView ivFloodStationStatus2TitleTV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationStatus2TitleTV);
            TextView ivFloodStationStatus2TV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationStatus2TV);

            TextView ivFloodStationName3TitleTV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationName3TitleTV);
            TextView ivFloodStationName3TV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationName3TV);
            TextView ivFloodStationStatus3TitleTV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationStatus3TitleTV);
            TextView ivFloodStationStatus3TV = (TextView) pumpV
                    .findViewById(R.id.ivFloodStationStatus3TV);

            // One row per flood slot. Columns are name title, name, status title and status, so
            // index 1 takes the name and index 3 the status below.
            TextView[][] ivFLoodNameStatusTV = {
                    {ivFloodStationName0TitleTV, ivFloodStationName0TV,
                            ivFloodStationStatus0TitleTV, ivFloodStationStatus0TV},
                    {ivFloodStationName1TitleTV, ivFloodStationName1TV,
                            ivFloodStationStatus1TitleTV, ivFloodStationStatus1TV},
                    {ivFloodStationName2TitleTV, ivFloodStationName2TV,
                            ivFloodStationStatus2TitleTV, ivFloodStationStatus2TV},
                    {ivFloodStationName3TitleTV, ivFloodStationName3TV,
                            ivFloodStationStatus3TitleTV, ivFloodStationStatus3TV},
            };

            // Shows the rows that have a station and hides the rest. getPumpStationStatus adds at
            // most one flood station, so only row 0 can be visible.
            for (int i = 0; i < ivFLoodNameStatusTV.length; i++) {
                if (i < pump.floodStationList.size()) {
                    for (TextView aTV : ivFLoodNameStatusTV[i])
                        aTV.setVisibility(View.VISIBLE);
                } else {
                    for (TextView aTV : ivFLoodNameStatusTV[i]) {
                        aTV.setVisibility(View.GONE);
                    }
                }
            }

            // Fills the name, then maps the status string "0", "1" or "2" to a label and color.
            // Any other value keeps the layout's default status text.
            for (int i = 0; i < pump.floodStationList.size(); i++) {
                PumpFloodStation pfs = pump.floodStationList.get(i);
                ivFLoodNameStatusTV[i][1].setText(pfs.getName());
                String floodStatusId = pfs.getStatus();
                // The status was stored as the integer's text, so the integer 1 arrives here as
                // "1" and shows "警戒" in the orange resource.
                if (floodStatusId.equals("0")) {
                    ivFLoodNameStatusTV[i][3].setTextColor(getResources()
                            .getColor(R.drawable.black));
                    ivFLoodNameStatusTV[i][3].setText("正常");
                } else if (floodStatusId.equals("1")) {
                    ivFLoodNameStatusTV[i][3].setTextColor(getResources().getColor(
                            R.drawable.orange));
                    ivFLoodNameStatusTV[i][3].setText("警戒");
                } else if (floodStatusId.equals("2")) {
                    ivFLoodNameStatusTV[i][3]
                            .setTextColor(getResources().getColor(R.drawable.red));
                    ivFLoodNameStatusTV[i][3].setText("淹水");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return pumpV;
    }

    /**
     * Converts one pumping-station JSON object into a PumpStationStatus. It keeps the first water
     * info, every rain info and the first flood info. Any missing key or wrong type logs and
     * returns null.
     */
    private PumpStationStatus getPumpStationStatus(JSONObject j) {
        try {
            // District name comes from the nested DistrictInfo object, so a missing DistrictInfo
            // fails the whole conversion.
            String districtName = j.getJSONObject("DistrictInfo").getString("DistrictTwName");

            PumpStationStatus pss = new PumpStationStatus();
            pss.setDistrictName(districtName);
            pss.setPumpStationName(j.getString("PumpStationName"));
            pss.setLongitude(j.getJSONObject("LocationBaseInfo").getDouble("Longitude"));
            pss.setLatitude(j.getJSONObject("LocationBaseInfo").getDouble("Latitude"));
            // 'T' becomes a space and every '-' becomes '/'. The last three characters are then
            // cut off, so a value shaped like yyyy-MM-ddTHH:mm:ss displays as yyyy/MM/dd HH:mm.
            String dateTime = j.getString("DateTime").replace('T', ' ').replace('-', '/');
            pss.setDateTime(dateTime.substring(0, dateTime.length() - 3));
            pss.setConnectionStatus(j.getBoolean("ConnectionStatus"));
            // Both heights go through get2DigitDoubleValue, so a value below -100 is stored as
            // "--" instead of a number.
            pss.setWaterInnerHeight(get2DigitDoubleValue(j.getDouble("WaterInnerHeight")));
            pss.setDikeOuterHeight(get2DigitDoubleValue(j.getDouble("DikeOuterHeight")));
            // '|' and ',' both act as separators. "0|1,0" yields {"0","1","0"}. An empty string
            // yields one empty entry, which getPumpView shows as a red light.
            pss.setStatus(j.getString("PumpStatus").replace('|', ',').split(","));
            pss.setAlarmPumpStatus(j.getString("AlarmPumpStatus"));

            // Only the first water info is kept, and an empty array adds none.
            JSONArray waterInfoJA = j.getJSONArray("WaterInfos");
            if (waterInfoJA.length() > 0) {
                PumpWaterStation pws = new PumpWaterStation();
                pws.setName(waterInfoJA.getJSONObject(0).getString("WaterStationName"));
                pws.setWaterLevel(get2DigitDoubleValue(waterInfoJA.getJSONObject(0).getDouble(
                        "WaterLevel")));
                pss.waterStationList.add(pws);
            }

            // Every rain info is added in order. getPumpView shows only the first.
            JSONArray rainInfoJA = j.getJSONArray("RainInfos");
            for (int i = 0; i < rainInfoJA.length(); i++) {
                PumpRainStation prs = new PumpRainStation();
                prs.setName(rainInfoJA.getJSONObject(i).getString("RainStationName"));
                // Rainfall uses getDoubleValue and the water level above uses
                // get2DigitDoubleValue, so rainfall text keeps the full double form such as "2.5"
                // or "0.0".
                prs.setAcc10MinRainfall(getDoubleValue(rainInfoJA.getJSONObject(i).getDouble(
                        "Acc10MinRainQty")));
                pss.rainStationList.add(prs);
            }

            // Only the first flood info is kept, which is why getPumpView can fill at most one
            // flood row.
            JSONArray floodInfo = j.getJSONArray("FloodInfos");
            if (floodInfo.length() > 0) {
                PumpFloodStation pfs = new PumpFloodStation();
                pfs.setName(floodInfo.getJSONObject(0).getString("FloodStationName"));
                // 以整數字串儲存，與 "0"/"1"/"2" 比對
                pfs.setStatus(floodInfo.getJSONObject(0).getInt("FloodStatusID") + "");
                pss.floodStationList.add(pfs);
            }

            return pss;
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    // 小於 -100 的數值視為無資料
    private String getDoubleValue(double doubleValue) {
        // The check is strict: -999.0 returns "--", -100.0 returns "-100.0" and 12.5 returns
        // "12.5".
        if (doubleValue < -100)
            return "--";
        else
            return doubleValue + "";
    }

    /**
     * Same "--" rule as getDoubleValue, but the number is formatted with at most two decimals.
     */
    private String get2DigitDoubleValue(double doubleValue) {
        if (doubleValue < -100)
            return "--";
        else {
            // "0.##" drops trailing zeros and rounds to two places: 3.456 gives "3.46" and 2.0
            // gives "2". The decimal separator follows the default locale.
            DecimalFormat df = new DecimalFormat("0.##");
            return df.format(doubleValue);
        }
    }

    /**
     * Builds one rain-station row from rainJA[rainIndex]. The name and status text are colored by
     * the 24-hour total, and six rainfall lines plus the data time go into one text block.
     */
    private View getRainView(int rainIndex) {
        View rainV = LayoutInflater.from(this).inflate(R.layout.summary_rain_detail, null);
        try {
            JSONObject j = rainJA.getJSONObject(rainIndex);

            TextView ivNameTV = (TextView) rainV.findViewById(R.id.ivNameTV);
            TextView ivStatusTV = (TextView) rainV.findViewById(R.id.ivStatusTV);
            TextView ivInfoTV = (TextView) rainV.findViewById(R.id.ivInfoTV);

            ivNameTV.setText(j.getString("StationTwName"));
            ivStatusTV.setText(j.getString("RainfallStatus"));

            // Only the 24-hour total decides the color. The shorter windows are shown but do not
            // affect it.
            double doubleValue24 = j.getDouble("Acc24HourRainQty");

            // Five bands: below 80, 80 to under 200, 200 to under 350, 350 to under 500, and 500
            // and up. For example, 250.0 falls in the third band and gets that band's color on
            // both the name and the status.
            if (doubleValue24 < 80.0) {
                ivNameTV.setTextColor(0xff5e5e5e);
                ivStatusTV.setTextColor(0xff5e5e5e);
            } else if (doubleValue24 >= 80.0 && doubleValue24 < 200) {
                ivNameTV.setTextColor(0xff009300);
                ivStatusTV.setTextColor(0xff009300);
            } else if (doubleValue24 >= 200 && doubleValue24 < 350) {
                ivNameTV.setTextColor(0xfff16200);
                ivStatusTV.setTextColor(0xfff16200);
            } else if (doubleValue24 >= 350 && doubleValue24 < 500) {
                ivNameTV.setTextColor(0xff840204);
                ivStatusTV.setTextColor(0xff840204);
            } else if (doubleValue24 >= 500) {
                ivNameTV.setTextColor(0xff8b028b);
                ivStatusTV.setTextColor(0xff8b028b);
            }

            // arrKey and arrUnit are parallel and must stay the same length and order. Each pair
            // prints as label, raw JSON text and "(mm)" on its own line.
            String[] arrKey = {"Acc10MinuteRainQty", "Acc1HourRainQty", "Acc3HourRainQty",
                    "Acc6HourRainQty", "Acc12HourRainQty", "Acc24HourRainQty"};
            String[] arrUnit = {"10分鐘雨量:", "1小時雨量:", "3小時雨量:", "6小時雨量:", "12小時雨量:",
                    "24小時雨量:"};
            String info = "";
            for (int i = 0; i < arrKey.length; i++) {
                // getString returns the JSON value as text, so numbers print as they appear in the
                // response rather than formatted.
                info += arrUnit[i] + j.getString(arrKey[i]) + "(mm)\n";
            }
            // Only 'T' is replaced here. Dashes and seconds stay, unlike the pumping-station time.
            info += "資料時間:" + j.getString("DateTime").replace('T', ' ');
            ivInfoTV.setText(info);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return rainV;
    }

    /**
     * Builds one river water-level station row from wraWaterJA[wraWstIndex]. The status color and
     * icon come from the prefix of WarningStatus, and the row's button opens the map screen for
     * the station.
     */
    private View getWraWstView(int wraWstIndex) {
        View warnWstV = LayoutInflater.from(this).inflate(R.layout.warn_wst_detail, null);
        try {
            JSONObject j = wraWaterJA.getJSONObject(wraWstIndex);

            TextView StaName = (TextView) warnWstV.findViewById(R.id.StaName);
            TextView WarnStatus = (TextView) warnWstV.findViewById(R.id.WarnStatus);
            TextView WarnArea = (TextView) warnWstV.findViewById(R.id.WarnArea);
            TextView WstInfo = (TextView) warnWstV.findViewById(R.id.WstInfo);
            ImageView WarnStatusImg = (ImageView) warnWstV.findViewById(R.id.WarnStatusImg);
            Button webButton = (Button) warnWstV.findViewById(R.id.webButtonSelector);
            TextView WarnCheck = (TextView) warnWstV.findViewById(R.id.WarnCheck);

            StaName.setText(j.getString("StationTwName"));
            // Each warning line shows only if it is above -99 and the top line only if it is above
            // 0; otherwise "--" appears. For example, WarningLine2 of -999 prints "二級警戒:--公尺".
            WstInfo.setText("所在河川:" + j.getJSONObject("DrainInfo").getString("DrainTwName") + "\n"
                    + "時間:" + j.getString("DateTime").replace('T', ' ') + "\n"
                    + "水位:" + j.getString("Waterlevel") + "公尺\n" + "一級警戒:"
                    + ((j.getJSONObject("WarningLineInfo").getDouble("WarningLine1") > -99) ? (j
                    .getJSONObject("WarningLineInfo").getDouble("WarningLine1") + "") : "--")
                    + "公尺\n"
                    + "二級警戒:"
                    + ((j.getJSONObject("WarningLineInfo").getDouble("WarningLine2") > -99) ? (j
                    .getJSONObject("WarningLineInfo").getDouble("WarningLine2") + "") : "--")
                    + "公尺\n"
                    + "三級警戒:"
                    + ((j.getJSONObject("WarningLineInfo").getDouble("WarningLine3") > -99) ? (j
                    .getJSONObject("WarningLineInfo").getDouble("WarningLine3") + "") : "--")
                    + "公尺\n"
                    + "堤頂高:"
                    + ((j.getDouble("TopLine") > 0) ? (j.getDouble("TopLine") + "") : "--") + "公尺");

            // The tag carries "name;id" to the click handler, which splits it at ';' into the
            // "name" (index 0) and "st_no" (index 1) extras.
            webButton.setTag(j.getString("StationTwName") + ";" + j.getString("StationID"));
            // Declared final so the click listener below can capture it for the "level" extra.
            final String level = j.getString("WarningStatus");
            webButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The map screen's class name comes from a resource and is loaded by
                    // reflection. If the class is not found, the error is logged and no screen
                    // opens.
                    String fullClassName = getResources().getString(R.string.NewMapV2Activity);
                    try {
                        Intent i = new Intent();
                        // The intent names the map screen's class directly, resolved from the
                        // class name just loaded.
                        i.setClass(Summary2Activity.this, Class.forName(fullClassName));
                        i.putExtra("name", view.getTag().toString().split(";")[0]);
                        i.putExtra("st_no", view.getTag().toString().split(";")[1]);
                        i.putExtra("level", level);
                        i.putExtra("kind", "warn_basin");
                        i.putExtra("title", "河川水位警戒");
                        startActivity(i);
                    } catch (ClassNotFoundException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });

            // The area line and, further down, the check line are not used for river stations and
            // are hidden.
            WarnArea.setVisibility(View.GONE);

            // Checked by prefix in the order "一級", "二級", "三級". Any other status gets the normal
            // color and the level-0 icon.
            if (level.startsWith("一級")) {
                DataUtil.setTextViewFontColor(WarnStatus, level,
                        getResources().getColor(R.drawable.warn1));
                WarnStatusImg.setBackgroundResource(R.drawable.warring_icon_level_1_small);
            } else if (level.startsWith("二級")) {
                DataUtil.setTextViewFontColor(WarnStatus, level,
                        getResources().getColor(R.drawable.warn2));
                WarnStatusImg.setBackgroundResource(R.drawable.warring_icon_level_2_small);
            } else if (level.startsWith("三級")) {
                DataUtil.setTextViewFontColor(WarnStatus, level,
                        getResources().getColor(R.drawable.warn3));
                WarnStatusImg.setBackgroundResource(R.drawable.warring_icon_level_3_small);
            } else {
                DataUtil.setTextViewFontColor(WarnStatus, level,
                        getResources().getColor(R.drawable.normal));
                WarnStatusImg.setBackgroundResource(R.drawable.warring_icon_level_0_small);
            }

            WarnCheck.setVisibility(View.GONE);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return warnWstV;
    }

    /**
     * Builds one regional drainage station row from tainanWaterJA[wstIndex]. It reuses the river
     * station layout with basin, drain, time, level and two warning lines, and its button opens
     * the map with kind "warn_drain".
     */
    private View getTainanWaterView(int wstIndex) {
        View warnWstV = LayoutInflater.from(this).inflate(R.layout.warn_wst_detail, null);
        try {
            JSONObject j = tainanWaterJA.getJSONObject(wstIndex);

            TextView StaName = (TextView) warnWstV.findViewById(R.id.StaName);
            TextView WarnStatus = (TextView) warnWstV.findViewById(R.id.WarnStatus);
            TextView WarnArea = (TextView) warnWstV.findViewById(R.id.WarnArea);
            TextView WstInfo = (TextView) warnWstV.findViewById(R.id.WstInfo);
            ImageView WarnStatusImg = (ImageView) warnWstV.findViewById(R.id.WarnStatusImg);
            Button webButton = (Button) warnWstV.findViewById(R.id.webButtonSelector);
            TextView WarnCheck = (TextView) warnWstV.findViewById(R.id.WarnCheck);

            StaName.setText(j.getString("StationTwName"));

            WstInfo.setText("所屬流域:" + j.getJSONObject("BasinInfo").getString("BasinTwName")
                    + "\n" + "所在河川:" + j.getJSONObject("DrainInfo").getString("DrainTwName")
                    + "\n" + "時間:" + j.getString("DateTime").replace('T', ' ') + "\n"
                    + "水位:" + j.getString("Waterlevel") + "公尺\n" + "行動警戒水位:"
                    + ((j.getJSONObject("WarningLineInfo").getDouble("MobileWarningLine") > -99) ?
                    (j.getJSONObject("WarningLineInfo").getDouble("MobileWarningLine") + "") : "--")
                    + "公尺\n"
                    + "警戒水位:"
                    + ((j.getJSONObject("WarningLineInfo").getDouble("WarningLine1") > -99) ? (j
                    .getJSONObject("WarningLineInfo").getDouble("WarningLine1") + "") : "--")
                    + "公尺\n");

            // Captured by the click listener below, so it must not be reassigned after this point.
            String level = j.getString("WarningStatus");
            webButton.setTag(j.getString("StationTwName") + ";" + j.getString("StationID"));
            webButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String fullClassName = getResources().getString(R.string.NewMapV2Activity);
                    try {
                        Intent i = new Intent();
                        i.setClass(Summary2Activity.this, Class.forName(fullClassName));
                        i.putExtra("name", view.getTag().toString().split(";")[0]);
                        i.putExtra("st_no", view.getTag().toString().split(";")[1]);
                        // A reached station hands on "已達警戒", any other its own status.
                        i.putExtra("level", level.equals("區排水位警戒") ? "已達警戒" : level);
                        i.putExtra("kind", "warn_drain");
                        i.putExtra("title", "區域排水警戒");
                        startActivity(i);
                    } catch (ClassNotFoundException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });

            WarnArea.setVisibility(View.GONE);

            // Only the exact status "區排水位警戒" gets the warning color and the reach icon. Every
            // other status shows as normal.
            if (level.equals("區排水位警戒")) {
                DataUtil.setTextViewFontColor(WarnStatus, level,
                        getResources().getColor(R.drawable.warn1));
                WarnStatusImg.setBackgroundResource(R.drawable.warring_icon_level_reach_small);
            } else {
                DataUtil.setTextViewFontColor(WarnStatus, level,
                        getResources().getColor(R.drawable.normal));
                WarnStatusImg.setBackgroundResource(R.drawable.warring_icon_level_0_small);
            }

            WarnCheck.setVisibility(View.GONE);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return warnWstV;
    }

    /**
     * Builds one reservoir row from reservoirJA[reservoirIndex], showing the station name, alert
     * description and data time.
     */
    private View getReservoirView(int reservoirIndex) {
        View warnResV = LayoutInflater.from(this).inflate(R.layout.warn_res_detail, null);
        try {
            JSONObject j = reservoirJA.getJSONObject(reservoirIndex);

            TextView StaName = (TextView) warnResV.findViewById(R.id.StaName);
            TextView WarnStatus = (TextView) warnResV.findViewById(R.id.WarnStatus);
            TextView WarnArea = (TextView) warnResV.findViewById(R.id.WarnArea);
            TextView ResInfo = (TextView) warnResV.findViewById(R.id.ResInfo);
            ImageView WarnStatusImg = (ImageView) warnResV.findViewById(R.id.WarnStatusImg);

            StaName.setText(j.getString("StationName"));
            ResInfo.setText("水庫狀態:" + j.getString("AlertDescription"));
            WarnArea.setText("資料時間:" + j.getString("InfoTime").replace("T", " "));
            // The description gets the warn1 color and the level-1 icon whatever its text.
            DataUtil.setTextViewFontColor(WarnStatus, j.getString("AlertDescription"),
                    getResources().getColor(R.drawable.warn1));
            WarnStatusImg.setBackgroundResource(R.drawable.warring_icon_level_1_small);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return warnResV;
    }

    /**
     * Builds one road flooding row from floodWaterJA[floodWaterIndex] in the reservoir layout. It
     * shows the warning value, the water depth and the data time.
     */
    private View getFloodWaterView(int floodWaterIndex) {
        View warnResV = LayoutInflater.from(this).inflate(R.layout.warn_res_detail, null);
        try {
            JSONObject j = floodWaterJA.getJSONObject(floodWaterIndex);

            TextView StaName = (TextView) warnResV.findViewById(R.id.StaName);
            TextView WarnStatus = (TextView) warnResV.findViewById(R.id.WarnStatus);
            TextView WarnArea = (TextView) warnResV.findViewById(R.id.WarnArea);
            TextView ResInfo = (TextView) warnResV.findViewById(R.id.ResInfo);
            ImageView WarnStatusImg = (ImageView) warnResV.findViewById(R.id.WarnStatusImg);

            StaName.setText(j.getString("StationName"));
            // getDouble is concatenated directly, so a whole number prints with ".0", for example
            // "5.0".
            ResInfo.setText("警戒值:" + j.getDouble("WarningLevel") + "\n"
            + "水深:" + j.getDouble("WaterInner"));
            WarnArea.setText("資料時間:" + j.getString("InfoTime").replace("T", " "));
            // The status label is always "警戒中", not taken from the JSON.
            DataUtil.setTextViewFontColor(WarnStatus, "警戒中",
                    getResources().getColor(R.drawable.warn1));
            WarnStatusImg.setBackgroundResource(R.drawable.flood_r);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return warnResV;
    }

    /**
     * Runs one summary load: onPreExecute shows a dialog on the UI thread, doInBackground fetches
     * into ja, and onPostExecute rebuilds the list. Data passes through the ja field, not the
     * result, which is always null.
     */
    private class LoadSummaryData extends AsyncTask<String, Integer, Integer> {
        ProgressDialog progressDialog = null;

        @Override
        protected Integer doInBackground(String... strings) {
            // Endpoint comes from a resource string with the query parameter testMode=false
            // appended.
            String url = getResources().getString(R.string.WarnSummaryJson) + "?testMode=false";
            Log.i(TAG, "url=" + url);
            // Written on the worker thread. AsyncTask runs onPostExecute after doInBackground
            // completes, so setUI sees this value.
            ja = JSONModal.getJsonObject(url);
            Log.i(TAG, "ja=" + ja.toString());
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The dialog is dismissed before setUI, so the list is rebuilt with the dialog closed.
            // Its window is gone once this screen is destroyed; dismissing it then throws.
            if (!Summary2Activity.this.isDestroyed())
                progressDialog.dismiss();

            // Runs even when the screen was destroyed, only the dismiss is skipped in that case.
            setUI();
        }

        @Override
        protected void onPreExecute() {
            // Arguments are context, empty title, loading message, indeterminate and cancelable.
            // Cancelling the dialog does not stop the load.
            progressDialog = ProgressDialog.show(Summary2Activity.this, "",
                    getResources().getString(R.string.dialog_loading), true, true);
        }
    }

    /**
     * Adapter over the six arrays in fixed group order: pump, rain, river, drainage, reservoir,
     * flood water. Group views show a name and a count. Child views are delegated by group index
     * to the get…View builders.
     */
    private class MySummaryAdapter extends BaseExpandableListAdapter {
        /**
         * Initialized when setUI constructs the adapter, so it holds the arrays current at that
         * moment. Later changes to the fields need a new adapter.
         */
        JSONArray[] groupArrays = {pumpJA, rainJA, wraWaterJA, tainanWaterJA, reservoirJA, floodWaterJA};

        @Override
        public Object getChild(int arrayIndex, int index) {
            try {
                return groupArrays[arrayIndex].getJSONObject(index);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                return null;
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child shares id 0. hasStableIds returns false, so the list does not rely on
            // these ids.
            return 0;
        }

        /**
         * setUI builds the adapter only after all six arrays were read, so no array is null here.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            // setUI builds the adapter only after all six arrays were read, so none is null here.
            return groupArrays[groupPosition].length();
        }

        @Override
        public Object getGroup(int i) {
            return groupArrays[i];
        }

        @Override
        public int getGroupCount() {
            // Fixed at six, which must match the lengths of groupArrays, ivArraysName and the
            // cases in getChildView.
            return 6;
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(Summary2Activity.this);
            // Group rows reuse a recycled view when one is passed in and inflate a new one only
            // when it is null.
            if (view == null) {
                view = inflater.inflate(R.layout.summary_listitem_main, null);
            }
            // Read from the fields rather than groupArrays. These agree because the fields change
            // only in setUI, which then installs a new adapter.
            JSONArray[] ivArrays = {pumpJA, rainJA, wraWaterJA, tainanWaterJA,
                    reservoirJA, floodWaterJA};
            // Group names in the same order as the arrays. For example, group 2 shows "河川局水位站"
            // with wraWaterJA's length as its count.
            String[] ivArraysName = {"抽水站", "雨量站", "河川局水位站", "區排水位站", "水庫", "路面淹水站"};
            TextView ivNameTV = (TextView) view.findViewById(R.id.ivNameTV);
            TextView ivNumberTV = (TextView) view.findViewById(R.id.ivNumberTV);

            ivNameTV.setText(ivArraysName[i]);
            // The count is the array's length as text, so an empty group shows "0".
            ivNumberTV.setText(ivArrays[i].length() + "");

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Ignores the recycled view and builds a new row each time, choosing the builder by group
         * index.
         */
        @Override
        public View getChildView(int arrayIndex, int index, boolean isLastChild, View view,
                                 ViewGroup viewGroup) {
            View arrChildV;
            switch (arrayIndex) {
                case 0:
                    arrChildV = getPumpView(index);
                    break;
                case 1:
                    arrChildV = getRainView(index);
                    break;
                case 2:
                    arrChildV = getWraWstView(index);
                    break;
                case 3:
                    arrChildV = getTainanWaterView(index);
                    break;
                case 4:
                    arrChildV = getReservoirView(index);
                    break;
                case 5:
                    arrChildV = getFloodWaterView(index);
                    break;
                // Reached only for a group index beyond 5, which getGroupCount does not produce.
                // It returns a plain error text view.
                default:
                    arrChildV = new TextView(Summary2Activity.this);
                    ((TextView) arrChildV).setText("發生錯誤了");
                    break;
            }
            return arrChildV;
        }

        /**
         * Children are not selectable. Navigation from a row happens only through the map button
         * in the river and drainage rows.
         */
        @Override
        public boolean isChildSelectable(int i, int i1) {
            return false;
        }
    }
}
