package tw.gov.melvaren.pro.base;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import tw.gov.melvaren.pro.R;

/**
 * Tab host page. It starts the activity named by the extra "fullclassName" inside its
 * LinearLayout empty_active_group, under the id "SubBActivity" that the pages also use when they
 * swap themselves, and hands all its extras (with "activityName") on to it.
 */
public class EmptyActiveGroup extends ActivityGroup {
    private static final String TAG = "EmptyActiveGroup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_active_group);

        Bundle extras = getIntent().getExtras();
        try {
            LinearLayout root = (LinearLayout) findViewById(R.id.empty_active_group);
            Intent intent = new Intent(this, Class.forName(extras.getString("fullclassName")));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(extras);
            View view = getLocalActivityManager().startActivity("SubBActivity", intent).getDecorView();
            root.addView(view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
