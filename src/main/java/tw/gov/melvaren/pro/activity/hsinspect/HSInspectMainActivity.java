/*
 * Shows a fixed expandable list of five facility categories; tapping a group starts
 * HSInspectActivity for that category. onCreate reads the incoming extras and fills the group and
 * child lists before the adapter is attached. It then resolves a position through getLocation and
 * stores it in the static HSLocation.CURRENT_LOCATION and as the strings Select_x and Select_y.
 * Each launch first writes a hardcoded HSInspectProject into the static
 * HSInspectProject.CURRENT_PP_PRJOECT, then starts the next activity. Location updates registered
 * in getLocation are removed in onDestroy. The remaining static helpers build a SOAP
 * FilterFacilities request and read a response stream into a string.
 */
package tw.gov.melvaren.pro.activity.hsinspect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.HSInspectProject;
import tw.gov.melvaren.pro.datatype.HSLocation;

public class HSInspectMainActivity extends Activity {
    /**
     * Built in onCreate and attached to HSlistview; every adapter method reads the outer group and
     * child lists directly.
     */
    private HSInspectMainActivity.ContactsInfoAdapter HSadapter1;
    private ExpandableListView HSlistview;
    /**
     * Category labels in display order; a label's index is the groupPosition the list reports, and
     * onGroupClick matches these exact strings.
     */
    private List<String> group;
    /**
     * Parallel to group: child.get(i) holds the child labels of group i, so both lists must keep
     * the same length or getChildrenCount and getChild fail for the missing index.
     */
    private List<List<String>> child;
    private String TAG = HSInspectMainActivity.class.getSimpleName();
    private InputStream inputStream;
    private String wsdlURL = "https://water-service.example/TNFS/WebService/FilterDataBase.asmx";
    /**
     * Longitude and latitude as decimal strings, set once in onCreate and passed on as the
     * Select_x and Select_y extras.
     */
    private String Select_x = "";
    private String Select_y = "";
    /**
     * Copied from the incoming extras; stays null when there are no extras or no such key, and is
     * forwarded unchanged.
     */
    private String ProjectIdx;
    private Boolean isIrregular = false;
    /**
     * Obtained lazily in getLocation; together with locListener it lets onDestroy unregister the
     * updates requested there.
     */
    private LocationManager locMan = null;
    private MyLocationListener locListener = null;

    @Override
    protected void onDestroy() {
        // Both fields are set only inside getLocation, so the null checks cover a destroy that
        // happens before they were assigned.
        if (locMan != null && locListener != null)
            locMan.removeUpdates(locListener);
        super.onDestroy();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hsinspect_main);

        // When the intent carries no extras, isIrregular keeps its default of false for the
        // putBoolean calls during a group click.
        final Bundle extras=getIntent().getExtras();
        // Bundle.getBoolean returns false and getString returns null for absent keys, so partial
        // extras still leave defined values.
        if(extras!=null){
            isIrregular=extras.getBoolean("isIrregular");
            ProjectIdx=extras.getString("ProjectIdx");
        }

        HSlistview=(ExpandableListView) findViewById(R.id.expandableListView);//連上所建立的expandableListView物件
        // Hides the default expand arrow and the row dividers; group rows draw their own images
        // from group.xml.
        HSlistview.setGroupIndicator(null);
        HSlistview.setDivider(null);
        HSadapter1=new HSInspectMainActivity.ContactsInfoAdapter();
        // Must run before setAdapter, because the list starts querying getGroupCount and
        // getGroupView, which would otherwise hit null lists.
        initData();
        HSlistview.setAdapter(HSadapter1);//ExpandableListView套用adapter所定義好的HSadapter1
        // 無法取得定位時使用預設座標
        double longitude = 120.2493;
        double latitude = 22.97666;
        Location location = getLocation();
        if (location != null) {
            // A fix is accepted only when both coordinates are positive, so a 0,0 fix or any fix
            // west of Greenwich or south of the equator keeps the defaults; for example 22.99 and
            // 120.21 are both taken.
            if(location.getLatitude() > 0 && location.getLongitude() > 0 ) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }

