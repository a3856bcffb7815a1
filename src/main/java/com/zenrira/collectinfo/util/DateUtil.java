/*
 * Converts between epoch milliseconds, Date objects and date strings in many fixed patterns. It
 * also formats elapsed durations as clock text and renders relative times for display. Most
 * methods build a new SimpleDateFormat on each call in the device's default time zone and locale;
 * getUTC sets UTC on its output formatter, and getDate reuses the shared static formatter. Most
 * parsing methods catch a parse failure, print it and return null. convertRecordTime,
 * getDisplayDateTime and getPostDateTime only rewrite text and never parse it.
 */
package com.zenrira.collectinfo.util;

import android.annotation.SuppressLint;

import com.tgcity.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    /**
     * Shared by getDate; parses only the date part, yyyy-MM-dd.
     */
    @SuppressLint("SimpleDateFormat")
    public static final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Splits the elapsed time into hours, minutes and seconds, each zero-padded to two digits.
     * Example: 3,725,000 ms is 3725 s, giving h=1, m=2, s=5 and "01:02:05". Hours are not wrapped
     * at 24, so 90,000,000 ms gives "25:00:00".
     */
    public static String getHMSTime(long millis) {
        long second = millis / 1000;
        long h = second / 3600;
        long m = (second % 3600) / 60;
        long s = (second % 3600) % 60;

        // Each ternary yields either a String or a boxed long, and string concatenation joins them
        // into one string.
        return (h < 10 ? "0" + h : h) + (m < 10 ? ":0" + m : ":" + m) + (s < 10 ? ":0" + s : ":" + s);
    }

    /**
     * Uses the same dotted pattern that getLongTimeWithYMDHM parses, so the two round-trip at
     * minute precision.
     */
    public static String getFullTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return sdf.format(new Date(millis));
    }

    public static String getYearMonthTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM");
        return sdf.format(new Date(millis));
    }

    public static String getMDTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        return sdf.format(new Date(millis));
    }

    public static String getMDTimeWithLine(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(new Date(millis));
    }


    public static String getMDHMTimeWithLine(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        return sdf.format(new Date(millis));
    }

    public static String getFullTimeWithSecond(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(millis));
    }

    /**
     * Expects the dotted "yyyy.MM.dd HH:mm" pattern that getFullTime produces, read in the default
     * time zone.
     */
    public static long getLongTimeWithYMDHM(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date d = null;
        try {
            d = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

    /**
     * Same as above but for the date only; the result is midnight local time of that day.
     */
    public static long getLongTimeWithYMD(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        Date d = null;
        try {
            d = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

    public static String getHMTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(millis));
    }

    /**
     * Takes milliseconds in an int and returns minutes:seconds. Example: 125,000 ms is 125 s,
     * giving "02:05". Minutes are not capped, so 3,600,000 ms gives "60:00".
     */
    public static String getHMTimeLength(int time) {
        time = time / 1000;
        int minute = time / 60;
        int second = time % 60;
        String minuteText = "";
        String secondText = "";
        if (minute < 10) {
            minuteText = "0" + minute;
        } else {
            minuteText = "" + minute;
        }
        if (second < 10) {
            secondText = "0" + second;
        } else {
            secondText = "" + second;
        }
        return minuteText + ":" + secondText;
    }

    /**
     * E adds the day-of-week name in the default locale.
     */
    public static String getMDETime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 E");
        return sdf.format(new Date(millis));
    }

    public static String getYMDETime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 E");
        return sdf.format(new Date(millis));
    }

    public static String getYMDTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(new Date(millis));
    }

    public static String getYMDTimeWithLine(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(millis));
    }

    public static String getYMDTimeWithDot(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(new Date(millis));
    }

    /**
     * 将record_time的格式yyyy.MM.dd hh:mm转为yyyy-MM-dd hh:mm:ss
     *
     * @param record_time record_time的格式为yyyy.MM.dd hh:mm
     * @return yyyy-MM-dd hh:mm:ss
     */
    public static String convertRecordTime(String record_time) {
        // The dot is escaped because replaceAll takes a regex and a bare "." would replace every
        // character. All dots become dashes, and ":00" adds the seconds field.
        return record_time.replaceAll("\\.", "-") + ":00";
    }

    /**
     * The ten-digit MMddHHmmss value is at most 1231235959, below Integer.MAX_VALUE (2147483647),
     * so parseInt cannot overflow. Months 01 to 09 lose the leading zero and give nine digits.
     */
    public static int getTimeId(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        return Integer.parseInt(sdf.format(new Date(millis)));
    }

    /**
     * A different year shows yyyy-MM-dd, and the same year but another day shows MM-dd. On the
     * same day, a differing hour gives the hour difference, then a differing minute gives the
     * minute difference (at least 1), else "1分钟内". Only the hour fields are compared, so 09:58
     * seen at 10:05 shows "1小时前".
     */
    public static String getArticleDisplayTime(long time) {
        Calendar now = Calendar.getInstance();
        int nowY = now.get(Calendar.YEAR);
        int nowM = now.get(Calendar.MONTH);
        int nowD = now.get(Calendar.DAY_OF_MONTH);
        int nowH = now.get(Calendar.HOUR_OF_DAY);
        int nowMin = now.get(Calendar.MINUTE);
        Calendar thatDay = Calendar.getInstance();
        thatDay.setTime(new Date(time));
        int thatDayY = thatDay.get(Calendar.YEAR);
        int thatDayM = thatDay.get(Calendar.MONTH);
        int thatDayD = thatDay.get(Calendar.DAY_OF_MONTH);
        int thatDayH = thatDay.get(Calendar.HOUR_OF_DAY);
        int thatDayMin = thatDay.get(Calendar.MINUTE);
        if (thatDayY != nowY) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(thatDay.getTime());
        } else {
            if (thatDayM == nowM && thatDayD == nowD) {
                if (thatDayH != nowH)
                    return String.format("%s小时前", nowH - thatDayH);
                else if (thatDayMin != nowMin)
                    return String.format("%s分钟前", nowMin - thatDayMin > 0 ? nowMin - thatDayMin : 1);
                return "1分钟内";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                return sdf.format(thatDay.getTime());
            }
        }
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1; the result is {year, month 1-12, day of month}.
     */
    public static int[] getYMD(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        return new int[]{year, month, day};
    }

    /**
     * Same layout as getYMD with two more entries: hour of day 0-23 and minute.
     */
    public static int[] getYMDHM(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        return new int[]{year, month, day, hour, min};
    }

    public static Date getDate(String time) {
        try {
            // DateFormat.parse(String) may stop before the end of the text, so "yyyy-MM-dd HH:mm"
            // input also parses, keeping only the date.
            return formatter.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 由时间字符串(yyyy-MM-dd HH:mm)转换成UTC格式时间
     */
    public static String getUTC(String data) {
        // Adds the seconds field, so the input must be exactly "yyyy-MM-dd HH:mm". The text is
        // read in the default zone and written shifted to UTC with ".000Z". Example: in a UTC+8
        // zone, a local 08:00 becomes T00:00:00.000Z.
        data += ":00";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = sdf.parse(data);
            return utcFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Reads the "yyyy-MM-dd'T'HH:mm:ss" form with no zone, and extra trailing text such as
     * fractions is ignored. Only the date is kept in the year-month-day output.
     */
    public static String fromTtoOtherDateFormat(String sourceDate) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date retDate = sdf1.parse(sourceDate);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
            return sdf2.format(retDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * The input carries no time, so the output always ends in T00:00:00.
     */
    public static String fromOtherToTDateFormat(String sourceDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            Date date = sdf.parse(sourceDate);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            return sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empty input gives "", and text without a 'T' comes back unchanged. Anything else is parsed
     * as "yyyy-MM-dd'T'HH:mm:ss" and rewritten with the caller's pattern, or null if parsing
     * fails.
     */
    public static String fromTtoOtherDateFormat(String sourceDate, String formatPatter) {
        if (StringUtils.isEmpty(sourceDate))
            return "";
        if (!sourceDate.contains("T"))
            return sourceDate;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date retDate = sdf1.parse(sourceDate);
            SimpleDateFormat sdf2 = new SimpleDateFormat(formatPatter);
            return sdf2.format(retDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * formatPatter describes the input here; the output is always the T-separated form.
     */
    public static String fromOtherToTDateFormat(String sourceDate, String formatPatter) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatPatter);
        try {
            Date date = sdf.parse(sourceDate);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            return sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把服务器端返回的时间格式转为用户友好时间格式
     *
     * @param dateTime 服务器端返回的时间，格式 2018-08-31T12:00
     * @return 格式 2018-08-31 12:00
     */
    public static String getDisplayDateTime(String dateTime) {
        String displayTime = dateTime;
        if (displayTime != null && displayTime.contains("T")) {
            displayTime = displayTime.replace('T', ' ');
            // Keeps the first 16 characters, "yyyy-MM-dd HH:mm", and drops any seconds. Text
            // containing 'T' must therefore be at least 16 characters long.
            displayTime = displayTime.substring(0, 16);
        }
        return displayTime;
    }

    /**
     * 格式转换，把用户输出的时间改成服务器能处理的格式
     *
     * @param dateTime 格式 2018-08-31 12:00
     * @return 服务器能处理的时间，格式 2018-08-31T12:00
     */
    public static String getPostDateTime(String dateTime) {
        String postTime = dateTime;
        if (postTime != null && postTime.contains(" ")) {
            // Only the first space is replaced, which inverts getDisplayDateTime for text without
            // seconds.
            postTime = postTime.replaceFirst(" ", "T");
        }
        return postTime;
    }
}
