/*
 * Small static helpers that replace substrings, set a TextView's text and color or its HTML
 * content, and format a Calendar's date and time with a pattern.
 */
package tw.gov.melvaren.pro.util;

import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class DataUtil {

    public static String ConvertString(String source, String str, String ConverStr)
    {
        String temp = source.replace(str, ConverStr);//將source中的str替換為ConverStr
        return temp;
    }

    /**
     * Applies each key-to-value replacement in turn, in the table's enumeration order, so a later
     * replacement can rewrite text that an earlier one produced. If a step fails, the error is
     * logged and the partly replaced string is returned.
     */
    public static String ConvertString(String source, Hashtable<String, String> converStr )
    {
        Enumeration e = converStr.keys();
        try{
            while(e.hasMoreElements())
            {
                String key = (String) e.nextElement();
                String value = converStr.get(key);
                source = source.replace(key, value);
            }
        }catch (Exception ex)
        {
            Log.e("iisi", ex.toString());
        }
        return source;
    }

    public static TextView setTextViewFontColor(TextView setTextView, String text, int color_int)
    {
        setTextView.setText(text);
        setTextView.setTextColor(color_int);
        return setTextView;
    }

    public static TextView setHtmlTextView(TextView setTextView, String htmlStr)
    {
        setTextView.setText(Html.fromHtml(htmlStr));
        return setTextView ;
    }

    /**
     * Copies the calendar's fields into a new Date and drops the milliseconds, then formats it
     * with the given SimpleDateFormat pattern in the default locale and time zone. For example,
     * 14:05:09 with the pattern "HH:mm" gives "14:05".
     */
    public static String ConvertDataStr(String string_date_format, Calendar calender){
        SimpleDateFormat date_sdf = new SimpleDateFormat(string_date_format);
        Date dateTime = new Date(calender.getTime().getYear(), calender.getTime().getMonth(),
                calender.getTime().getDate(), calender.getTime().getHours(),
                calender.getTime().getMinutes(), calender.getTime().getSeconds());
        String dateTimeStr = date_sdf.format(dateTime);
        return dateTimeStr;
    }
}