        // Publishes the resolved position through a static field so other screens can read it; the
        // field is spelled longitide on HSLocation.
        HSLocation currentLocation = new HSLocation();
        currentLocation.longitide = longitude;
        currentLocation.latitude = latitude;
        HSLocation.CURRENT_LOCATION = currentLocation;
        // String.valueOf of the default 120.2493 gives "120.2493", so the next activity receives
        // plain decimal text rather than doubles.
        Select_x=String.valueOf(HSLocation.CURRENT_LOCATION.longitide);
        Select_y=String.valueOf(HSLocation.CURRENT_LOCATION.latitude);
        // Routes by label text: the five branches send Type 0 to 4 in the same order as initData,
        // and the first two both use projID 4 and projName 水門 but differ in Type.
        HSlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                if(group.get(groupPosition).equals("排水設施")){
                    Log.i(TAG, "HSlistview.setOnGroupClickListener()");
                    HSInspectProject HSproject=new HSInspectProject();
                    HSproject.projID="4";
                    HSproject.projName="水門";
                    HSproject.opType="LBS";
                    HSproject.districtID="0000";
                    Intent intent=new Intent(HSInspectMainActivity.this,HSInspectActivity.class);
                    // The static project is assigned before startActivity so HSInspectActivity can
                    // read it once it starts; the extras carry only Type, coordinates, ProjectIdx
                    // and isIrregular.
                    HSInspectProject.CURRENT_PP_PRJOECT=HSproject;

                    Bundle myBundle=new Bundle();
                    myBundle.putInt("Type", 0);
                    myBundle.putString("Select_x", HSInspectMainActivity.this.Select_x);
                    myBundle.putString("Select_y", HSInspectMainActivity.this.Select_y);
                    myBundle.putString("ProjectIdx", HSInspectMainActivity.this.ProjectIdx);
                    myBundle.putBoolean("isIrregular",isIrregular);
                    intent.putExtras(myBundle);

                    HSInspectMainActivity.this.startActivity(intent);
                }else if (group.get(groupPosition).equals("水門")){
                    HSInspectProject HSproject=new HSInspectProject();
                    HSproject.projID="4";
                    HSproject.projName="水門";
                    HSproject.opType="LBS";
                    HSproject.districtID="0000";
                    Intent intent=new Intent(HSInspectMainActivity.this,HSInspectActivity.class);
                    HSInspectProject.CURRENT_PP_PRJOECT=HSproject;
                    Bundle myBundle=new Bundle();
                    myBundle.putInt("Type", 1);
                    myBundle.putString("Select_x", HSInspectMainActivity.this.Select_x);
                    myBundle.putString("Select_y", HSInspectMainActivity.this.Select_y);
                    myBundle.putString("ProjectIdx",HSInspectMainActivity.this.ProjectIdx);
                    myBundle.putBoolean("isIrregular",isIrregular);
                    intent.putExtras(myBundle);

                    HSInspectMainActivity.this.startActivity(intent);
                }else if (group.get(groupPosition).equals("抽水站")){
                    HSInspectProject HSproject=new HSInspectProject();
                    HSproject.projID="5";
                    HSproject.projName="抽水站";
                    HSproject.opType="LBS";
                    HSproject.districtID="0000";
                    Intent intent=new Intent(HSInspectMainActivity.this,HSInspectActivity.class);
                    HSInspectProject.CURRENT_PP_PRJOECT=HSproject;
                    Bundle myBundle=new Bundle();
                    myBundle.putInt("Type", 2);
                    myBundle.putString("Select_x", HSInspectMainActivity.this.Select_x);
                    myBundle.putString("Select_y", HSInspectMainActivity.this.Select_y);
                    myBundle.putString("ProjectIdx",HSInspectMainActivity.this.ProjectIdx);
                    myBundle.putBoolean("isIrregular",isIrregular);
                    intent.putExtras(myBundle);
                    HSInspectMainActivity.this.startActivity(intent);
                }else if (group.get(groupPosition).equals("滯洪池")){
                    HSInspectProject HSproject=new HSInspectProject();
                    HSproject.projID="6";
                    HSproject.projName="滯洪池";
                    HSproject.opType="LBS";
                    HSproject.districtID="0000";
                    Intent intent=new Intent(HSInspectMainActivity.this,HSInspectActivity.class);
                    HSInspectProject.CURRENT_PP_PRJOECT=HSproject;
                    Bundle myBundle=new Bundle();
                    myBundle.putInt("Type", 3);
                    myBundle.putString("Select_x", HSInspectMainActivity.this.Select_x);
                    myBundle.putString("Select_y", HSInspectMainActivity.this.Select_y);
                    myBundle.putString("ProjectIdx",HSInspectMainActivity.this.ProjectIdx);
                    myBundle.putBoolean("isIrregular",isIrregular);
                    intent.putExtras(myBundle);
                    HSInspectMainActivity.this.startActivity(intent);
                }else if (group.get(groupPosition).equals("分洪設施")){
                    HSInspectProject HSproject=new HSInspectProject();
                    HSproject.projID="7";
                    HSproject.projName="分洪設施";
                    HSproject.opType="LBS";
                    HSproject.districtID="0000";
                    Intent intent=new Intent(HSInspectMainActivity.this,HSInspectActivity.class);
                    HSInspectProject.CURRENT_PP_PRJOECT=HSproject;
                    Bundle myBundle=new Bundle();
                    myBundle.putInt("Type", 4);
                    myBundle.putString("Select_x", HSInspectMainActivity.this.Select_x);
                    myBundle.putString("Select_y", HSInspectMainActivity.this.Select_y);
                    myBundle.putString("ProjectIdx",HSInspectMainActivity.this.ProjectIdx);
                    myBundle.putBoolean("isIrregular",isIrregular);
                    intent.putExtras(myBundle);
                    HSInspectMainActivity.this.startActivity(intent);
                }
                // Returning false leaves the click unconsumed, so the list still runs its own
                // expand and collapse after launching.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hsinspect_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here without any action; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds five groups, each paired with an empty child list, so the order of add calls here
     * defines the group positions and the Type values used in onGroupClick.
     */
    public void initData(){
        group=new ArrayList<String>();
        child=new ArrayList<List<String>>();
        group.add("排水設施");
        List<String> c1=new ArrayList<String>();
        child.add(c1);
        group.add("水門");
        List<String> c2=new ArrayList<String>();
        child.add(c2);
        group.add("抽水站");
        List<String> c3=new ArrayList<String>();
        child.add(c3);
        group.add("滯洪池");
        List<String> c4=new ArrayList<String>();
        child.add(c4);
        group.add("分洪設施");
        List<String> c5=new ArrayList<String>();
        child.add(c5);
    }

