/*
 * Shows each inspection record from the shared static list RCMInspectRecordActivity.ST_totalData
 * as a list row, where each record is a string-keyed map. getView builds a text summary from the
 * record's fields and labels the photo button with the number of entries in its photoUrl JSON
 * array. It also wires the row's buttons and its checkbox. The checkbox writes "true" or "false"
 * back into the record's "check" key, so the selection lives in the shared list and not in the
 * views. The photo and map buttons open other activities, passing the record's values in a Bundle.
 */
package tw.gov.melvaren.pro.activity.rcm;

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

public class RCMInspectRecordAdapter extends BaseAdapter {
	private static final String TAG = RCMInspectRecordAdapter.class
			.getSimpleName();
	private Context context = null;
	private LayoutInflater myInflater;
	/**
	 * Action codes that setBtnListener uses to pick what a button's click does.
	 */
	private final int UPLOAD = 0;
	private final int PHOTO = 1;
	private final int MAP = 2;
	private final int DELETE = 3;
	private final int EDIT = 4;

	public RCMInspectRecordAdapter(Context context) {
		this.context = context;
		this.myInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Count and items read the shared static list on every call, so a change to that list
		// shows only after the list view is told to redraw.
		return RCMInspectRecordActivity.ST_totalData.size();
	}

	@Override
	public Object getItem(int position) {
		return RCMInspectRecordActivity.ST_totalData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids change when records are inserted or removed.
		return position;
	}

	/**
	 * Returns "" for an absent key or a null value and the value's toString otherwise, so callers
	 * can concatenate and compare without null checks.
	 */
	public String getValue(int position, String key) {
		if (((HashMap<String, Object>) getItem(position)).get(key) == null) {
			return "";
		} 
		return ((HashMap<String, Object>) getItem(position)).get(key).toString();
	}

	/**
	 * Writes into the shared record map itself, so every later reader of ST_totalData sees the
	 * change.
	 */
	public void setValue(int position, String key, Object obj) {
		((HashMap<String, Object>) getItem(position)).put(key, obj);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as is, so every view in it must be re-bound below or it keeps
		// the previous record's content.
		if (row == null) {
			row = (View) myInflater.inflate(R.layout.rcm_inspect_record_listitem, null);
		}
		TextView recordIdTV = (TextView) row.findViewById(R.id.recordId);
		TextView resultTV = (TextView) row.findViewById(R.id.ivResultTV);

		Button uploadBtn = (Button) row.findViewById(R.id.uploadBtn);
		Button photoBtn = (Button) row.findViewById(R.id.photoBtn);
		Button mapBtn = (Button) row.findViewById(R.id.mapBtn);
		Button deleteBtn = (Button) row.findViewById(R.id.deleteBtn);
		CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);

		recordIdTV.setText("流水編:" + getValue(position, "id"));

		String result = "使用者帳號:" + getValue(position, "userAccount") + "\n";
		result += "專案:"+getValue(position, "projectName") + "\n";
		result += "上傳位置:" + getValue(position, "pathName") + "\n";
		result += "紀錄時間:" + getValue(position, "inspectDateTime") + "\n";
		result += "座標:(" + getValue(position, "lat") + ","
				+ getValue(position, "lng") + ")\n";
		try {
			// photoUrl must be a JSON array string; an absent key gives "", which throws, so the
			// row then shows the base result text and a plain photo label.
			JSONArray photoUrlJA = new JSONArray(getValue(position, "photoUrl"));
			// A caption is added for each photo in the array, up to five; for example, a
			// three-element array adds msg1 to msg3, and a sixth element adds no caption.
			if (photoUrlJA.length() > 0) {
				result += "照片1說明:" + getValue(position, "msg1") + "\n";
			}
			if (photoUrlJA.length() > 1) {
				result += "照片2說明:" + getValue(position, "msg2") + "\n";
			}
			if (photoUrlJA.length() > 2) {
				result += "照片3說明:" + getValue(position, "msg3") + "\n";
			}
			if (photoUrlJA.length() > 3) {
				result += "照片4說明:" + getValue(position, "msg4") + "\n";
			}
			if (photoUrlJA.length() > 4) {
				result += "照片5說明:" + getValue(position, "msg5") + "\n";
			}

			// For example, three photo entries give the label "照片3張".
			if (photoUrlJA.length() > 0) {
				photoBtn.setText("照片" + photoUrlJA.length() + "張");
			} else {
				photoBtn.setText("照片");
			}
			resultTV.setText(result);
		} catch (JSONException e) {
			e.printStackTrace();
			photoBtn.setText("照片");
			resultTV.setText(result);
		}

		// Each listener captures this position's record map at bind time.
		setBtnListener(uploadBtn, UPLOAD, getItem(position));
		setBtnListener(photoBtn, PHOTO, getItem(position));
		setBtnListener(mapBtn, MAP, getItem(position));
		setBtnListener(deleteBtn, DELETE, getItem(position));

		// The new listener is attached before setChecked, so a state change on a recycled row
		// writes to this position and not the previous one. An absent "check" key reads as "",
		// which counts as checked; if that changes the box's state, the listener stores "true".
		setCheckListener(checkBox, position);

		// Only the exact string "false" unchecks the box.
		if (getValue(position, "check").equals("false")) {
			checkBox.setChecked(false);
		} else {
			checkBox.setChecked(true);
		}

		return row;
	}

	/**
	 * Stores the checkbox state as the text "true" or "false" under the record's "check" key for
	 * the given position.
	 */
	private void setCheckListener(CheckBox checkBox, final int position) {

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				Log.e(TAG, "position=" + position);
				if (isChecked) {
					Log.e(TAG, "check=true");
					setValue(position, "check", "true");
				} else {
					Log.e(TAG, "check=false");
					setValue(position, "check", "false");
				}

			}
		});

	}

	/**
	 * Attaches a click handler whose behaviour is picked by type; item is cast back to the record
	 * map when clicked.
	 */
	private void setBtnListener(Button btn, final int type, final Object item) {
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				HashMap<String, Object> obj= (HashMap<String, Object>) item;
				switch (type) {
				case UPLOAD:
					break;
				case PHOTO:
					Intent i = new Intent();
					i.setClass(context, ViewPagerActivity.class);
					Bundle bundle = new Bundle();
					// If the record has no photoUrl, the bundle is sent without that extra.
					if (obj.get("photoUrl") != null) {
						bundle.putString("photoUrl", obj.get("photoUrl")
							.toString());
					}
					i.putExtras(bundle);
					context.startActivity(i);
					break;
				case MAP:
					Intent i2 = new Intent();
					i2.setClass(context, SurveySampleMapActivity.class);
					Bundle bundle2 = new Bundle();
					// The coordinates are passed as the text stored in the record.
					bundle2.putString("lat",obj.get("lat").toString());
					bundle2.putString("lng",obj.get("lng").toString());
					i2.putExtras(bundle2);
					context.startActivity(i2);

					break;
				case DELETE:
					break;
				case EDIT:
					break;
				default:
					break;
				}
			}
		});
	}

}
