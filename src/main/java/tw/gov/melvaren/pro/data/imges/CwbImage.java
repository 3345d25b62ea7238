/*
 * Downloads sequences of weather images as Bitmaps by filling a time stamp or frame number into a
 * URL template and fetching each result with the inherited getSingleBitmapImage. getImgeInfo maps
 * a resource tag to a table of settings: URL template, date pattern, placeholder, frequency code
 * and display name. A caller can pass these settings to getBitmapList after parsing the frequency
 * string to an int. getBitmapList chooses a stepping routine by that code, and the time-based
 * routines move the caller's StartTime forward until it is no longer before EndTime, so the
 * Calendar passed in comes back changed. Downloads that return null are skipped, so a list can
 * hold fewer images than the number of time slots.
 */
package tw.gov.melvaren.pro.data.imges;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import tw.gov.melvaren.pro.R;
import tw.gov.melvaren.pro.data.BitmapModal;

/**
 * Holds only static helpers and no fields besides the log tag; every download goes through
 * getSingleBitmapImage, which is inherited from BitmapModal.
 */
public class CwbImage extends BitmapModal {
    private static final String TAG = "CwbImage";
    /**
     * 依據傳入資料回傳目標Bitmap清單
     */
    public static List<Bitmap> getBitmapList(String Url,String Format,String TagStr,Calendar StartTime,Calendar EndTime,int Frequency){
        // The list starts empty, so a Frequency that no case matches returns an empty list, never
        // null.
        List<Bitmap> list=new ArrayList<>();
        // Codes 6, 10, 20, 30 and 60 are the minutes between time-stamped frames. Code 100 selects
        // the compact month/day/hour naming. Code 200 fetches one fixed URL, and 300 fetches a
        // numbered frame series; both ignore Format and the times.
        switch (Frequency){
            case 6:
                list= get6MinFrequencyImg(Url,Format,TagStr,StartTime,EndTime);
                break;
            case 10:
                list=getTenMinFrequencyImg(Url,Format,TagStr,StartTime,EndTime);
                break;
            case 20:
                list=getTwentyMinFrequencyImg(Url,Format,TagStr,StartTime,EndTime);
                break;
            case 30:
                list=getThirtyMinFrequencyImg(Url,Format,TagStr,StartTime,EndTime);
                break;
            case 60:
                list=getOneHourFrequencyImg(Url,Format,TagStr,StartTime,EndTime);
                break;
            case 100:
                list=getCwbDay1Img(Url,Format,TagStr,StartTime,EndTime);
                break;
            case 200:
                list=getSingleImg(Url);
                break;
            case 300:
                list=getQpesumsImg(Url,TagStr);
                break;
        }
        return list;
    }
    /**
     * Floors each minute to a multiple of 6 by integer division and then steps 6 minutes. A start
     * of 14:17 requests 14:12, then 14:23 requests 14:18, then 14:29 requests 14:24.
     */
    private static List<Bitmap> get6MinFrequencyImg(String Url,String Format,String TagStr,Calendar StartTime,Calendar EndTime){
        // Formats in the device's default time zone and locale, which is the same zone the
        // deprecated Date constructor below uses.
        DateFormat df = new SimpleDateFormat(Format);
        Date date=new Date();
        List<String> imgList=new ArrayList<>();
        List<Bitmap> bitmapList=new ArrayList<>();
        // If StartTime is already equal to or after EndTime, the loop never runs and an empty list
        // is returned.
        while (StartTime.before(EndTime)){
            // The try sits inside the loop, so a failed download or a bad URL drops only that
            // slot, and the 6-minute step at the bottom still runs.
            try {
                Bitmap bitmap=null;
                String Imgurl="";
                int min=StartTime.getTime().getMinutes()/6*6;
                // Rebuilds a Date from the deprecated getters (years since 1900, zero-based
                // month), which drops seconds and replaces only the minute. replaceAll treats
                // TagStr as a regular expression, so characters with regex meaning are not matched
                // literally.
                Imgurl=Url.replaceAll(TagStr,df.format(new Date(StartTime.getTime().getYear(),StartTime.getTime().getMonth(),StartTime.getTime().getDate(),StartTime.getTime().getHours(),min)));
                bitmap=getSingleBitmapImage(Imgurl);
                if(bitmap!=null) {
                    imgList.add(Imgurl);
                    bitmapList.add(bitmap);
                    Log.i(TAG,"Get Imgurl="+Imgurl);
                }else{
                    Log.i(TAG,"Not Get Imgurl="+Imgurl);
                }
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
            // Advancing the caller's Calendar is what ends the loop, and afterwards the caller
            // sees StartTime at or past EndTime.
            StartTime.add(Calendar.MINUTE,6);
        }
        Log.i(TAG,"Image list size="+bitmapList.size());
        return bitmapList;
    }
    /**
     * Ignores times and requests six frames, replacing the placeholder with "06" down to "01", so
     * the list runs from frame 06 to frame 01. It uses literal replace, so a tag with braces such
     * as "{number}" is matched as plain text.
     */
    private static List<Bitmap> getQpesumsImg(String Url,String TagStr){
        List<Bitmap> bitmaps=new ArrayList<>();
        int count=6;
        while (count>0){
            try{
                Bitmap bitmap=getSingleBitmapImage(Url.replace(TagStr,"0"+String.valueOf(count)));
                // A null frame is skipped, but the countdown still continues to the next number.
                if(bitmap!=null)
                    bitmaps.add(bitmap);
            }catch (Exception e){
                Log.e(TAG,"抓取圖片錯誤,count="+String.valueOf(count)+e.toString());
                // The first exception ends the loop, which keeps frames already fetched and skips
                // the lower numbers.
                break;
            }
            count--;
        }
        return bitmaps;
    }
    /**
     * 取得10分差圖片
     * @param TagStr 要自動增減的字串Tag
     */
    private static List<Bitmap> getTenMinFrequencyImg(String Url,String Format,String TagStr,Calendar StartTime,Calendar EndTime){
        DateFormat df = new SimpleDateFormat(Format);
        Date date=new Date();
        List<Bitmap> bitmaps=new ArrayList<>();
        // Unlike the 6-minute routine, the try wraps the whole loop, so the first exception stops
        // fetching and returns only the frames gathered before it.
        try {
            while (StartTime.before(EndTime)){
                Bitmap bitmap=null;
                bitmap=getSingleBitmapImage(Url.replaceAll(TagStr,df.format(new Date(StartTime.getTime().getYear(),StartTime.getTime().getMonth(),
                        StartTime.getTime().getDate(),StartTime.getTime().getHours(),StartTime.getTime().getMinutes()-StartTime.getTime().getMinutes()%10))));
                if(bitmap!=null)
                    bitmaps.add(bitmap);
                // Stepping by exactly the flooring width means each pass lands in the next
                // 10-minute slot, with no slot repeated or skipped.
                StartTime.add(Calendar.MINUTE,10);
            }
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
        return bitmaps;
    }
    /**
     * 取得20分差圖片
     * @param TagStr 要自動增減的字串Tag
     */
    @SuppressLint("SimpleDateFormat")
    private static List<Bitmap> getTwentyMinFrequencyImg(String Url,String Format,String TagStr,Calendar StartTime,Calendar EndTime){
        DateFormat df = new SimpleDateFormat(Format);
        Date date=new Date();
        List<Bitmap> bitmaps=new ArrayList<>();
        // Declared outside the loop, but each pass overwrites it, because a minute of 0 to 59
        // always falls into one of the two branches.
        Bitmap bitmap=null;
        try {
            // The image minute is the StartTime minute floored to a multiple of 20, so with a
            // 20-minute step 14:00, 14:20 and 14:40 each request their own image.
            while (StartTime.before(EndTime)){
                if(StartTime.getTime().getMinutes()>=0&&StartTime.getTime().getMinutes()<30){
                    bitmap=getSingleBitmapImage(Url.replaceAll(TagStr,df.format(new Date(StartTime.getTime().getYear(),StartTime.getTime().getMonth(),
                            StartTime.getTime().getDate(),StartTime.getTime().getHours(),StartTime.getTime().getMinutes()-StartTime.getTime().getMinutes()%20))));
                } else if(StartTime.getTime().getMinutes()>=30&&StartTime.getTime().getMinutes()<60){
                    bitmap=getSingleBitmapImage(Url.replaceAll(TagStr,df.format(new Date(StartTime.getTime().getYear(),StartTime.getTime().getMonth(),
                            StartTime.getTime().getDate(),StartTime.getTime().getHours(),StartTime.getTime().getMinutes()-StartTime.getTime().getMinutes()%20))));
                }
                if(bitmap!=null){
                    bitmaps.add(bitmap);
                }
                StartTime.add(Calendar.MINUTE,20);
            }
        }catch (Exception e){
            // Any exception, from formatting or downloading, ends the whole walk, and the images
            // already collected are still returned.
            Log.e(TAG,e.toString());
        }
        return bitmaps;
    }
    /**
     * 取得Cwb的30分差圖片
     * @param TagStr 要自動增減的字串Tag
     */
    @SuppressLint("SimpleDateFormat")
    private static List<Bitmap> getThirtyMinFrequencyImg(String Url,String Format,String TagStr,Calendar StartTime,Calendar EndTime){
        DateFormat df = new SimpleDateFormat(Format);
        Date date=new Date();
        List<Bitmap> bitmaps=new ArrayList<>();
        Bitmap bitmap=null;
        try {
            while (StartTime.before(EndTime)){
                if(StartTime.getTime().getMinutes()>=0&&StartTime.getTime().getMinutes()<30){
                    bitmap=getSingleBitmapImage(Url.replaceAll(TagStr,df.format(new Date(StartTime.getTime().getYear(),StartTime.getTime().getMonth(),
                            StartTime.getTime().getDate(),StartTime.getTime().getHours(),0))));
                } else if(StartTime.getTime().getMinutes()>=30&&StartTime.getTime().getMinutes()<60){
                    bitmap=getSingleBitmapImage(Url.replaceAll(TagStr,df.format(new Date(StartTime.getTime().getYear(),StartTime.getTime().getMonth(),
                            StartTime.getTime().getDate(),StartTime.getTime().getHours(),30))));
                }
                if(bitmap!=null){
                    bitmaps.add(bitmap);
                }
                // A 30-minute step from a time between the half hours keeps alternating between
                // the two branches, so no half-hour slot is skipped.
                StartTime.add(Calendar.MINUTE,30);
            }
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
        return bitmaps;
    }
    /**
     * 取得一小時的圖片
     * @param TagStr 要自動增減的字串Tag
     */
    @SuppressLint("SimpleDateFormat")
    private static List<Bitmap> getOneHourFrequencyImg(String Url, String Format, String TagStr, Calendar StartTime, Calendar EndTime){
        DateFormat df = new SimpleDateFormat(Format);
        Date date=new Date();
        List<Bitmap> bitmaps=new ArrayList<>();
        try {
            while (StartTime.before(EndTime)){
                Bitmap bitmap=null;
                bitmap=getSingleBitmapImage(Url.replaceAll(TagStr,df.format(new Date(StartTime.getTime().getYear(),
                        StartTime.getTime().getMonth(),StartTime.getTime().getDate(),StartTime.get(Calendar.HOUR_OF_DAY),0))));
                if(bitmap!=null)
                    bitmaps.add(bitmap);
                // Advancing by one hour keeps the minute unchanged, and only the hour feeds the
                // URL.
                StartTime.add(Calendar.HOUR_OF_DAY,1);
            }
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
        return bitmaps;
    }
    /**
     * 取得氣象局傳的1天圖片清單的圖片
     * @param TagStr 要自動增減的字串Tag
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    private static List<Bitmap> getCwbDay1Img(String Url, String Format, String TagStr, Calendar StartTime, Calendar EndTime){
        Date date=new Date();
        List<Bitmap> bitmaps=new ArrayList<>();
        // Pads day and hour to two digits, for example 5 becomes "05".
        NumberFormat nf = new DecimalFormat("00");
        try {
            Bitmap bitmap=null;
            while (StartTime.before(EndTime)){
                if(StartTime.getTime().getMinutes()>=0&&StartTime.getTime().getMinutes()<30){
                    date=new Date(StartTime.getTime().getYear(),StartTime.getTime().getMonth(),
                            StartTime.getTime().getDate(),StartTime.get(Calendar.HOUR_OF_DAY),0);
                    // Months 10 to 12 are written as one hex digit (a, b, c), so the month is
                    // always one character. The tenth month, day 5, at 14:10 gives "a" + "05" +
                    // "14" + "0" = "a05140", and the sixth month at the same day and time gives
                    // "605140".
                    bitmap=getSingleBitmapImage(Url.replaceAll(TagStr,date.getMonth()+1>=10?Integer.toHexString(date.getMonth()+1)+nf.format(date.getDate())+nf.format(date.getHours())+"0":
                            String.valueOf(date.getMonth()+1)+nf.format(date.getDate())+nf.format(date.getHours())+"0"));
                } else if(StartTime.getTime().getMinutes()>=30&&StartTime.getTime().getMinutes()<60){
                    date=new Date(StartTime.getTime().getYear(),StartTime.getTime().getMonth(),
                            StartTime.getTime().getDate(),StartTime.getTime().getHours(),30);
                    // The same layout ends in "3": the tenth month, day 5, at 14:40 gives
                    // "a05143".
                    bitmap=getSingleBitmapImage(Url.replaceAll(TagStr,date.getMonth()+1>=10?Integer.toHexString(date.getMonth()+1)+nf.format(date.getDate())+nf.format(date.getHours())+"3":
                            String.valueOf(date.getMonth()+1)+nf.format(date.getDate())+nf.format(date.getHours())+"3"));
                }
                if(bitmap!=null) {
                    bitmaps.add(bitmap);
                }
                // A 30-minute step alternates between the "0" and "3" branches, so each half-hour
                // frame is requested once.
                StartTime.add(Calendar.MINUTE,30);
            }
        }catch (Exception e ){
            Log.e(TAG,e.toString());
        }
        return bitmaps;
    }
    /**
     * 取得單一圖片
     */
    private static List<Bitmap> getSingleImg(String Url){
        List<Bitmap> bitmaps=new ArrayList<>();
        try {
            Bitmap bitmap=null;
            bitmap=getSingleBitmapImage(Url);
            if(bitmap!=null)
                bitmaps.add(bitmap);
        }catch (Exception e ){
            Log.e(TAG,e.toString());
        }
        return bitmaps;
    }
    /**
     * Compares the tag with string resources in order, and the first match wins. An unmatched tag
     * returns an empty table, so reading "frequency" from it gives null. A null tag throws from
     * tag.equals. Every value is a String, so the frequency must be parsed before it is passed to
     * getBitmapList.
     */
    public static Hashtable<String,String> getImgeInfo(Context context,String tag){
        Hashtable<String,String> info = new Hashtable<>();
        if (tag.equals(context.getResources().getString(R.string.GlobeInfraredCloudTag))){
            info.put("url", context.getResources().getString(R.string.GlobeInfraredCloudURL));
            // Its pattern letters are SimpleDateFormat fields. This dash-separated form produces a
            // single file-name stamp with no folder part.
            info.put("strFormat","yyyy-MM-dd-HH-mm");
            info.put("replaceTag","datetime");
            info.put("frequency","30");
            info.put("imgName",context.getResources().getString(R.string.GlobeInfraredCloudName));
        }else if (tag.equals(context.getResources().getString(R.string.TaiwanInfraredCloudTag))){
            info.put("url", context.getResources().getString(R.string.TaiwanInfraredCloudURL));
            // The unpadded "yyyy/M/d/" prefix becomes folder segments ahead of a padded stamp, so
            // the one replacement fills both a path and a file name.
            info.put("strFormat","yyyy/M/d/yyyy-MM-dd_HHmm");
            info.put("replaceTag","datetime");
            info.put("frequency","30");
            info.put("imgName",context.getResources().getString(R.string.TaiwanInfraredCloudName));
        }else if (tag.equals(context.getResources().getString(R.string.EastAsiaInfraredCloudTag))){
            info.put("url", context.getResources().getString(R.string.EastAsiaInfraredCloudURL));
            info.put("strFormat","yyyy/M/d/yyyy-MM-dd_HHmm");
            info.put("replaceTag","datetime");
            info.put("frequency","30");
            info.put("imgName",context.getResources().getString(R.string.EastAsiaInfraredCloudName));
        }else if (tag.equals(context.getResources().getString(R.string.TaiwanRadarEchoesTag))){
            info.put("url", context.getResources().getString(R.string.TaiwanRadarEchoesURL));
            info.put("strFormat","yyyy/M/d/yyyy-MM-dd_HHmm");
            info.put("replaceTag","datetime");
            // Code 6 sends radar entries to the 6-minute routine, which floors each minute to a
            // multiple of 6.
            info.put("frequency","6");
            info.put("imgName",context.getResources().getString(R.string.TaiwanRadarEchoesName));
        }else if (tag.equals(context.getResources().getString(R.string.NorthernTaiwanRadarEchoesTag))){
            info.put("url", context.getResources().getString(R.string.NorthernTaiwanRadarEchoesURL));
            info.put("strFormat","yyyy-MM-dd_HHmm");
            info.put("replaceTag","datetime");
            info.put("frequency","6");
            info.put("imgName",context.getResources().getString(R.string.NorthernTaiwanRadarEchoesName));
        }else if (tag.equals(context.getResources().getString(R.string.SouthTaiwanRadarEchoesTag))){
            info.put("url", context.getResources().getString(R.string.SouthTaiwanRadarEchoesURL));
            info.put("strFormat","yyyy-MM-dd_HHmm");
            info.put("replaceTag","datetime");
            info.put("frequency","6");
            info.put("imgName",context.getResources().getString(R.string.SouthTaiwanRadarEchoesName));
        }else if (tag.equals(context.getResources().getString(R.string.RainDay1Tag))){
            info.put("url", context.getResources().getString(R.string.RainDay1URL));
            info.put("strFormat","yyyy/M/d/yyyy-MM-dd_HHmm");
            info.put("replaceTag","datetime");
            // Code 10 selects the 10-minute routine, which stops at its first exception instead of
            // skipping the failed slot.
            info.put("frequency","10");
            info.put("imgName",context.getResources().getString(R.string.RainDay1Name));
        }else if (tag.equals(context.getResources().getString(R.string.RainDay2Tag))){
            info.put("url", context.getResources().getString(R.string.RainDay2URL));
            info.put("strFormat","yyyy/M/d/yyyy-MM-dd_HHmm");
            info.put("replaceTag","datetime");
            // Code 60 selects the hourly routine, so only the hour of this pattern varies and
            // minutes format as 00.
            info.put("frequency","60");
            info.put("imgName",context.getResources().getString(R.string.RainDay2Name));
        }else if (tag.equals(context.getResources().getString(R.string.RainDay3Tag))){
            info.put("url", context.getResources().getString(R.string.RainDay3URL));
            info.put("strFormat","yyyy/M/d/yyyy-MM-dd_HHmm");
            info.put("replaceTag","datetime");
            info.put("frequency","60");
            info.put("imgName",context.getResources().getString(R.string.RainDay3Name));
        }else if (tag.equals(context.getResources().getString(R.string.RainHr12_1Tag))){
            info.put("url", context.getResources().getString(R.string.RainHr12_1URL));
            // Entries with code 200 leave strFormat and replaceTag empty, because getSingleImg
            // reads only the URL.
            info.put("strFormat","");
            info.put("replaceTag","");
            info.put("frequency","200");
            info.put("imgName",context.getResources().getString(R.string.RainHr12_1Name));
        }else if (tag.equals(context.getResources().getString(R.string.RainHr12_2Tag))) {
            info.put("url", context.getResources().getString(R.string.RainHr12_2URL));
            info.put("strFormat", "");
            info.put("replaceTag", "");
            info.put("frequency", "200");
            info.put("imgName", context.getResources().getString(R.string.RainHr12_2Name));
        }else if (tag.equals(context.getResources().getString(R.string.RainHr6_1Tag))){
            info.put("url", context.getResources().getString(R.string.RainHr6_1URL));
            info.put("strFormat","");
            info.put("replaceTag","");
            info.put("frequency","200");
            info.put("imgName",context.getResources().getString(R.string.RainHr6_1Name));
        }else if (tag.equals(context.getResources().getString(R.string.RainHr6_2Tag))){
            info.put("url", context.getResources().getString(R.string.RainHr6_2URL));
            info.put("strFormat","");
            info.put("replaceTag","");
            info.put("frequency","200");
            info.put("imgName",context.getResources().getString(R.string.RainHr6_2Name));
        }else if (tag.equals(context.getResources().getString(R.string.RainHr6_3Tag))){
            info.put("url", context.getResources().getString(R.string.RainHr6_3URL));
            info.put("strFormat","");
            info.put("replaceTag","");
            info.put("frequency","200");
            info.put("imgName",context.getResources().getString(R.string.RainHr6_3Name));
        }else if (tag.equals(context.getResources().getString(R.string.RainHr6_4Tag))){
            info.put("url", context.getResources().getString(R.string.RainHr6_4URL));
            info.put("strFormat","");
            info.put("replaceTag","");
            info.put("frequency","200");
            info.put("imgName",context.getResources().getString(R.string.RainHr6_4Name));
        }else if (tag.equals(context.getResources().getString(R.string.QpesumsActivityName))){
            info.put("url", context.getResources().getString(R.string.QpesumsUrl));
            info.put("strFormat","");
            // getQpesumsImg replaces this placeholder literally with "06" through "01". It never
            // reads strFormat, so that value stays empty.
            info.put("replaceTag","{number}");
            info.put("frequency","300");
            info.put("imgName",context.getResources().getString(R.string.QpesumsActivityName));
        }else if (tag.equals(context.getResources().getString(R.string.TrackMapActivityName))){
            info.put("url", context.getResources().getString(R.string.TrackMapURL));
            info.put("strFormat","");
            info.put("replaceTag","");
            info.put("frequency","200");
            info.put("imgName",context.getResources().getString(R.string.TrackMapActivityName));
        }else if (tag.equals(context.getResources().getString(R.string.NoRainAlertActivityName))){
            info.put("url", context.getResources().getString(R.string.NoRainAlertURL));
            info.put("strFormat","");
            info.put("replaceTag","");
            info.put("frequency","200");
            info.put("imgName",context.getResources().getString(R.string.NoRainAlertActivityName));
        }
        // Returned with only the five keys set above, or with none when no tag matched.
        return info;
    }
}
