/*
 * Converts between Date values, epoch milliseconds and fixed text patterns, builds time-stamped
 * file names, produces UTC and "GMT±hh:mm" strings, and reads a time-zone list from an XML
 * resource. Each parse method falls back to the current date instead of failing, so callers never
 * receive null. getZones turns each time-zone element into a map, and getTimeZoneList turns those
 * maps into "offset,label" strings.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.format.DateFormat;

import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.GlobalConfiguration;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class DateTimeUtil {
    private static final String TAG = "DateTimeUtil";

    /**
     * Element name that getZones matches; elements with any other name are skipped.
     */
    private static final String KEY_TIMEZONE = "timezone";
    /**
     * Used both as the map key for a zone's offset attribute and as the zone ID passed to
     * TimeZone.getTimeZone in getUTCTime2.
     */
    public static final String KEY_GMT = "gmt";
    private static final String KEY_ID = "id";
    /**
     * Map key under which getZones stores an element's text content; getTimeZoneList reads it only
     * when GlobalConfiguration.sIsCN is set.
     */
    private static final String KEY_DISPLAYNAME = "mAdapter";

    /**
     * Parses a "yyyy-MM" string; returns the current date if parsing fails.
     */
    public static Date getDateByYYYYMM(String dateTime) {
        Date date = null;
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        try {
            // Null input throws NullPointerException and unparseable text throws ParseException;
            // the catch turns both into the current date.
            date = dateFormat.parse(dateTime);
        } catch (Exception e) {
            HikLog.errorLog(TAG, "getDateByYYYYMM error with " + e.getMessage());
            // This fallback means callers cannot tell a bad string from "now".
            date = new Date();
        }
        return date;
    }

    /**
     * Parses a "yyyy-MM-dd" string; returns the current date if parsing fails.
     */
    public static Date getDateByYYYYMMDD(String dateTime) {
        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            date = dateFormat.parse(dateTime);
        } catch (Exception e) {
            HikLog.errorLog(TAG, "getDateByYYYYMMDD error with " + e.getMessage());
            date = new Date();
        }
        return date;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string; returns the current date if parsing fails.
     */
    public static Date getDateByYYYYMMDDHHMMSS(String dateTime) {
        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            date = dateFormat.parse(dateTime);
        } catch (Exception e) {
            HikLog.errorLog(TAG, "getDateByYYYYMMDDHHMMSS error with " + e.getMessage());
            date = new Date();
        }
        return date;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string into epoch milliseconds.
     */
    public static long getTimeByYYYYMMDDHHMMSS(String dateTime) {
        // Inherits the fallback, so unparseable input returns the current time in milliseconds
        // rather than an error value.
        return getDateByYYYYMMDDHHMMSS(dateTime).getTime();
    }

    public static String getYYYYMMByDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String getYYYYMMDDByDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String getYYYYMMDDHHMMSSByDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String getYYYYMMDDHHMMSSByTime(long time) {
        return getYYYYMMDDHHMMSSByDate(new Date(time));
    }

    public static String getNowTime() {
        // Uses Android's DateFormat with a Calendar for the current moment in the default zone.
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance(Locale.getDefault())).toString();
    }

    public static String getToday() {
        return DateFormat.format("yyyy-MM-dd", Calendar.getInstance(Locale.getDefault())).toString();
    }

    /**
     * Builds a file name from a prefix, the formatted date, the current time in millis and a postfix.
     */
    public static String getDateTimeFileName(String perfix, Date templetDate, String postfix) {
        // The millisecond pattern only reflects templetDate; the currentTimeMillis appended below
        // separates names built from the same date at different moments.
        SimpleDateFormat format = new SimpleDateFormat ("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        StringBuilder tobeCalculate = new StringBuilder();
        tobeCalculate.append(perfix).append(format.format(templetDate)).append("_")
                .append(String.valueOf(System.currentTimeMillis())).append(postfix);
        return tobeCalculate.toString();
    }

    public static String getUTCTime() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        // Subtracting the zone and daylight offsets shifts the local wall clock to UTC before
        // formatting: at UTC+8, a local 10:00:00 becomes 02:00:00.
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
    }
    
    public static String getUTCTime2() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // TimeZone.getTimeZone falls back to GMT for any ID it does not recognize, so the output
        // is GMT wall-clock time either way.
        sdf.setTimeZone(TimeZone.getTimeZone(KEY_GMT));  
        return sdf.format(new Date());
    }

    public static ArrayList<String> getTimeZoneList (Context ctx ){
        List<HashMap<String, Object>> list = getZones(ctx);
        ArrayList<String> resultList = new ArrayList<>();
        for(int i = 0; i < list.size(); i++) {
            // Each entry becomes "gmt,label". The label is the element text in the CN
            // configuration and the zone id otherwise; the order follows getZones.
            if(GlobalConfiguration.sIsCN) {
                resultList.add(list.get(i).get(KEY_GMT) + "," + list.get(i).get(KEY_DISPLAYNAME));
            } else {
                resultList.add(list.get(i).get(KEY_GMT) + "," + list.get(i).get(KEY_ID));
            }
        }
        return resultList;
    }

    public static List<HashMap<String, Object>> getZones(Context context) {
        final List<HashMap<String, Object>> myData = new ArrayList<>();
        
        XmlResourceParser xrp = null;
        try {
            xrp = context.getResources().getXml(R.xml.timezones);
            // Skips to the root element's start tag; the next call then moves inside it.
            while (xrp.next() != XmlResourceParser.START_TAG) {
                continue;
            }
            xrp.next();
            // The loop stops once the current event is an end tag, which after the last child is
            // the root's closing tag.
            while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                while (xrp.getEventType() != XmlResourceParser.START_TAG) {
                    // Reaching the end of the document while searching for a start tag returns
                    // whatever has been collected so far.
                    if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                        xrp.close();
                        return myData;
                    }
                    xrp.next();
                }
                if (xrp.getName().equals(KEY_TIMEZONE)) {
                    // Attributes are read by position: the first is taken as the id and the second
                    // as the offset, so the XML must keep that order.
                    String id = xrp.getAttributeValue(0);
                    String gmt = xrp.getAttributeValue(1);
                    // nextText leaves the parser on this element's end tag, so the following loop
                    // does not move.
                    String displayName = xrp.nextText();
                    
                    HashMap<String, Object> map = new HashMap<>();
                    map.put(KEY_ID, id);
                    map.put(KEY_DISPLAYNAME, displayName);
                    map.put(KEY_GMT, gmt);
                    myData.add(map);
                }
                // For elements not named "timezone", this skips forward to the next end tag;
                // next() then steps past it.
                while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                    xrp.next();
                }
                xrp.next();
            }
        } catch (XmlPullParserException xppe) {
            // On a parse or read error the partial list is still returned after the finally block
            // closes the parser.
            HikLog.errorLog(TAG,"Ill-formatted timezones.xml file");
        } catch (IOException ioe) {
            HikLog.errorLog(TAG,"Unable to read timezones.xml file");
        } finally {
            if (xrp != null) {
                xrp.close();
            }
        }
        return myData;
    }

    /**
     * Returns the default time zone as "GMT+hh:mm"; with the flag set, the current offset
     * including daylight saving is used, otherwise the raw offset.
     */
    public static  String getTimeZone(boolean hideTimezoneName) {
        TimeZone timeZone = TimeZone.getDefault();
        // offset in minutes
        int timeZoneForRomMins;

        if (hideTimezoneName) {
            // getOffset includes daylight saving in effect now, while getRawOffset omits it; both
            // are milliseconds, divided into minutes.
            timeZoneForRomMins = timeZone.getOffset(System.currentTimeMillis()) / 60000;
        } else {
            timeZoneForRomMins = timeZone.getRawOffset() / 60000;
        }
        
        // +-
        char signal = '+';
        if (timeZoneForRomMins < 0) {
            signal = '-';
            // Works with the absolute value so that the division and remainder below stay
            // non-negative; for example, -480 minutes gives the sign '-' and 480.
            timeZoneForRomMins = (-timeZoneForRomMins);
        }

        StringBuilder sb = new StringBuilder(9);
        sb.append("GMT");
        sb.append(signal);

        // hours, zero-padded to two digits
        String hour = Integer.toString(timeZoneForRomMins / 60);
        // Left-pads hours to two digits: 480 / 60 = 8 becomes "08", giving "GMT-08:".
        int n = 2 - hour.length();
        for (int i = 0; i < n; i++) {
            sb.append('0');
        }
        sb.append(hour);
        sb.append(':');

        // minutes, padded after the value
        String min = Integer.toString(timeZoneForRomMins % 60);
        // With 480 minutes the remainder is 0, giving "0" and then one padding '0', so the result
        // is "GMT-08:00"; 330 minutes gives "GMT+05:30".
        sb.append(min);
        n = 2 - min.length();

        for (int i = 0; i < n; i++) {
            sb.append('0');
        }
        return sb.toString();
    }
}
