/*
 * Sorts, filters and matches lists of text rows, and sizes a ListView to its full content. The
 * sort and filter methods read one field of each row through get_field. They then order rows by a
 * rank from warn_level or res_level, or drop rows whose field matches no keyword. The two height
 * methods share set_height and differ only in the width spec used to measure each row.
 */
package tw.gov.melvaren.pro.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for rows that hold several fields joined by a separator, such as "id,name,warninfo".
 * Sorting is stable, so rows of the same level keep their order.
 */
public class ListUtil {

    /**
     * 依指定欄位的警戒等級排序：一級、二級、三級、其他警戒、未達(無)警戒
     */
    public static void sort_list_by_warn_level(List<String> list, final int index, final String separator) {
        // Levels run from 1 to 5, so subtracting them can't overflow; e.g. "二級警戒" (2) sorts before
        // "其他" (4), which sorts before "" (5).
        Collections.sort(list, new Comparator<String>() {
            public int compare(String a, String b) {
                return warn_level(get_field(a, index, separator)) - warn_level(get_field(b, index, separator));
            }
        });
    }

    /**
     * 水庫列 "警戒地區,內容,狀態,名稱" 依狀態排序：洩洪中等警戒、預計、未、無資料
     */
    public static void sort_warn_res_list(List<String> list) {
        Collections.sort(list, new Comparator<String>() {
            public int compare(String a, String b) {
                return res_level(get_field(a, 2, ",")) - res_level(get_field(b, 2, ","));
            }
        });
    }

    /**
     * 只保留指定欄位等於任一關鍵字的資料
     */
    public static void filter_list_by_keyword(List<String> list, int index, String[] keywords, String separator) {
        // Rows are removed through the iterator so the list can shrink while it is walked; with no
        // keywords every row is removed.
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String field = get_field(it.next(), index, separator);
            boolean keep = false;
            for (String keyword : keywords) {
                if (field.equals(keyword)) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                it.remove();
            }
        }
    }

    /**
     * 字串包含清單中任一項目時為 true
     */
    public static boolean is_list_matching_string(List<String> list, String str) {
        // This is a substring test, so an empty item matches any string; an empty list gives
        // false.
        for (String item : list) {
            if (str.contains(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean is_list_not_matching_string(List<String> list, String str) {
        return !is_list_matching_string(list, str);
    }

    /**
     * 字串與清單中任一項目相同時為 true
     */
    public static boolean is_list_equal_string(List<String> list, String str) {
        return list.contains(str);
    }

    /**
     * 依各列的高度設定 ListView 高度，使其在 ScrollView 中完整顯示(各列不限寬度量測)
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        set_height(listView, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * 同上，但各列以 ListView 目前的寬度量測(ListView 已完成排版後使用)
     */
    public static void setListViewHeightBasedOnChildren_low_version(ListView listView) {
        set_height(listView, View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST));
    }

    /**
     * Each row is built fresh from the adapter and measured with unbounded height, and the total
     * adds one divider between each pair of rows; e.g. 3 rows of 40 px with 2 px dividers give 124
     * px. Without an adapter the height is left as it is.
     */
    private static void set_height(ListView listView, int widthSpec) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    private static String get_field(String row, int index, String separator) {
        // separator is a regular expression. The -1 limit keeps trailing empty fields, so "a,b,"
        // has a third field "", and an index past the end also gives "".
        String[] fields = row.split(separator, -1);
        return index < fields.length ? fields[index] : "";
    }

    /**
     * The checks run in this order, so a text holding both "一級" and "未" ranks 1; a text matching
     * none of them ranks 4.
     */
    private static int warn_level(String warn) {
        if (warn.contains("一級")) {
            return 1;
        } else if (warn.contains("二級")) {
            return 2;
        } else if (warn.contains("三級")) {
            return 3;
        } else if (warn.contains("未") || warn.contains("無") || warn.length() == 0) {
            return 5;
        }
        return 4;
    }

    /**
     * A status matching none of these words ranks 0 and comes first. "未" is tested before "預計", so
     * a text holding both ranks 2.
     */
    private static int res_level(String status) {
        if (status.contains("無資料") || status.length() == 0) {
            return 3;
        } else if (status.contains("未")) {
            return 2;
        } else if (status.contains("預計")) {
            return 1;
        }
        return 0;
    }
}
