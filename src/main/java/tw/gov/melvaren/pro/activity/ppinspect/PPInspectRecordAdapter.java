/*
 * Turns the shared record list PPInspectRecordActivity.ST_totalData into list rows, where every
 * record is a HashMap read through getValue and written through setValue. getView builds one text
 * block from the common fields plus a section chosen by the record's maintainType, shows the photo
 * count from a JSON array, and wires the row's buttons and checkbox. Button listeners capture the
 * record object itself, while the checkbox listener captures the row position and stores its state
 * back into that record under "check", so the tick survives row recycling and can be read from the
 * shared list.
 */
package tw.gov.melvaren.pro.activity.ppinspect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.survey.SurveySampleMapActivity;
import tw.gov.melvaren.pro.activity.survey.ViewPagerActivity;
import tw.gov.melvaren.pro.datatype.PPInspectProject;

public class PPInspectRecordAdapter extends BaseAdapter {
	private static final String TAG = PPInspectRecordAdapter.class.getSimpleName();
	private LayoutInflater myInflater;
	private Context context = null;
	/**
	 * Action codes handed to setBtnListener; the click handler switches on them to pick which
	 * activity to open.
	 */
	private final int UPLOAD = 0;
	private final int PHOTO = 1;
	private final int MAP = 2;
	private final int DELETE = 3;
	private final int EDIT = 4;

	public PPInspectRecordAdapter(Context c) {
		context = c;
		myInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Count and items come straight from the static list, so the adapter keeps no list of its
		// own and reflects whatever that list holds when the view asks.
		return PPInspectRecordActivity.ST_totalData.size();
	}

	@Override
	public Object getItem(int position) {
		return PPInspectRecordActivity.ST_totalData.get(position);
	}

	public String getValue(int pos, String name) {
		// Missing or null entries read as the empty string, so callers can compare with equals
		// without null checks; any other value goes through toString.
		if (((HashMap<String, Object>) getItem(pos)).get(name) == null) {
			return "";
		} else {
			String value = ((HashMap<String, Object>) getItem(pos)).get(name).toString();
			return value;
		}

	}

