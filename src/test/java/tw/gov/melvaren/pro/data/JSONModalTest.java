/*
 * Fills a local store with canned answers through AppFlow and reads them back through JSONModal: a
 * named array comes back parsed, while plain text, an absent array name and an error status each
 * give null.
 */
package tw.gov.melvaren.pro.data;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import tw.gov.melvaren.pro.AppFlow;
import tw.gov.melvaren.pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JSONModalTest {

    @Test
    public void readsTheStandInsAnswerAndGivesNullOnABadOne() throws Exception {
        File store = AppFlow.newStore();
        AppFlow.put(store, "news.json", "[{\"KEY\":\"1\",\"TITLE\":\"颱風\",\"DATE\":\"2026-12-01T08:00:00\",\"TYPE\":\"1\","
                + "\"Content\":\"c\",\"URL\":\"u\"}]");
        AppFlow.put(store, "version.txt", "3\n");
        // The NewsJson string's keyNo placeholder is replaced with -1 to form the URL.
        String newsUrl = RuntimeEnvironment.getApplication().getString(R.string.NewsJson).replace("keyNo", "-1");

        JSONArray news = JSONModal.getJSONArrayByName(newsUrl, "news");
        assertEquals(1, news.length());
        assertEquals("颱風", news.getJSONObject(0).getString("TITLE"));

        String versionUrl = RuntimeEnvironment.getApplication().getString(R.string.GetAndroidVersion);
        assertNull("plain text is no JSON object", JSONModal.getJsonObject(versionUrl));
        assertNull("a missing array name", JSONModal.getJSONArrayByName(newsUrl, "warns"));
        // Appending /none to the version URL is expected to get an error status, which
        // getJSONArray also turns into null.
        assertNull("an error status", JSONModal.getJSONArray(versionUrl + "/none"));
    }
}
