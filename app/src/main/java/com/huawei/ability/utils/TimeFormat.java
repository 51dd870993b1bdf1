package com.huawei.ability.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p/>
 * TimeFormat
 * </p>
 */
public final class TimeFormat {
    /**
     * Static helpers only; no instances.
     */
    private TimeFormat() {
    }

    /**
     * regular time format
     */
    public static final int TIME_REGULAR = 0;

    /**
     * accurate time format
     */
    public static final int TIME_ACCURATE = 1;

    /**
     * <p/>
     * To get the time by the style which is appointed, and it's zone is
     * default.
     * </p>
     *
     * @param style style
     * @return time
     */
    public static String nowTime(int style) {
        String result = "";
        Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        int sec = mCalendar.get(Calendar.SECOND);
        StringBuffer data = new StringBuffer();
        if (style == TIME_REGULAR) {
            zeroFill(data, hour, 2);
            data.append(':');
            zeroFill(data, minute, 2);
            data.append(':');
            zeroFill(data, sec, 2);

        } else {
            int year = mCalendar.get(Calendar.YEAR);
            int month = mCalendar.get(Calendar.MONTH);
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            int milisec = mCalendar.get(Calendar.MILLISECOND);
            data.append(year);
            data.append('-');
            // Calendar.MONTH counts from 0, so 1 is added before padding.
            zeroFill(data, month + 1, 2);
            data.append('-');
            zeroFill(data, day, 2);
            data.append(' ');
            zeroFill(data, hour, 2);
            data.append(':');
            zeroFill(data, minute, 2);
            data.append(':');
            zeroFill(data, sec, 2);
            data.append('.');
            zeroFill(data, milisec, 3);
        }
        result = data.toString();
        return result;
    }

    /**
     * <p/>
     * To get the current time in the default zone. The string is
     * consist of year, month, day, hour, minute ,second, and millisecond when style is 1.
     * </p>
     *
     * @param style style
     * @return time
     */
    public static String getNowtime2(int style) {
        String result = "";
        //Now date
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        now.setTime(new Date());
        StringBuffer data = new StringBuffer("");
        //year
        data.append(now.get(Calendar.YEAR));
        //month
        zeroFill(data, parseMonth(convertMonth(now.get(Calendar.MONTH))) + 1, 2);
        //day
        zeroFill(data, now.get(Calendar.DATE), 2);
        //hour
        zeroFill(data, now.get(Calendar.HOUR_OF_DAY), 2);
        //minite
        zeroFill(data, now.get(Calendar.MINUTE), 2);
        //second
        zeroFill(data, now.get(Calendar.SECOND), 2);
        //Millisecond
        if (style == 1) {
            zeroFill(data, now.get(Calendar.MILLISECOND), 3);
        }

        result = data.toString();
        return result;
    }

    /**
     * <p/>
     * Parse month to number type.
     * </p>
     *
     * @param month month
     * @return number type month.
     */
    private static int parseMonth(String month) {
        int intMonth = 0;
        if ("Jan".equals(month)) {
            intMonth = 0;
        } else if ("Feb".equals(month)) {
            intMonth = 1;
        } else if ("Mar".equals(month)) {
            intMonth = 2;
        } else if ("Apr".equals(month)) {
            intMonth = 3;
        } else if ("May".equals(month)) {
            intMonth = 4;
        } else if ("Jun".equals(month)) {
            intMonth = 5;
        } else if ("Jul".equals(month)) {
            intMonth = 6;
        } else if ("Aug".equals(month)) {
            intMonth = 7;
        } else if ("Sep".equals(month)) {
            intMonth = 8;
        } else if ("Oct".equals(month)) {
            intMonth = 9;
        } else if ("Nov".equals(month)) {
            intMonth = 10;
        } else if ("Dec".equals(month)) {
            intMonth = 11;
        }
        return intMonth;
    }

    /**
     * Left-pads with zeros only for widths 2 and 3; any other width appends nothing at all. For
     * example, 7 at width 3 gives "007" and 45 gives "045". A number already wider than the width
     * is appended in full.
     */
    private static void zeroFill(StringBuffer sb, int number, int fillLen) {
        if (fillLen == 2) {
            if (number < 10) {
                sb.append('0');
            }
            sb.append(number);
        } else if (fillLen == 3) {
            if (number < 10) {
                sb.append("00");
            } else if (number < 100) {
                sb.append('0');
            }
            sb.append(number);
        }
    }

    /**
     * <p/>
     * To get the time about months.
     * </p>
     *
     * @param month month
     * @return time
     */
    private static String convertMonth(int month) {
        String result;
        switch (month) {
            case 0:
                result = "Jan";
                break;
            case 1:
                result = "Feb";
                break;
            case 2:
                result = "Mar";
                break;
            case 3:
                result = "Apr";
                break;
            case 4:
                result = "May";
                break;
            case 5:
                result = "Jun";
                break;
            case 6:
                result = "Jul";
                break;
            case 7:
                result = "Aug";
                break;
            case 8:
                result = "Sep";
                break;
            case 9:
                result = "Oct";
                break;
            case 10:
                result = "Nov";
                break;
            case 11:
                result = "Dec";
                break;
            default:
                result = "Jan";
                break;
        }
        return result;
    }

    /**
     * <p/>
     * To get the time which can be appointed.
     * </p>
     *
     * @param startTime string of start time
     * @param endTime   string of end time
     * @param flag      boolean
     * @return string of the time wanted
     */
    public static String getTheFitTime(String startTime, String endTime, boolean flag) {

        long start = Long.parseLong(startTime);
        if (endTime == null || "".equals(endTime) || endTime.length() == 0) {
            return new StringBuffer().append(start).append("").toString();
        }


        long end = Long.parseLong(endTime);
        if (start > end) {
            long tmp = start;
            start = end;
            end = tmp;
        }
        StringBuffer value;
        if (flag) {
            value = new StringBuffer();
            value.append(end);
        } else {
            value = new StringBuffer();
            value.append(start);
        }
        return value.append("").toString();
    }

    /**
     * <p/>
     * To calculate the total number of days since the given date.
     * </p>
     *
     * @param date date
     * @return total number of days since the given date.
     */
    public static int calculate(String date) {

        if (date == null)
            return 0;
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        now.setTime(new Date());
        // The time of day is cleared so both instants are taken at midnight. The date fields set
        // later on the same calendar keep that zero time.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        long daynow = now.getTime().getTime();
        if (date.length() >= 8) {
            int iYear = Integer.parseInt(date.substring(0, 4));
            int iMonth = Integer.parseInt(date.substring(4, 6));
            int iDay = Integer.parseInt(date.substring(6, 8));
            now.set(Calendar.YEAR, iYear);
            now.set(Calendar.MONTH, iMonth - 1);
            now.set(Calendar.DAY_OF_MONTH, iDay);
        }

        long dayhour = now.getTime().getTime();
        // Rounded to whole days: across a daylight-saving change a day has 23 or 25 hours.
        long half = daynow < dayhour ? -12 * 60 * 60 * 1000 : 12 * 60 * 60 * 1000;
        int result = (int) ((daynow - dayhour + half) / 1000 / 60 / 60 / 24);
        return result;
    }
}
