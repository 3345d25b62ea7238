package tw.gov.melvaren.pro.activity.map;

import android.content.Context;
import android.util.Log;

/**
 * Trace of what the map helpers do (location found, camera moves), written to the log.
 */
public class ToolsLogMain {
    private static final String TAG = ToolsLogMain.class.getSimpleName();
    private Context mCtx;
    public MapApi api = null;

    public ToolsLogMain(Context context, MapApi mapApi) {
        mCtx = context;
        api = mapApi;
    }

    public void addText(String text) {
        Log.i(TAG, text);
    }
}
