/*
 * Builds popup-menu rows from four parallel string arrays, with the row count taken from the id
 * array. Each row stores its id, activity and type as view tags and shows its name. The row whose
 * name equals now_name is drawn blue with a checked icon, and every other row is drawn gray and
 * unchecked. Its icon is chosen by exact name match. Any exception while binding is caught and
 * logged, and the row view is still returned. Callers can read a row's name or activity back by
 * position through the two lookup methods.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.MenuButtonDataType;

public class MenuButtonCustomAdapter extends BaseAdapter {
	private LayoutInflater myInflater;
	/**
	 * The four arrays are read by the same position index, and only menu_id's length sets the
	 * count, so the other three must be at least that long.
	 */
	private String[] menu_id = null;
	private String[] menu_activity = null;
	private String[] menu_type = null;
	private String[] menu_name = null;
	private Context context = null;
	/**
	 * The currently selected entry's name; it is compared with equals against each row name, so a
	 * null here marks no row.
	 */
	private String now_name = null;
	private final static String TAG = MenuButtonCustomAdapter.class.getSimpleName();
    
	public MenuButtonCustomAdapter(Context c, String[] id, String[] activity, String[] type, String[] name, String now_name) {
		myInflater = LayoutInflater.from(c);
		this.menu_id = id;
		this.menu_activity = activity;
		this.menu_type = type;
		this.menu_name = name;
		this.context = c;
		this.now_name = now_name;
	}
	
	/**
	 * Same indexing as getView, for use by click handlers; an out-of-range position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String get_name_by_position(int position) {
		return this.menu_name[position];
	}
	public String get_activity_by_position(int position) {
		return this.menu_activity[position];
	}
	public int getCount() {
		return menu_id.length;
	}

	public Object getItem(int position) {
		return menu_id[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The whole binding is wrapped, so an exception such as a shorter parallel array is logged
		// instead of propagating, and the view is returned as far as it was bound.
		try {
			MenuButtonDataType holder;

			// The holder caches the six child views in the row's tag, so findViewById runs once
			// per inflated row.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.pop_menu_button_list_item, null);
				holder = new MenuButtonDataType(
						(ImageView) convertView.findViewById(R.id.checkIcon),
						(ImageView) convertView.findViewById(R.id.selfIcon),
						(TextView) convertView.findViewById(R.id.menu_id),
						(TextView) convertView.findViewById(R.id.menu_activity),
						(TextView) convertView.findViewById(R.id.menu_type),
						(TextView) convertView.findViewById(R.id.menu_name));
				convertView.setTag(holder);
			} else {
				holder = (MenuButtonDataType) convertView.getTag();
			}
			
			// Id, activity and type are attached with setTag rather than setText, so code holding
			// these views reads them back with getTag.
			holder.getMenuId_textView().setTag(menu_id[position]);
			holder.getMenuActivity_textView().setTag(menu_activity[position]);
			holder.getMenuType_textView().setTag(menu_type[position]);
			holder.getMenuName_textView().setText(menu_name[position]);
			
			// Both branches set colour and check icon explicitly, because a recycled row may still
			// show the previous position's selection.
			if(menu_name[position].equals(now_name)) {
				holder.getMenuName_textView().setTextColor(ColorStateList.valueOf(Color.BLUE));
				holder.getCheck_imgView().setBackgroundResource(R.drawable.check_ok_style1);
			} else {
				holder.getMenuName_textView().setTextColor(ColorStateList.valueOf(Color.GRAY));
				holder.getCheck_imgView().setBackgroundResource(R.drawable.check_not_ok_style1);
			}
			
			// 依選單名稱設定圖示
			if(menu_name[position].equals("水情警戒總表")) {     
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_summary);
			}
			// These are separate if statements, not else-if, so every comparison runs for each
			// row. There is no default, so a name with no match keeps whatever icon the recycled
			// view or layout already had.
			if(menu_name[position].equals("行政區警戒"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_region);
			if(menu_name[position].equals("流域警戒"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_valley);
			if(menu_name[position].equals("淹水警戒"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_rstcity);
			if(menu_name[position].equals("河川水位警戒"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_wstbasin);
			if(menu_name[position].equals("區域排水警戒"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_drain);
			if(menu_name[position].equals("路面淹水警戒"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_rstload);
			// Shares warn_valley with "流域警戒"; several other icons are also mapped from two names.
			if(menu_name[position].equals("低窪地淹水警報"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_valley);
			if(menu_name[position].equals("水庫洩洪警戒"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_res);
			if(menu_name[position].equals("土石流警戒"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_landslide);
			if(menu_name[position].equals("抽水站即時資訊"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_pump);
			if(menu_name[position].equals("沉水式抽水機即時資訊"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_mov_pump);
			if(menu_name[position].equals("車行地下道即時資訊"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_subway);
		    if(menu_name[position].equals("雨量站資訊"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.obs_rst);
		    if(menu_name[position].equals("河川水位資訊"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.obs_wst);
		    if(menu_name[position].equals("區排水位資訊"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.obs_drain);
			// Shares warn_rstload with "路面淹水警戒" above.
			if(menu_name[position].equals("路面淹水資訊"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_rstload);
		    if(menu_name[position].equals("水庫資訊"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.obs_res);
		    if(menu_name[position].equals("抽水站水位資訊"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.obs_pumb);
		    if(menu_name[position].equals("潮汐資訊"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.obs_tidal);
		    if(menu_name[position].equals("累積雨量圖"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cwbing_rainfall);
		    if(menu_name[position].equals("雨量預報圖"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cwbimg_rainpredict);
		    if(menu_name[position].equals("衛星雲圖"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cwbing_satellite);
		    if(menu_name[position].equals("雷達回波圖"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cwbing_radar);
		    // Matching is exact and case-sensitive, so these Latin names must arrive exactly as
		    // written.
		    if(menu_name[position].equals("QPESUMS"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cwbing_qpes);
		    if(menu_name[position].equals("ETQPF"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cwbing_etqpf);
		    if(menu_name[position].equals("各國颱風路線圖"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cwbing_typhoon);
		    if(menu_name[position].equals("枯旱預警圖"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cwbing_dry);
		    if(menu_name[position].equals("淹水趨勢圖"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cwbing_pim);
		    if(menu_name[position].equals("潮汐歷線圖"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cwbing_tidal);
		    // The image and query entries below follow the same one-name-one-icon pattern, with no
		    // fallback.
		    if(menu_name[position].equals("我的最愛"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cctv_hotspot);
		    if(menu_name[position].equals("水利署影像"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.cctv_wrb);
			if(menu_name[position].equals("抽水站影像"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.cctv_pumpstation);
			if(menu_name[position].equals("區排影像"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.cctv_localdrain);
			if(menu_name[position].equals("車行地下道影像"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.cctv_subway);
			if(menu_name[position].equals("警察局影像"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.cctv_policestation);
			if(menu_name[position].equals("土石流潛勢區影像"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.cctv_landslide);
			if(menu_name[position].equals("其他影像"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.cctv_other);
			if(menu_name[position].equals("保全戶查詢"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.cctv_underprivileged);
			if(menu_name[position].equals("防災地圖查詢"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.cctv_shelter);
		    if(menu_name[position].equals("應變巡查查詢"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.query_indisaster);
		    if(menu_name[position].equals("防汛備料查詢"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.query_readiness);
		    if(menu_name[position].equals("工程管理回傳"))       
		    	holder.getSelf_imgView().setBackgroundResource(R.drawable.remote_inspect);
			if(menu_name[position].equals("工程查詢"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.remote_query);
			// Reuses warn_wstbasin, the same icon as "河川水位警戒".
			if(menu_name[position].equals("水土保持計畫"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.warn_wstbasin);
			// Reuses remote_query, the same icon as "工程查詢".
			if(menu_name[position].equals("查報取締"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.remote_query);
			// Reuses cwbing_satellite, the same icon as "衛星雲圖".
			if(menu_name[position].equals("衛星變異點"))       
				holder.getSelf_imgView().setBackgroundResource(R.drawable.cwbing_satellite);

        } catch(Exception e) {
        	// Only the exception's toString is logged, without a stack trace.
        	Log.e(TAG, e.toString());
        }
		
		// Returned whether or not binding finished inside the try block.
		return convertView;
		
	}

}
