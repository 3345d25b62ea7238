/*
 * Wraps a GoogleMap and its view with camera, marker-icon and info-window helpers. The constructor
 * first starts GPS and network location updates into a Network listener, which is removed when the
 * owning activity is destroyed. Only when the map is non-null does it turn on the compass, zoom
 * controls and my-location layer and create the MapApiFunctions, LocationMain and ToolsLogMain
 * helpers. Every moveTo, setMapCenter and zoom method packs its arguments into a HashMap keyed
 * latlon, zoom, bearing, tilt and animate, with null for what it leaves unset, and passes it to
 * MapApiFunctions.moveTo.
 */
package tw.gov.melvaren.pro.activity.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

import tw.gov.melvaren.pro.R;

public final class MapApi {
	private final static String TAG = MapApi.class.getSimpleName();
	/**
	 * Null when the constructor got no map. Then functions, location and log are never created, so
	 * camera methods must not be called unless checkMapReady returns true.
	 */
	public GoogleMap map = null;
	public View mapView = null;
	private Context mCtx;
	public LocationMain location;
	public ToolsLogMain log;
	private MapApiFunctions functions;
	private FragmentActivity frameActivity;

	/**
	 * Replaced inside getLocation. After construction it is the instance registered for location
	 * updates, and LocationMain reads it as a fallback position.
	 */
	public Network network = null;
	/**
	 * Created on first use in getLocation, from the application context.
	 */
	private LocationManager locMan = null;
	
	public MapApi(final GoogleMap ivMap, final View iv_mapView, Context context, FragmentActivity fragmentActivity) {
		mCtx = context;
		frameActivity = fragmentActivity;

		// Runs before the map is assigned, so location updates start even when the map is null.
		initialize_before_map_check();

		map = ivMap;
		mapView = iv_mapView;
		
		if(checkMapReady()) {
			// 以下初始化要在地圖完成後
			initialize_after_map_check();
		} 
		else
		{
			Log.e(TAG , "→ 錯誤 :mapApi mMap is null" );
		}
		
	}
	
	public boolean checkMapReady(){
		return !(map == null);
	}
	

	/**
	 * 在移動地圖之前的初始完地圖需要的資料<br>
	 * 不用google map api也能有的資料我們抓來
	 */
	private void initialize_before_map_check(){
		// 初始網絡 用來抓地圖api不用抓到的東西
		initialNetwork();
	}
	
	/**
	 * 初始網路<br>
	 * 在地圖還未讀取也可以抓到的內容 Network
	 */
	private void initialNetwork() {
		// 初始網路
		network = new Network(mCtx);
		// 初始定位
		LocationManager local_man = 
				(LocationManager)mCtx.getSystemService(Context.LOCATION_SERVICE);
		
		// Called here to register for location updates and to add the destroy observer.
		getLocation();
	}
	
