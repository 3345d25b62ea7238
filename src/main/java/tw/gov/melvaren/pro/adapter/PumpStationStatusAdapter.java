/*
 * Renders one detail card per PumpStationStatus. Each card shows the name, run state, district,
 * time, link state, alarm state, inner and outer water heights, up to eight pump lights, the first
 * linked rain and water station, and up to four flood sensors. getView looks up every child view
 * with findViewById on each bind instead of caching a holder. It re-sets every visibility and
 * colour it touches, because a recycled card may still show a previous station's state. Each
 * optional block appears only when the item's matching list or array has data, so empty lists
 * collapse their rows.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.datatype.PumpFloodStation;
import tw.gov.melvaren.pro.datatype.PumpStationStatus;

/**************************************************************************************
 ** 使用 warn_pump_detail.xml 自定型別以及資料綁定cutsom_adapter
 **************************************************************************************/
public class PumpStationStatusAdapter extends BaseAdapter {
	private static final String TAG = PumpStationStatusAdapter.class.getSimpleName();
	private Context context = null;
	private LayoutInflater myInflater;
	/**
	 * Held by reference, so getCount and getView see the caller's current list contents.
	 */
	private ArrayList<PumpStationStatus> ivList;

	public PumpStationStatusAdapter(Context context, ArrayList<PumpStationStatus> ivList) {
		myInflater = LayoutInflater.from(context);
		this.ivList = ivList;
		this.context = context;
	}

	public int getCount() {
		return ivList.size();
	}

