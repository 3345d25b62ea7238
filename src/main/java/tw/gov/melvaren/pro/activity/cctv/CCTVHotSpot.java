/*
 * Keeps the user's favourite CCTV spots in a list, loaded lazily from a private app file by Java
 * serialization and cached in a static field. getCCTVList loads the list or returns the cached
 * one. addIntoCCTVList, removeFromCCTVList and isInHotSpotList match entries by name and type
 * together, and every change rewrites the whole file through saveCCTVList. All callers share the
 * same list instance, so the cache and the file stay in step only when changes go through these
 * methods.
 */
package tw.gov.melvaren.pro.activity.cctv;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CCTVHotSpot implements Serializable {
	private static final String TAG = CCTVHotSpot.class.getSimpleName();

	/**
	 * Type labels stored in the type field; CCTVHotSpotActivity compares against them to choose
	 * which viewer opens a spot, so they must equal the strings saved in the file.
	 */
	public static final String TYPE_WRA = "水利署";
	public static final String TYPE_PUMPSTATION = "抽水站";
	public static final String TYPE_LOCALDRAIN = "區排";
	public static final String TYPE_UNDERPASS = "地下道";
	public static final String TYPE_POLICE = "警察局";
	public static final String TYPE_MUDSLIDE = "土石流";
	public static final String TYPE_OTHERS = "其他";
	private static final String FILENAME = "CCTVHotSpot";

	/**
	 * Null until the first getCCTVList call; after that it is never null again and is handed to
	 * callers directly.
	 */
	private static ArrayList<CCTVHotSpot> stCCTVList = null;

	public String name, type, id, cameras_id, key;

	public CCTVHotSpot(String name, String type, String id, String cameras_id, String key) {
		this.name = name;
		this.type = type;
		this.id = id;
		this.cameras_id = cameras_id;
		this.key = key;
	}

	@Override
	public String toString() {
		return "name:" + this.name + ",type=" + this.type;
	}

	/**
	 * A missing or unreadable file is only logged and yields an empty list. The file is read at
	 * most once per process while the cache holds a list.
	 */
	public static ArrayList<CCTVHotSpot> getCCTVList(Context paraAct) {
		if (null == stCCTVList) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = paraAct.openFileInput(FILENAME);
				ois = new ObjectInputStream(fis);

				stCCTVList = (ArrayList<CCTVHotSpot>) ois.readObject();

			} catch (Exception e) {
				Log.i(TAG, e.toString());
			} finally {
				try {
					if (null != ois) {
						ois.close();
					}
					if (null != fis) {
						fis.close();
					}

				} catch (IOException e) {
					Log.i(TAG, e.toString());
				}
			}
		}
		if (null == stCCTVList) {
			stCCTVList = new ArrayList<CCTVHotSpot>();
		}
		Log.i(TAG, "stCCTVList.size()=" + stCCTVList.size());
		return stCCTVList;
	}

	/**
	 * 新增CCTV熱點，若目前清單中存在只pass
	 */
	public static void addIntoCCTVList(Context paraAct, CCTVHotSpot paraHotSopt) {
		for (CCTVHotSpot hotSpot : getCCTVList(paraAct)) {
			if (paraHotSopt.name.equals(hotSpot.name) && paraHotSopt.type.equals(hotSpot.type)) {
				return;
			}
		}
		// The field is non-null here because the getCCTVList call in the loop above has set it.
		stCCTVList.add(paraHotSopt);
		saveCCTVList(paraAct);
		Log.i(TAG, "add CCTVHotSpot:" + paraHotSopt);
	}

	/**
	 * 將此CCTV熱點移除，若目前清單中不存在則pass
	 */
	public static void removeFromCCTVList(Context paraAct, CCTVHotSpot paraHotSoptData) {
		CCTVHotSpot tmpCCTVHotSpot = null;
		// The loop does not stop at a match and keeps the last one; because addIntoCCTVList
		// refuses duplicates, there is at most one.
		for (CCTVHotSpot hotSpot : getCCTVList(paraAct)) {
			if (paraHotSoptData.name.equals(hotSpot.name) && paraHotSoptData.type.equals(hotSpot.type)) {
				tmpCCTVHotSpot = hotSpot;
			}
		}
		if (null != tmpCCTVHotSpot) {
			stCCTVList.remove(tmpCCTVHotSpot);
			saveCCTVList(paraAct);
			Log.i(TAG, "remove CCTVHotSpot:" + tmpCCTVHotSpot);
		}
	}

	/**
	 * 將stCCTVList存進儲存設備
	 */
	private static void saveCCTVList(Context paraAct) {
		// MODE_PRIVATE replaces the file on each save, so it holds the full current list. A write
		// failure is only logged, and the change made in memory stays.
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = paraAct.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);

			oos.writeObject(stCCTVList);

		} catch (Exception e) {
			Log.i(TAG, e.toString());
		} finally {
			try {
				if (null != oos) {
					oos.close();
				}
				if (null != fos) {
					fos.close();
				}
			} catch (IOException e) {
				Log.i(TAG, e.toString());
			}
		}

	}

	/**
	 * Uses the same name-and-type match as add and remove, so two spots with one name but
	 * different types count as distinct.
	 */
	public static boolean isInHotSpotList(Context paraAct, CCTVHotSpot paraHotSopt) {
		for (CCTVHotSpot hotSpot : getCCTVList(paraAct)) {
			if (paraHotSopt.name.equals(hotSpot.name) && paraHotSopt.type.equals(hotSpot.type)) {
				return true;
			}
		}
		return false;
	}

}
