/*
 * Checks ListUtil's in-place list helpers on comma-separated rows: sorting by warning level or
 * reservoir status, filtering by a field's keyword, and matching strings against lists.
 */
package tw.gov.melvaren.pro.util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ListUtilTest {

    @Test
    public void sortsRowsByWarningLevelOfTheField() {
        List<String> rows = new ArrayList<String>(Arrays.asList(
                "1,安南區,未達警戒", "2,東區,三級警戒", "3,北區,一級警戒", "4,南區,淹水警戒", "5,中西區,二級警戒"));
        // Field 2 decides the order: 一級, 二級, 三級, then 淹水警戒, and 未達警戒 last.
        ListUtil.sort_list_by_warn_level(rows, 2, ",");
        assertEquals(Arrays.asList("3,北區,一級警戒", "5,中西區,二級警戒", "2,東區,三級警戒", "4,南區,淹水警戒", "1,安南區,未達警戒"), rows);
    }

    @Test
    public void sortsReservoirsByStatus() {
        List<String> rows = new ArrayList<String>(Arrays.asList(
                "a,x,無資料,曾文", "b,x,未洩洪,南化", "c,x,洩洪中,烏山頭", "d,x,預計洩洪,白河"));
        // Rows order by their third field: 洩洪中, 預計洩洪, 未洩洪, then 無資料.
        ListUtil.sort_warn_res_list(rows);
        assertEquals(Arrays.asList("c,x,洩洪中,烏山頭", "d,x,預計洩洪,白河", "b,x,未洩洪,南化", "a,x,無資料,曾文"), rows);
    }

    @Test
    public void filtersRowsByKeywordAndMatchesStrings() {
        List<String> rows = new ArrayList<String>(Arrays.asList("1,東區,a", "2,北區,b", "3,東區,c"));
        // Keeps only rows whose field 1 is one of the keywords, in their first order.
        ListUtil.filter_list_by_keyword(rows, 1, new String[]{"東區"}, ",");
        assertEquals(Arrays.asList("1,東區,a", "3,東區,c"), rows);

        List<String> prefixes = Arrays.asList("預計", "未");
        // 預計洩洪 holds the entry 預計 and matches; 洩洪中 holds neither entry.
        assertTrue(ListUtil.is_list_matching_string(prefixes, "預計洩洪"));
        assertFalse(ListUtil.is_list_matching_string(prefixes, "洩洪中"));
        assertTrue(ListUtil.is_list_equal_string(Arrays.asList("7", "8"), "8"));
        // Equality is whole-string: "78" equals neither entry.
        assertFalse(ListUtil.is_list_equal_string(Arrays.asList("7", "8"), "78"));
    }
}