	public Object getItem(int position) {
		return ivList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// create a new list row for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates warn_pump_detail only when no recycled view is given; otherwise the given view
		// is refilled in place.
		View view;

		if (convertView == null) {
			view = myInflater.inflate(R.layout.warn_pump_detail, null);
		} else {
			view = convertView;
		}

		// Position indexes ivList directly, so it must be below getCount().
		PumpStationStatus item = ivList.get(position);
		((TextView) view.findViewById(R.id.StaName)).setText(item.getPumpStationName());
		TextView WarnStatus = ((TextView) view.findViewById(R.id.WarnStatus));
		ImageView WarnStatusImg = ((ImageView) view.findViewById(R.id.WarnStatusImg));

		// Only the exact text "運轉中" counts as running and gets red text and the pump_r icon. Any
		// other value, including an empty string, gets the normal colour and the pump_g icon.
		if (item.getWarnStatus().equals("運轉中")) {
			((TextView) view.findViewById(R.id.WarnStatus)).setTextColor(context.getResources().getColor(R.drawable.red));
			WarnStatusImg.setImageResource(R.drawable.pump_r);
		} else {
			((TextView) view.findViewById(R.id.WarnStatus)).setTextColor(context.getResources().getColor(R.drawable.normal));
			WarnStatusImg.setImageResource(R.drawable.pump_g);
		}

		((TextView) view.findViewById(R.id.WarnStatus)).setText(item.getWarnStatus());
		((TextView) view.findViewById(R.id.ivDistrictTV)).setText(item.getDistrictName());
		((TextView) view.findViewById(R.id.ivDateTimeTV)).setText(item.getDateTime());

		// A true connection flag shows 正常 in black; false shows 故障 in orange.
		if (item.isConnectionStatus()) {
			((TextView) view.findViewById(R.id.ivConnectionStatusTV)).setTextColor(context.getResources().getColor(R.drawable.black));
			((TextView) view.findViewById(R.id.ivConnectionStatusTV)).setText("正常");
		} else {
			((TextView) view.findViewById(R.id.ivConnectionStatusTV)).setTextColor(context.getResources().getColor(R.drawable.orange));
			((TextView) view.findViewById(R.id.ivConnectionStatusTV)).setText("故障");
		}

		// Values other than "0", "1" or "2" are shown as given in black.
		if (item.getAlarmPumpStatus().equals("0")) {
			((TextView) view.findViewById(R.id.ivAlarmPumpStatusTV)).setTextColor(context.getResources().getColor(R.drawable.black));
			((TextView) view.findViewById(R.id.ivAlarmPumpStatusTV)).setText("正常");
		} else if (item.getAlarmPumpStatus().equals("1")) {
			((TextView) view.findViewById(R.id.ivAlarmPumpStatusTV)).setTextColor(context.getResources().getColor(R.drawable.red));
			((TextView) view.findViewById(R.id.ivAlarmPumpStatusTV)).setText("起抽");
		} else if (item.getAlarmPumpStatus().equals("2")) {
			((TextView) view.findViewById(R.id.ivAlarmPumpStatusTV)).setTextColor(context.getResources().getColor(R.drawable.orange));
			((TextView) view.findViewById(R.id.ivAlarmPumpStatusTV)).setText("警戒");
		} else {
			((TextView) view.findViewById(R.id.ivAlarmPumpStatusTV)).setTextColor(context.getResources().getColor(R.drawable.black));
			((TextView) view.findViewById(R.id.ivAlarmPumpStatusTV)).setText(item.getAlarmPumpStatus());
		}

		((TextView) view.findViewById(R.id.ivWaterInnerHeightTV)).setText(item.getWaterInnerHeight());
		((TextView) view.findViewById(R.id.ivDikeOuterHeightTV)).setText(item.getDikeOuterHeight());

		/**
		 * 更新燈號
		 */
		ImageView[] statusImage = {((ImageView) view.findViewById(R.id.ivStatus0)), ((ImageView) view.findViewById(R.id.ivStatus1)),
				((ImageView) view.findViewById(R.id.ivStatus2)), ((ImageView) view.findViewById(R.id.ivStatus3)), ((ImageView) view.findViewById(R.id.ivStatus4)),
				((ImageView) view.findViewById(R.id.ivStatus5)), ((ImageView) view.findViewById(R.id.ivStatus6)), ((ImageView) view.findViewById(R.id.ivStatus7))};

		// Shows one light per status entry, capped at the eight image views. For example, a status
		// array of length 3 shows lights 0 to 2 and hides 3 to 7.
		for (int i = 0; i < statusImage.length; i++) {
			if (i < item.getStatus().length) {
				statusImage[i].setVisibility(View.VISIBLE);
			} else {
				statusImage[i].setVisibility(View.GONE);
			}
		}

		/***
		 * 如果幫浦狀態為0(正常)，將其燈號設為綠色；如果幫浦狀態為1(抽水)，將其燈號設為
		 * 紅色。
		 */
		for (int i = 0; i < item.getStatus().length && i < statusImage.length; i++) {
			// Only "0" is green; every other code, not just "1", gives a red light. Codes past the
			// eighth are never read because of the loop bound.
			if (item.getStatus()[i].equals("0")) {
				statusImage[i].setImageResource(R.drawable.green_light);
			} else {
				statusImage[i].setImageResource(R.drawable.red_light);
			}
		}

		// 雨量站名
		TextView tvRSTitle = (TextView) view.findViewById(R.id.ivRainStationNameTitleTV);
		TextView tvRSName = (TextView) view.findViewById(R.id.ivRainStationNameTV);
		// 10分鐘雨量
		TextView tvRSMinute10Title = (TextView) view.findViewById(R.id.ivAcc10MinRainfallTitleTV);
		TextView tvRSMinute10 = (TextView) view.findViewById(R.id.ivAcc10MinRainfallTV);

		// Only the first rain station in the list is shown. An empty list hides both the title and
		// value rows, and the VISIBLE branch restores them on a recycled card.
		if (item.rainStationList.size() == 0) {
			tvRSTitle.setVisibility(View.GONE);
			tvRSName.setVisibility(View.GONE);
			tvRSMinute10Title.setVisibility(View.GONE);
			tvRSMinute10.setVisibility(View.GONE);
		} else {
			tvRSTitle.setVisibility(View.VISIBLE);
			tvRSName.setVisibility(View.VISIBLE);
			tvRSMinute10Title.setVisibility(View.VISIBLE);
			tvRSMinute10.setVisibility(View.VISIBLE);

			tvRSName.setText(item.rainStationList.get(0).getName());
			tvRSMinute10.setText(item.rainStationList.get(0).getAcc10MinRainfall());
		}

		// 水位站名
		TextView tvWSTitle = (TextView) view.findViewById(R.id.ivWaterStationNameTitleTV);
		TextView tvWSName = (TextView) view.findViewById(R.id.ivWaterStationNameTV);
		// 水位
		TextView tvWSLevelTitle = (TextView) view.findViewById(R.id.ivWaterLevelTitleTV);
		TextView tvWSLevel = (TextView) view.findViewById(R.id.ivWaterLevelTV);

		// Follows the same rule as the rain station block: only the first water station is shown
		// with its level, or all four views are hidden when the list is empty.
		if (item.waterStationList.size() == 0) {
			tvWSTitle.setVisibility(View.GONE);
			tvWSName.setVisibility(View.GONE);
			tvWSLevelTitle.setVisibility(View.GONE);
			tvWSLevel.setVisibility(View.GONE);
		} else {
			tvWSTitle.setVisibility(View.VISIBLE);
			tvWSName.setVisibility(View.VISIBLE);
			tvWSLevelTitle.setVisibility(View.VISIBLE);
			tvWSLevel.setVisibility(View.VISIBLE);

			tvWSName.setText(item.waterStationList.get(0).getName());
			tvWSLevel.setText(item.waterStationList.get(0).getWaterLevel());
		}

		// 淹水感測器資訊
		TextView[][] tvFloodStation = {{((TextView) view.findViewById(R.id.ivFloodStationName0TitleTV)), ((TextView) view.findViewById(R.id.ivFloodStationName0TV)),
				((TextView) view.findViewById(R.id.ivFloodStationStatus0TitleTV)), ((TextView) view.findViewById(R.id.ivFloodStationStatus0TV))},
				{((TextView) view.findViewById(R.id.ivFloodStationName1TitleTV)), ((TextView) view.findViewById(R.id.ivFloodStationName1TV)),
						((TextView) view.findViewById(R.id.ivFloodStationStatus1TitleTV)), ((TextView) view.findViewById(R.id.ivFloodStationStatus1TV))},
				{((TextView) view.findViewById(R.id.ivFloodStationName2TitleTV)), ((TextView) view.findViewById(R.id.ivFloodStationName2TV)),
						((TextView) view.findViewById(R.id.ivFloodStationStatus2TitleTV)), ((TextView) view.findViewById(R.id.ivFloodStationStatus2TV))},
				{((TextView) view.findViewById(R.id.ivFloodStationName3TitleTV)), ((TextView) view.findViewById(R.id.ivFloodStationName3TV)),
						((TextView) view.findViewById(R.id.ivFloodStationStatus3TitleTV)), ((TextView) view.findViewById(R.id.ivFloodStationStatus3TV))}};

		// Each row holds a name title, name, status title and status. Rows at or beyond the list
		// size are hidden, so two sensors show rows 0 and 1 and hide rows 2 and 3.
		for (int i = 0; i < tvFloodStation.length; i++) {
			if (i < item.floodStationList.size()) {
				for (TextView textView : tvFloodStation[i]) {
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				for (TextView textView : tvFloodStation[i]) {
					textView.setVisibility(View.GONE);
				}
			}
		}

		// Stations past the fourth are skipped by the break. A status outside "0" to "2" is shown
		// as given in black.
		for (int i = 0; i < item.floodStationList.size(); i++) {
			PumpFloodStation tmp = item.floodStationList.get(i);

			if (i < tvFloodStation.length) {
				// Index 1 is the name view and index 3 the status view. The title views at 0 and 2
				// keep their layout text.
				tvFloodStation[i][1].setText(tmp.getName());
				String status = tmp.getStatus();

				if (status.equals("0")) {
					tvFloodStation[i][3].setTextColor(context.getResources().getColor(R.drawable.black));
					tvFloodStation[i][3].setText("正常");
				} else if (status.equals("1")) {
					tvFloodStation[i][3].setTextColor(context.getResources().getColor(R.drawable.orange));
					tvFloodStation[i][3].setText("警戒");
				} else if (status.equals("2")) {
					tvFloodStation[i][3].setTextColor(context.getResources().getColor(R.drawable.red));
					tvFloodStation[i][3].setText("淹水");
				} else {
					tvFloodStation[i][3].setTextColor(context.getResources().getColor(R.drawable.black));
					tvFloodStation[i][3].setText(status);
				}
			} else {
				break;
			}
		}

		return view;
	}
}