    /**
     * Inner class, so it reads group and child from the enclosing activity and uses its
     * getSystemService for inflation.
     */
    class ContactsInfoAdapter extends BaseExpandableListAdapter{
        /**
         * GP and CP record the group and child positions of the child row built most recently.
         */
        int GP;
        int CP;
        /**
         * Call after changing group or child so the list redraws with the new contents.
         */
        public void updateList() {
            this.notifyDataSetChanged();
        }

        public Object getChild(int groupPosition, int childPosition) {
            return child.get(groupPosition).get(childPosition);//取得在第groupPosition個group中，第childPosition個child
        }

        public int getChildrenCount(int groupPosition) {
            return child.get(groupPosition).size();}
        /**
         * Inflates a fresh item layout on every call instead of using convertView, and attaches a
         * click listener that captures this row's positions.
         */
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v=inflater.inflate(R.layout.item, null);

            LinearLayout ll=(LinearLayout) v.findViewById(R.id.item);
            ImageView iv29=(ImageView) v.findViewById(R.id.imageView29);
            ImageView iv24=(ImageView) v.findViewById(R.id.imageView24);
            TextView tv20=(TextView) v.findViewById(R.id.textView20);
            ImageView iv30=(ImageView) v.findViewById(R.id.imageView30);

            GP=groupPosition;
            CP=childPosition;
            tv20.setText(child.get(groupPosition).get(childPosition));
            ll.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // Child taps set projIDs 0 to 3 in the static project and start
                    // HSInspectActivity without any extras, unlike group taps.
                    if(child.get(groupPosition).get(childPosition).equals("土堤")){
                        //點選土堤
                        HSInspectProject HSproject=new HSInspectProject();
                        HSproject.projID="0";
                        HSproject.projName="排水設施土堤";
                        HSproject.opType="LBS";
                        HSproject.districtID="0000";
                        Intent intent=new Intent(HSInspectMainActivity.this,HSInspectActivity.class);
                        HSInspectProject.CURRENT_PP_PRJOECT=HSproject;
                        HSInspectMainActivity.this.startActivity(intent);

                    }else if(child.get(groupPosition).get(childPosition).equals("防洪牆")){//點選防洪牆
                        HSInspectProject HSproject=new HSInspectProject();
                        HSproject.projID="1";
                        HSproject.projName="排水設施防洪牆";
                        HSproject.opType="LBS";
                        HSproject.districtID="0000";
                        Intent intent=new Intent(HSInspectMainActivity.this,HSInspectActivity.class);
                        HSInspectProject.CURRENT_PP_PRJOECT=HSproject;
                        HSInspectMainActivity.this.startActivity(intent);

                    }else if(child.get(groupPosition).get(childPosition).equals("石籠護岸")){//點選石籠護岸
                        HSInspectProject HSproject=new HSInspectProject();
                        HSproject.projID="2";
                        HSproject.projName="排水設施石籠護岸";
                        HSproject.opType="LBS";
                        HSproject.districtID="0000";
                        Intent intent=new Intent(HSInspectMainActivity.this,HSInspectActivity.class);
                        HSInspectProject.CURRENT_PP_PRJOECT=HSproject;
                        HSInspectMainActivity.this.startActivity(intent);

                    }else if(child.get(groupPosition).get(childPosition).equals("混合式")){//點選混合式
                        HSInspectProject HSproject=new HSInspectProject();
                        HSproject.projID="3";
                        HSproject.projName="排水設施混合式";
                        HSproject.opType="LBS";
                        HSproject.districtID="0000";
                        Intent intent=new Intent(HSInspectMainActivity.this,HSInspectActivity.class);
                        HSInspectProject.CURRENT_PP_PRJOECT=HSproject;
                        HSInspectMainActivity.this.startActivity(intent);

                    }
                }
            });
            return v;

        }


        /**
         * Group ids are simply their positions, which fits hasStableIds returning false.
         */
        public Object getGroup(int groupPosition) {
            return group.get(groupPosition);
        }

        public int getGroupCount() {return group.size();}
        public long getChildId(int groupPosition, int childPosition) {return childPosition;}
        public long getGroupId(int groupPosition) {return groupPosition;}
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // Inflates a new group.xml row on each call; only the label, its size and one image's
            // padding are set here.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v=inflater.inflate(R.layout.group, null);//連上group.xml

            LinearLayout ll5=(LinearLayout) v.findViewById(R.id.linearLayout5);
            ImageView iv31=(ImageView) v.findViewById(R.id.imageView31);
            ImageView iv32=(ImageView) v.findViewById(R.id.imageView32);
            TextView tv23=(TextView) v.findViewById(R.id.textView23);
            ImageView iv33=(ImageView) v.findViewById(R.id.imageView33);
            //xml畫面參數初始設定
            tv23.setText(group.get(groupPosition));
            // The float overload of setTextSize is in scaled pixels, so 36 follows the user's font
            // scale.
            tv23.setTextSize(36);
            // Only the top padding of imageView32 is set, to 10 pixels; the other sides become
            // zero.
            iv32.setPadding(0,10,0,0);

            return v;
        }
        // Returns a new TextView to display the given text

        public TextView getGenericView(String s) {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 40);

            TextView tv = new TextView(HSInspectMainActivity.this);
            tv.setLayoutParams(lp);
            // Set the TextView as left-aligned
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setPadding(36, 0, 0, 0);
            tv.setText(s);

            return tv;
        }
        @Override
        public boolean hasStableIds() { return false;}
        @Override
        public boolean isChildSelectable(int arg0, int arg1) {return true;}
    }

    /**
     * Every callback is empty, so updates delivered to it are ignored; position data comes only
     * from getLastKnownLocation in getLocation.
     */
    class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location arg0) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

    /**
     * Opens a POST connection to wsdlURL, writes the fixed body from getReqData as text/xml and,
     * on HTTP 200, reads the response into a string.
     */
    private boolean callSOAPWebService() {

        HttpURLConnection connection = null;

        try{
            URL url = null;
            try {
                url = new URL(wsdlURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }

            int responseCode = -1;

            // The body repeats the setup, connect and write while getResponseCode has not produced
            // a code, starting from the -1 placeholder.
            do {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setRequestProperty("Content-Type", "text/xml");
                // setFollowRedirects is static and changes the default for every HttpURLConnection
                // created afterwards, not only this one.
                HttpURLConnection.setFollowRedirects(false);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(true);
                // The length comes from a second getReqData call; both calls build identical
                // bytes, so it matches what is written below.
                connection.setRequestProperty("Content-length", "" + getReqData().length);
                // A read that stalls for more than 10 seconds throws, which is caught by the outer
                // IOException handler.
                connection.setReadTimeout(10000);   // 10 secs
                connection.connect();


                OutputStream os = connection.getOutputStream();
                if (os != null) {
                    os.write(getReqData());
                    os.flush();
                }

                if (connection != null) {
                    responseCode = connection.getResponseCode();
                }
            }
            while (responseCode == -1);

            if (responseCode == HttpURLConnection.HTTP_OK) {

                try {
                    InputStream in = connection.getInputStream();
                    String xmlResult = convertStreamToString(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;

        }catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
            // Runs on every exit path, including the exception returns, so the connection is
            // always released once it was opened.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Concatenates createSoapHeader with a FilterFacilities body whose coordinates are the
     * activity's default coordinates, facility 1 and distance 500, and closes the envelope opened
     * by the header.
     */
    public static byte[] getReqData(){
        StringBuilder request = new StringBuilder();

        request.append(createSoapHeader())
                .append("<soap:Body><FilterFacilities xmlns=\"http://tempuri.org/\">");
        request.append("<Select_x>120.2493</Select_x>");
        request.append("<Select_y>22.97666</Select_y>");
        request.append("<intFacility>1</intFacility>");
        request.append("<Select_dist>500</Select_dist>");
        request.append("</FilterFacilities> </soap:Body> </soap:Envelope>");

        String req = request.toString().trim();

        // getBytes without a charset uses the platform default, which is UTF-8 on Android and
        // matches the declaration in the header.
        return req.getBytes();
    }

    /**
     * Decodes as UTF-8 line by line; each line gets a trailing newline, so "a\r\nb" becomes
     * "a\nb\n", and a read error returns whatever was read so far.
     */
    private static String convertStreamToString(InputStream is) throws UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally whether reading succeeded or not, so callers
                // must not reuse it.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Registers locListener with each enabled provider at a 10000 ms minimum interval and zero
     * minimum distance, then chooses between the two last-known fixes.
     */
    @SuppressLint("MissingPermission")
    private Location getLocation() {
        if(locMan == null)
        {
            // The application context is used for the system service, and the manager is kept for
            // onDestroy.
            locMan = (LocationManager) this.getApplicationContext().getSystemService(LOCATION_SERVICE);
        }

        Location gpsLocation = null;
        Location networkLocation = null;
        Location finalLoc = null;
        boolean gpsEnable = false;
        boolean networkEnable = false;

        try {
            locListener = new MyLocationListener();
            gpsEnable = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (gpsEnable == true) {

                String provider = "";
                provider = LocationManager.GPS_PROVIDER;
                locMan.requestLocationUpdates(provider, 10 * 1000, 0, locListener);
                gpsLocation = locMan.getLastKnownLocation(provider);
            }

            networkEnable = locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (networkEnable == true) {

                String provider = "";
                provider = LocationManager.NETWORK_PROVIDER;
                locMan.requestLocationUpdates(provider, 10 * 1000, 0, locListener);
                networkLocation = locMan.getLastKnownLocation(provider);
            }

        } catch (IllegalArgumentException localIllegalArgumentException) {


        }

        // With no fix from either provider the method returns null and onCreate falls back to its
        // defaults.
        if (gpsLocation == null && networkLocation == null)
        {

            return null;
        }
        else if (gpsLocation == null || networkLocation == null)
        {
            if(gpsLocation != null)
            {

                finalLoc = gpsLocation;
            }
            else
            {

                finalLoc = networkLocation;
            }
        }
        else {
            // 兩者皆有時取較新的定位
            double d1 = gpsLocation.getTime();
            double d2 = networkLocation.getTime();
            // Compares fix timestamps in milliseconds: GPS at 1000 and network at 2000 picks
            // network; equal times pick GPS.
            if (d1 < d2)
            {

                finalLoc  = networkLocation;
            }
            else
            {

                finalLoc  = gpsLocation;
            }
        }

        return finalLoc;
    }
    /**
     * Returns only the XML declaration and the opening soap:Envelope with its namespaces; the
     * closing tags are appended by getReqData, so the result is not a complete document on its
     * own.
     */
    public static String createSoapHeader(){
        StringBuilder request = new StringBuilder();
        request.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope ")
                .append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
                .append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");

        return request.toString();
    }
}