	@SuppressLint("MissingPermission")
	private Location getLocation(){
		network = new Network(mCtx);
		if( locMan == null ){
			locMan = (LocationManager)mCtx.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		}
		
		Location gpsLoc = null;
		Location netLoc = null;
		
		try {
			// Each enabled provider is asked for updates every 3000 ms with no minimum distance,
			// sent to the Network listener. A disabled provider leaves its last-known location
			// null.
			if(locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        (long) 3000,
                        (float) 0.0,
                        network);
				gpsLoc = locMan.getLastKnownLocation( LocationManager.GPS_PROVIDER );
			}
			if(locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        (long) 3000,
                        (float) 0.0,
                        network);
				netLoc = locMan.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
			}
		} catch (IllegalArgumentException e) {
			Log.e("error", e.toString());
		}
		// Captured in a final local, so the destroy observer removes exactly the listener
		// registered here even if the field is reassigned later.
		final Network listener = network;
		// At ON_DESTROY the updates stop and the observer removes itself, so the listener does not
		// outlive the activity.
		frameActivity.getLifecycle().addObserver(new LifecycleObserver() {
			@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
			public void onDestroy(LifecycleOwner source) {
				locMan.removeUpdates(listener);
				source.getLifecycle().removeObserver(this);
			}
		});
		
		// 兩者都有時取時間較新的定位
		if( gpsLoc == null && netLoc == null ){
			return null;
		}
		else if( gpsLoc != null && netLoc != null ){
			if(gpsLoc.getTime() < netLoc.getTime()){
				return netLoc;
			}
			return gpsLoc;
		}
		else if(gpsLoc == null){
			return netLoc;
		}
		else if(netLoc == null){
			return gpsLoc;
		}

		return null;
	}
	
	/**
	 * 在初始完以讀取完地圖後的可讀取的外掛我們初始化<br>
	 * android自帶的不用google map api能有的功能  deviceLocation
	 */
	@SuppressLint("MissingPermission")
    private void initialize_after_map_check()
	{
		// 設定指北針
		map.getUiSettings().setCompassEnabled(true);
		
		// 原始Google預設zoom 箭頭
		map.getUiSettings().setZoomControlsEnabled(true);

		// The my-location layer must be on for LocationMain.moveToMyPosition to read a fix. The
		// permission lint check is suppressed, not performed here.
		map.setMyLocationEnabled(true);
		// 不顯示我的位置按鈕
		map.getUiSettings().setMyLocationButtonEnabled(false);
		
		// 程式放入點
		functions = new MapApiFunctions( mCtx , this );
		location = new LocationMain( mCtx , this );
		log = new ToolsLogMain( mCtx , this );
	}
	
	/**
	 * 回傳目前google map中央位置座標（中心位置）
	 */
	public LatLng getCenter()
	{
		return map.getCameraPosition().target;
	}
	
	/**
	 * 招換成座標物件
	 */
	public LatLng latlon( double lat , double lon )
	{
		return new LatLng(lat , lon);
	}

	/**
	 * 移動到座標
	 */
	public void moveTo( LatLng latlon )
	{
		// The map carries one camera request. Null marks the fields this overload does not set,
		// and animate stays null unless a caller passes it.
		HashMap<String,Object> item = new HashMap<String, Object>();
		item.put( "latlon" , latlon );
		item.put( "zoom" , null );
		item.put("bearing", null);
		item.put("tilt", null);
		item.put("animate", null);
		
		functions.moveTo(item);
	}
	
	/**
	 * 設置中央座標（中心位置）
	 */
	public void setMapCenter( LatLng center_position )
	{
		// Same request as moveTo(LatLng), with no zoom or animate value.
		moveTo( center_position );
	}

	/**
	 * 移動到座標
	 */
	public void moveTo( double lat , double lon )
	{
		HashMap<String,Object> item = new HashMap<String, Object>();
		item.put( "latlon" , latlon( lat , lon ) );
		item.put( "zoom" , null );
		item.put("bearing", null);
		item.put("tilt", null);
		item.put("animate", null);
		
		functions.moveTo(item);
	}

	/**
	 * 設置中央座標（中心位置）
	 */
	public void setMapCenter( double lat , double lon , boolean animate )
	{
		HashMap<String,Object> item = new HashMap<String, Object>();
		item.put( "latlon" , latlon( lat , lon ) );
		item.put( "zoom" , null );
		item.put("bearing", null);
		item.put("tilt", null);
		// The boolean is boxed into the map, so it reaches MapApiFunctions as a Boolean rather
		// than null.
		item.put("animate", animate);
		
		functions.moveTo(item);
	}
	
	/**
	 * 移動到座標
	 */
	public void moveTo( LatLng center_position , float zoom )
	{
		HashMap<String,Object> item = new HashMap<String, Object>();
		item.put( "latlon" , center_position );
		item.put( "zoom" , zoom );
		item.put("bearing", null);
		item.put("tilt", null);
		item.put("animate", null);
		
		functions.moveTo(item);
	}

	/**
	 * 設置中央座標（中心位置）
	 */
	public void setMapCenter( LatLng center_position , float zoom )
	{
		moveTo( center_position , zoom );
	}
	
	/**
	 * 移動到座標
	 */
	public void moveTo( double lat , double lon , float zoom )
	{
		HashMap<String,Object> item = new HashMap<String, Object>();
		item.put( "latlon" , latlon( lat , lon ) );
		item.put( "zoom" , zoom );
		item.put("bearing", null);
		item.put("tilt", null);
		item.put("animate", null);
		
		functions.moveTo(item);
	}
	
	/**
	 * 移動到座標
	 */
	public void moveTo( double lat , double lon , boolean animate )
	{
		HashMap<String,Object> item = new HashMap<String, Object>();
		item.put( "latlon" , latlon( lat , lon ) );
		item.put( "zoom" , null );
		item.put("bearing", null);
		item.put("tilt", null);
		item.put("animate", animate);
		
		functions.moveTo(item);
	}
	
	/**
	 * 
	 * @param lat 緯度 , latitude
	 * @param lon 經度 , longitude
	 * @param zoom google map放大率
	 * @param bearing 方位角
	 * @param tilt 傾斜角
	 */
	public void moveTo( double lat , double lon , float zoom , float bearing, float tilt )
	{
		HashMap<String,Object> item = new HashMap<String, Object>();
		item.put( "latlon" , latlon( lat , lon ) );
		item.put( "zoom" , zoom );
		item.put("bearing", bearing);
		item.put("tilt", tilt);
		item.put("animate", null);
		
		functions.moveTo(item);
	}

	/**
	 * 移動到座標
	 * @param lat 緯度 , latitude
	 * @param lon 經度 , longitude
	 * @param zoom google map放大率
	 * @param bearing 方位角
	 * @param tilt 傾斜角
	 */
	public void setMapCenter( double lat , double lon , float zoom , float bearing, float tilt )
	{
		moveTo( lat , lon , zoom , bearing , tilt );
	}
	
	/**
	 * 移動到地圖縮放大小到Level
	 */
	public void zoomTo( float level )
	{
		HashMap<String,Object> item = new HashMap<String, Object>();
		// Keeps the current camera target and changes only the zoom.
		item.put( "latlon" , map.getCameraPosition().target );
		item.put( "zoom" , level );
		item.put("bearing", null);
		item.put("tilt", null);
		item.put("animate", null);
		
		functions.moveTo(item);
	}

	/**
	 * 移動到地圖縮放大小到Level
	 */
	public void zoomTo( float level ,boolean animate )
	{
		HashMap<String,Object> item = new HashMap<String, Object>();
		item.put( "latlon" , map.getCameraPosition().target );
		item.put( "zoom" , level );
		item.put("bearing", null);
		item.put("tilt", null);
		item.put("animate", animate);
		
		functions.moveTo(item);
	}
	
	/**
	 * google map zoom up(+1)
	 */
	public void zoomIn()
	{
		float zoom = map.getCameraPosition().zoom;

		HashMap<String,Object> item = new HashMap<String, Object>();
		item.put( "latlon" , map.getCameraPosition().target );
		// Adds one level to the current zoom with no clamping here, so 12 becomes 13. zoomOut
		// below subtracts one the same way.
		item.put( "zoom" , ( zoom + 1 ) );
		item.put("bearing", null);
		item.put("tilt", null);
		item.put("animate", null);
		
		functions.moveTo(item);
	}
	
	/**
	 * google map zoom down(-1)
	 */
	public void zoomOut()
	{
		float zoom = map.getCameraPosition().zoom;
		
		HashMap<String,Object> item = new HashMap<String, Object>();
		item.put( "latlon" , map.getCameraPosition().target );
		item.put( "zoom" , ( zoom - 1 ) );
		item.put("bearing", null);
		item.put("tilt", null);
		item.put("animate", null);
		
		functions.moveTo(item);
	}

	public void initPopupWindow()
	{
		// With type "window" the adapter supplies the whole info window, and getInfoContents
		// returns null.
		map.setInfoWindowAdapter(new CustomInfoWindowAdapter("window"));
	}

	
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
		private final View mWindow;
	    private final View mContents;
	    private final String type;

	    CustomInfoWindowAdapter(String type){
	    	
	    	// Both layouts are inflated once and reused for every marker, so render overwrites
	    	// every field it shows on each call.
	    	mWindow = frameActivity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
	    	mContents = frameActivity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
	    	this.type = type;
	    }
	    
		@Override
		public View getInfoWindow(Marker marker) {
			// A type other than "window" or "content" makes both methods return null, and the map
			// then draws its default info window.
			if ( type.equals( "window" ) ) {
	            render(marker, mWindow);
	            return mWindow;
	        }
	        return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			if (type.equals("content")) {
	            render(marker, mContents);
	            return mContents;
	        }
	        return null;
		}

		private void render(Marker marker, View view) {
	        String title = marker.getTitle();
	        TextView titleUi = ((TextView) view.findViewById(R.id.title));
	        // A null title shows blank text rather than keeping the previous marker's title.
	        if (title != null) {
	            SpannableString titleText = new SpannableString(title);
	            titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleText.length(), 0);
	            titleUi.setText(titleText);
	        } else {
	        	titleUi.setText("");
	        }

	        String snippet = marker.getSnippet();
	        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
	        ((ImageView)view.findViewById(R.id.badge)).setImageDrawable(null);
	        // Snippets of 12 characters or fewer show as empty, so a 10-character snippet shows
	        // nothing. Longer ones make the four-character prefix checks below safe to run.
	        if (snippet != null && snippet.length() > 12) {
	        	SpannableString snippetText = new SpannableString(snippet);
	            
	            // If the prefix matches none of the four levels, the badge image stays cleared.
	            if(marker.getSnippet().substring(0, 4).equals("未達警戒")){
	            	((ImageView)view.findViewById(R.id.badge)).setImageResource(R.drawable.warring_icon_level_0_small);
	            }
	            else if(marker.getSnippet().substring(0, 4).equals("三級警戒")){
	            	((ImageView)view.findViewById(R.id.badge)).setImageResource(R.drawable.warring_icon_level_3_small);
	            	// The first branch only sets a badge. This branch and the next two also color
	            	// the four-character prefix, using ARGB colors.
	            	snippetText.setSpan(new ForegroundColorSpan(0xffaaaa00), 0,4, 0);
	            }
	            else if(marker.getSnippet().substring(0, 4).equals("二級警戒")){
	            	((ImageView)view.findViewById(R.id.badge)).setImageResource(R.drawable.warring_icon_level_2_small);
	            	snippetText.setSpan(new ForegroundColorSpan(0xffc36241), 0,4, 0);
	            }
	            else if(marker.getSnippet().substring(0, 4).equals("一級警戒")){
	            	((ImageView)view.findViewById(R.id.badge)).setImageResource(R.drawable.warring_icon_level_1_small);
	            	snippetText.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, 0);
	            }
	            
	            snippetUi.setText(snippetText);
	        } else {
	        	snippetUi.setText("");
	        }
		}
	}

	public BitmapDescriptor produceIconText(Context ctx, String gText, Drawable drawable) {

		Resources resources = ctx.getResources();
		// Text size scales with display density, so density 2.0 gives a 28 px text size.
		float scale = resources.getDisplayMetrics().density;

		this.talk_about_resource(resources);
		Log.e(TAG, "scale=" + scale);

		Bitmap drawable_bitmap = drawableToBitmap(drawable);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.rgb(0, 0, 100));

		int textSize = (int) (14 * scale);
		paint.setTextSize(textSize);
		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

		Rect textBounds = new Rect();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.getTextBounds(gText, 0, gText.length(), textBounds);

		Log.e(TAG, "gText = " + gText);
		Log.e(TAG, "drawable_bitmap.getWidth()=" + drawable_bitmap.getWidth() + ",drawable_bitmap.getHeight()=" + drawable_bitmap.getHeight());
		Log.e(TAG, "textBounds.width()=" + textBounds.width() + ",textBounds.height()=" + textBounds.height());

		Bitmap new_bitmap = null;

		// The canvas is as wide as the wider of text and icon and as tall as both stacked. Text of
		// 80x30 over a 48x48 icon gives 80x78.
		if(textBounds.width() > drawable_bitmap.getWidth()) {
			new_bitmap = Bitmap.createBitmap(textBounds.width(), textBounds.height() + drawable_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}
		else{
			new_bitmap = Bitmap.createBitmap(drawable_bitmap.getWidth(), textBounds.height() + drawable_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}

		Log.e(TAG, "new_bitmap.getWidth()=" + new_bitmap.getWidth() + ",new_bitmap.getHeight()=" + new_bitmap.getHeight());

		Canvas canvas = new Canvas(new_bitmap);

		// Both are centered horizontally. In that example the text starts at x 0, the icon at x
		// 16, and y is 30.
		int title_x = (new_bitmap.getWidth() - textBounds.width()) / 2;
		int bitmap_x = (new_bitmap.getWidth() - drawable_bitmap.getWidth()) / 2;
		int y = textBounds.height();

		Log.e(TAG, "title_x=" + title_x + " , bitmap_x=" + bitmap_x + "y=" + y);

		// The icon's top edge and the text baseline share y, so the text sits above the icon.
		canvas.drawBitmap(drawable_bitmap, bitmap_x ,y, paint);
		canvas.drawText( gText , title_x  , y, paint);

		// Only the temporary icon bitmap is recycled; new_bitmap goes to the descriptor.
		drawable_bitmap.recycle();
		System.gc();
		return BitmapDescriptorFactory.fromBitmap(new_bitmap);
	}

	private void talk_about_resource(Resources resources) {
		Log.e(TAG, " resources.getDisplayMetrics().density = " + resources.getDisplayMetrics().density);
		Log.e(TAG, " resources.getDisplayMetrics().densityDpi = " + resources.getDisplayMetrics().densityDpi);
		Log.e(TAG, " resources.getDisplayMetrics().scaledDensity = " + resources.getDisplayMetrics().scaledDensity);
		Log.e(TAG, " resources.getDisplayMetrics().heightPixels = " + resources.getDisplayMetrics().heightPixels);
		Log.e(TAG, " resources.getDisplayMetrics().widthPixels = " + resources.getDisplayMetrics().widthPixels);
		Log.e(TAG, " resources.getDisplayMetrics().xdpi = " + resources.getDisplayMetrics().xdpi);
		Log.e(TAG, " resources.getDisplayMetrics().ydpi = " + resources.getDisplayMetrics().ydpi);
	}

	public Bitmap drawableToBitmap(Drawable drawable)
	{
		// The bitmap takes the drawable's intrinsic size, so a drawable without one (size -1)
		// makes createBitmap throw. Opaque drawables use RGB_565, and all others use ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The bounds must match the bitmap before drawing, or the drawable draws with whatever
		// bounds it had before.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}


}