	/**
	 * Writes into the shared record map itself, so the change is visible to anything else reading
	 * ST_totalData.
	 */
	public void setValue(int pos, String name, Object value) {
		((HashMap<String, Object>) getItem(pos)).put(name, value);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are reused when convertView is given, so every widget below is set again for this
		// position rather than assumed blank.
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.ppinspect_record_listitem, null);
		}
		TextView recordId = (TextView) convertView.findViewById(R.id.recordId);
		TextView ivResultTV = (TextView) convertView.findViewById(R.id.ivResultTV);
		Button uploadBtn = (Button) convertView.findViewById(R.id.uploadBtn);
		Button photoBtn = (Button) convertView.findViewById(R.id.photoBtn);
		Button mapBtn = (Button) convertView.findViewById(R.id.mapBtn);
		Button deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
		CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
		TextView checkboxText = (TextView) convertView.findViewById(R.id.checkboxText);

		// 基本資料
		recordId.setText("流水編:" + getValue(position, "id"));
		String data = "使用者:" + getValue(position, "userName") + "\n";
		data = data + "紀錄時間:" + getValue(position, "inspectDateTime") + "\n";
		// maintainType chooses both the checkbox caption and the type-specific section; both
		// contractor types share one caption but use different sections.
		if (getValue(position, "maintainType").equals(PPInspectProject.TYPE_DISTRICT)) {
			checkboxText.setText("區公所");
			data = data + getDistrictShowMsg(position);
		}
		if (getValue(position, "maintainType").equals(PPInspectProject.TYPE_PCM)) {
			checkboxText.setText("督導");
			data = data + getPCMShowMsg(position);
		}
		if (getValue(position, "maintainType").equals(PPInspectProject.TYPE_CONTRACTOR)) {
			checkboxText.setText("維護");
			data = data + getContractorShowMsg(position);
		}
		if (getValue(position, "maintainType").equals(PPInspectProject.TYPE_CONTRACTOR_SUB)) {
			checkboxText.setText("維護");
			data = data + getContractorSubShowMsg(position);
		}
		// Coordinates and the four photo captions follow every type's section, with each missing
		// value printing as empty.
		data = data + "座標:(" + getValue(position, "lat") + "," + getValue(position, "lng") + ")\n";

		data = data + "照片1說明:" + getValue(position, "msg1") + "\n";
		data = data + "照片2說明:" + getValue(position, "msg2") + "\n";
		data = data + "照片3說明:" + getValue(position, "msg3") + "\n";
		data = data + "照片4說明:" + getValue(position, "msg4");

		ivResultTV.setText(data);
		try {
			// photoUrl holds a JSON array whose length sets the button caption, e.g. two entries
			// give 照片2張 and an empty array gives plain 照片. A missing value reads as the empty
			// string, which the JSONArray constructor rejects with JSONException, caught here so
			// the rest of the row still binds.
			JSONArray photoUrlJson = new JSONArray(getValue(position, "photoUrl"));
			if (photoUrlJson.length() > 0) {
				photoBtn.setText("照片" + photoUrlJson.length() + "張");
			} else {
				photoBtn.setText("照片");
			}
		} catch (JSONException e) {
			photoBtn.setText("照片");
			e.printStackTrace();
		}
		setBtnListener(uploadBtn, UPLOAD, getItem(position));
		setBtnListener(photoBtn, PHOTO, getItem(position));
		setBtnListener(mapBtn, MAP, getItem(position));
		setBtnListener(deleteBtn, DELETE, getItem(position));
		// The listener is replaced before setChecked runs: on a recycled row setChecked fires the
		// listener, and doing it in the other order would write this row's state into the previous
		// position's record.
		setCheckListener(checkbox, position);
		// Only the exact string "false" unticks the box; a record with no check value reads as ""
		// and is shown ticked.
		if (getValue(position, "check").equals("false")) {
			checkbox.setChecked(false);
		} else {
			checkbox.setChecked(true);
		}

		return convertView;
	}

	private String getDistrictShowMsg(int position) {
		String data ="";
		data = data + "抽水機編號:" + getValue(position, "unitNumber") + "\n";
		data = data + "抽水機類型:" + getValue(position, "pumpType") + "\n";
		data = data + "車機試運轉:" + getValue(position, "testRunResult");
		// Each optional note is appended after a dash only when it has non-blank text; otherwise
		// the line just ends.
		if (!getValue(position, "testRunMessage").trim().equals("")) {
			data = data + "-" + getValue(position, "testRunMessage") + "\n";
		} else {
			data = data + "\n";
		}
		// The diesel level and battery lines appear only when diselAmount is non-empty, so a
		// record without it skips both.
		if (!getValue(position, "diselAmount").equals("")) {
			data = data + "柴油油位:" + getValue(position, "diselAmount") + "分滿";
			if (!getValue(position, "diselMessage").trim().equals("")) {
				data = data + "-" + getValue(position, "diselMessage") + "\n";
			} else {
				data = data + "\n";
			}
			data = data + "電瓶:" + getValue(position, "batteryResult");
			if (!getValue(position, "batteryMessage").trim().equals("")) {
				data = data + "-" + getValue(position, "batteryMessage") + "\n";
			} else {
				data = data + "\n";
			}

		}
		// The keys apperanceResult and apperanceMessge are looked up exactly as spelled, so the
		// record map must use the same spelling or the fields read as empty.
		data = data + "外觀:" + getValue(position, "apperanceResult");
		if (!getValue(position, "apperanceMessge").trim().equals("")) {
			data = data + "-" + getValue(position, "apperanceMessge") + "\n";
		} else {
			data = data + "\n";
		}
		return data;
	}

	private String getPCMShowMsg(int position) {
		String data ="";
		data = data + "標案:" + getValue(position, "projectName") + "\n";
		data = data + "抽水機編號:" + getValue(position, "unitNumber") + "\n";
		data = data + "抽水機類型:" + getValue(position, "pumpType") + "\n";
		// isPumpWater of "1" shows 有; anything else, including a missing value, shows 無.
		data = data + "保養時有無實際抽水：" + (getValue(position, "isPumpWater").equals("1") ? "有" : "無") + "\n";
		// An item value of "0" hides that item; any other value must be "1" to "4" for get4Result,
		// which also receives the item number to pick its detail text.
		if (!getValue(position, "item1").equals("0")) {
			data = data + "真空泵:" + get4Result(getValue(position, "item1"), 1) + "\n";
		}
		if (!getValue(position, "item2").equals("0")) {
			data = data + "抽水機組:" + get4Result(getValue(position, "item2"), 2) + "\n";
		}
		if (!getValue(position, "item3").equals("0")) {
			data = data + "動力設備:" + get4Result(getValue(position, "item3"), 3) + "\n";
		}
		if (!getValue(position, "item4").equals("0")) {
			data = data + "進出水管:" + get4Result(getValue(position, "item4"), 4) + "\n";
		}
		if (!getValue(position, "item5").equals("0")) {
			data = data + "油料情形:" + get4Result(getValue(position, "item5"), 5) + "\n";
		}
		if (!getValue(position, "item6").equals("0")) {
			data = data + "電瓶:" + get4Result(getValue(position, "item6"), 6) + "\n";
		}
		data = data + "問題敘述:" + getValue(position, "problemDescription") + "\n";
		data = data + "改善方式:" + getValue(position, "improvement") + "\n";
		return data;
	}

	private String get4Result(String index, int type) {

		String[] hMsg = {"正常", "計畫改善", "注意改善", "立即改善"};

		// The result string is 1-based: parsing "3" gives index 2. Values outside 1 to 4 overrun
		// the arrays, and non-numeric text throws NumberFormatException.
		int itemResultIndex = Integer.parseInt(index) - 1;
		// type is the item number 1 to 6 and selects the dMsg row.
		int itemIndex = type - 1;
		String[][] dMsg = {
				// 真空泵
				{"", "操作時有異常現象，但仍能維持正常運轉", "機組老舊且必須經常作維修", "抽水機組無法正常運轉"},
				// 抽水機組
				{"", "操作時有異常現象，但仍能維持正常運轉", "機組老舊且必須經常作維修", "抽水機組無法正常運轉"},
				// 動力設備
				{"", "操作時有異常現象，但仍能維持正常運轉", "機組老舊且必須經常作維修", "抽水機組無法正常運轉"},
				// 進出水管
				{"", "橡膠老化", "鋼圈外露", "進水管破損或管路不順"},
				// 油料情形
				{"", "漏油", "油被竊", "不足供72小時使用"},
				// 電瓶
				{"", "未充飽電", "超過2年或蓄電力不佳", "不堪用"}};
		// Result 1 returns the heading alone, which is why column 0 of dMsg is empty; e.g. index
		// "3" with type 4 returns hMsg[2] joined by a dash to dMsg[3][2].
		if (itemResultIndex == 0) {
			return hMsg[itemResultIndex];
		} else {
			return hMsg[itemResultIndex] + "-" + dMsg[itemIndex][itemResultIndex];
		}
	}

	private String getContractorShowMsg(int position) {
		String data ="";

		data = data + "標案:" + getValue(position, "projectName") + "\n";
		data = data + "抽水機編號:" + getValue(position, "unitNumber") + "\n";
		data = data + "抽水機類型:" + getValue(position, "pumpType") + "\n";
		// An empty tr1 selects the short fixed checklist; any other value must parse as a number
		// or Double.parseDouble throws.
		if (getValue(position, "tr1").equals("")) {
			data = data + "抽水機管徑:3英吋" + "\n";
			data = data + "試運轉檢查項目:" + "\n";
			data = data + "  3.引擎機油油位與油質:是" + "\n";
			data = data + "  5.清潔空氣濾清器:是" + "\n";
			data = data + "  7.檢查運轉中有無異音:是" + "\n";
			data = data + "  8.目視機組有無漏機、燃油或水:是" + "\n";
			data = data + "維護保養檢查項目" + "\n";
			data = data + "  16.橡膠管、掛鉤損壞檢查:是" + "\n";
		} else {
			data = data + "試運轉檢查項目:" + "\n";
			// tr1 is hours as a decimal: 1.1 gives tr1Int 1 and minutes (int)(0.1…×60) = 6,
			// printed as 1.10(1:6); minutes are truncated and not zero-padded.
			double tr1 = Double.parseDouble(getValue(position, "tr1"));
			int tr1Int = (int) tr1;
			// hours as decimal plus hours:minutes
			String tr1Str = String.format("%.2f", tr1) + "(" + tr1Int + ":" + (int) ((tr1 - tr1Int) * 60) + ")";

			data = data + "  1.積時表運轉時數紀錄:" + tr1Str + "hour" + "\n";
			data = data + "  2.減速齒輪箱潤滑油油位與油質:是" + "\n";
			data = data + "  3.引擎機油油位與油質:是" + "\n";
			data = data + "  4.電瓶液高度:是" + "\n";
			data = data + "  5.清潔空氣濾清器:是" + "\n";
			// tr6 and tr9 print 是 only for the exact string "1", otherwise 否.
			data = data + "  6.添加水箱冷卻水:" + (getValue(position, "tr6").equals("1") ? "是" : "否") + "\n";
			data = data + "  7.檢查運轉中有無異音:是" + "\n";
			data = data + "  8.目視機組有無漏機、燃油或水:是" + "\n";
			data = data + "  9.真空泵浦潤滑油油位與油質:" + (getValue(position, "tr9").equals("1") ? "是" : "否") + "\n";
			data = data + "  10.柴油油位:" + getValue(position, "tr10") + "分滿" + "\n";
			data = data + "維護保養檢查項目" + "\n";
			data = data + "  11.洩放燃油沉澱物:是" + "\n";
			data = data + "  12.電瓶檢測: 比重:" + getValue(position, "mtn12_1") + " 電壓:" + getValue(position, "mtn12_2") + "\n";
			data = data + "  13.泵浦真空度量測:" + getValue(position, "mtn13") + " mmhg" + "\n";
			data = data + "  14.各種皮帶龜裂檢查及緊度調整:是" + "\n";
			data = data + "  15.機組各部位機件除鏽、補漆:是" + "\n";
			data = data + "  16.橡膠管、掛鉤損壞檢查:是" + "\n";

		}
		// The run record and remarks close both checklist variants.
		data = data + "運轉紀錄:" + "\n";
		data = data + "  日期:" + getValue(position, "recDate") + "\n";
		data = data + "  開機:" + getValue(position, "recStart") + "\n";
		data = data + "  關機:" + getValue(position, "recClose") + "\n";
		data = data + "  運轉狀況:" + getValue(position, "recStatus") + "\n";
		data = data + "備註:" + getValue(position, "comment") + "\n";
		data = data + "其他:" + getValue(position, "other") + "\n";

		return data;
	}

	private String getContractorSubShowMsg(int position) {
		String data ="";

		data = data + "標案:" + getValue(position, "projectName") + "\n";
		data = data + "抽水機編號:" + getValue(position, "unitNumber") + "\n";
		data = data + "抽水機類型:" + getValue(position, "pumpType") + "\n";
		// Only mtn2 and mtn3 come from the record; the other checklist answers are fixed text.
		data = data + "維護保養檢查項目" + "\n";
		data = data + "  1.抽水機各部螺栓迫緊檢查:是" + "\n";
		data = data + "  2.三相電壓-電壓測試:" + getValue(position, "mtn2") + "\n";
		data = data + "  3.三相電壓-安培測試:" + getValue(position, "mtn3") + "\n";
		data = data + "  4.控制盤-盤面各指示燈功能檢查:是" + "\n";
		data = data + "  5.控制盤-緊急停車功能檢測試:是" + "\n";
		data = data + "保養紀錄:" + "\n";
		data = data + "  日期:" + getValue(position, "recDate") + "\n";
		data = data + "  運轉狀況:" + getValue(position, "recStatus") + "\n";
		data = data + "備註:" + getValue(position, "comment") + "\n";

		return data;
	}

	private void setCheckListener(CheckBox checkbox, final int position) {
		// position is captured as final, so each bind installs a fresh listener tied to the row's
		// current record.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e(TAG, "position=" + position);
				if (isChecked) {
					Log.e(TAG, "check=true");
					// Stored as the strings "true" and "false", matching the equals test in
					// getView.
					setValue(position, "check", "true");
				} else {
					Log.e(TAG, "check=false");
					setValue(position, "check", "false");
				}

			}
		});
	}

	/**
	 * item is the record object captured at bind time, so a click acts on that map even if
	 * positions later shift.
	 */
	private void setBtnListener(Button btn, final int type, final Object item) {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				@SuppressWarnings("unchecked")
				HashMap<String, Object> data = (HashMap<String, Object>) item;
				switch (type) {
				case PHOTO:
					Intent intent = new Intent();
					intent.setClass(context, ViewPagerActivity.class);
					Bundle bundle = new Bundle();
					// photoUrl is put in the bundle only when present, so ViewPagerActivity gets a
					// bundle without that key otherwise.
					if (data.get("photoUrl") != null)
						bundle.putString("photoUrl", data.get("photoUrl").toString());

					intent.putExtras(bundle);
					context.startActivity(intent);
					break;
				case MAP:
					Intent intent2 = new Intent();
					intent2.setClass(context, SurveySampleMapActivity.class);
					Bundle bundle2 = new Bundle();
					// lat and lng must be present in the record, since toString is called on them
					// directly.
					bundle2.putString("lat", data.get("lat").toString());
					bundle2.putString("lng", data.get("lng").toString());
					intent2.putExtras(bundle2);
					context.startActivity(intent2);
					break;
				default:

					break;
				}

			}
		});

	}
}
