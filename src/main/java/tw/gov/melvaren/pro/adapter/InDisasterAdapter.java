/*
 * Lists InDisaster records. Each row shows a status icon chosen from the inspection type, depth ID
 * and trace flag, the record's toString text, up to five picture buttons and a map button. Picture
 * buttons open their picture address with an ACTION_VIEW intent. The map button opens
 * InDisasterQueryMapActivity with the row's ID and the whole array. No holder is kept, so every
 * bind looks up the views again and rewrites the icon, text, button visibility and listeners.
 */
package tw.gov.melvaren.pro.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.activity.map.InDisasterQueryMapActivity;
import tw.gov.melvaren.pro.activity.query.InDisaster;

public class InDisasterAdapter extends BaseAdapter {

	private static final String TAG = InDisasterAdapter.class.getSimpleName();

	private Context context = null;
	private LayoutInflater myInflater;
	private InDisaster[] disasters;

	public InDisasterAdapter(Context context, InDisaster[] disasters) {
		myInflater = LayoutInflater.from(context);
		this.context = context;
		this.disasters = disasters;
	}

	public int getCount() {
		return disasters.length;
	}

	public Object getItem(int position) {
		return disasters[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final InDisaster disaster = disasters[position];

		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.indisaster_query_listitem, null);
		}

		ImageView iv = (ImageView) convertView.findViewById(R.id.ivStatusImageView);

		// The "淹水" and "地下道" prefixes pick the icon set: red when tracing is needed, blue when the
		// depth ID is above 1, and green otherwise. For any other type the icon is cleared.
		iv.setBackgroundResource(0);
		// The icon is cleared first because a recycled row still holds the previous row's icon.
		// The trace flag wins over the depth, so trace false with depth ID 2 gives water_b, and
		// trace true gives water_r whatever the depth.
		if (disaster.getInspectType().startsWith("淹水")) {
			if (disaster.isNeedToTrace()) {
				iv.setBackgroundResource(R.drawable.water_r);
			} else if (disaster.getDepthID() > 1) {
				iv.setBackgroundResource(R.drawable.water_b);
			} else {
				iv.setBackgroundResource(R.drawable.water_g);
			}
		}

		if (disaster.getInspectType().startsWith("地下道")) {
			if (disaster.isNeedToTrace()) {
				iv.setBackgroundResource(R.drawable.subway_r);
			} else if (disaster.getDepthID() > 1) {
				iv.setBackgroundResource(R.drawable.subway_b);
			} else {
				iv.setBackgroundResource(R.drawable.subway_g);
			}
		}

		TextView tv = (TextView) convertView.findViewById(R.id.ivTextView);
		tv.setText(disaster.toString());

		Button btns[] = new Button[] { (Button) convertView.findViewById(R.id.button1),
				(Button) convertView.findViewById(R.id.button2), (Button) convertView.findViewById(R.id.button3),
				(Button) convertView.findViewById(R.id.button4), (Button) convertView.findViewById(R.id.button5) };

		// At most five buttons are used. With three pictures, buttons 1 to 3 show and open
		// pictures 0 to 2, and buttons 4 and 5 are hidden; any picture past the fifth gets no
		// button.
		for (int i = 0; i < btns.length; i++) {
			if (i >= disaster.getPics().length) {
				btns[i].setVisibility(View.GONE);
			} else {
				btns[i].setVisibility(View.VISIBLE);
				// Copied into a final local so that each listener keeps its own address.
				final String pic = disaster.getPics()[i];
				btns[i].setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pic));
						context.startActivity(intent);
					}
				});
			}
		}

		// The ID is captured here so the listener sends the record this row shows at this bind.
		final String id = disaster.getID();
		Button webButtonSelector = (Button) convertView.findViewById(R.id.webButtonSelector);
		webButtonSelector.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, InDisasterQueryMapActivity.class);
				intent.putExtra("id", id);
				// The intent carries the full array along with the ID, not just this record.
				intent.putExtra("disasters", disasters);
				context.startActivity(intent);
			}
		});

		return convertView;
	}
}
