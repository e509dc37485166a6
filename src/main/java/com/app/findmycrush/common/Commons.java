/*
 * Turns UTC timestamps of the form yyyy-MM-dd'T'HH:mm:ss'Z' into short relative labels,
 * device-local clock times and a three-colour recency status, and formats the current moment in
 * that same form. getTime and getViewersTime share one path. A timestamp from the current calendar
 * year goes to checkMonth, which hands the same month on to checkWeek; one from another year is
 * sorted by elapsed days into years, months or checkWeek. Parse failures are printed, and the
 * input string (or ORANGE) is returned.
 */
package com.app.findmycrush.common;

import android.util.Log;

import com.app.findmycrush.core.StatusIcon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Commons {
    public static final String ISO_8601_24H_FULL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String ISO_8601_24H_FULL_FORMAT_WITH_MILLI_SECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final String[] weekdays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * Same-day entries from the current year show the local clock time, because checkMonth gets
     * viewer false here.
     */
    public static String getTime(String date) {
        final SimpleDateFormat sdf = new SimpleDateFormat(Commons.ISO_8601_24H_FULL_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {

            Date parsedDate = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            // The calendars hold the instant in the device zone, so the year and month comparisons
            // use local fields even though the string was parsed as UTC.
            cal.setTimeInMillis(parsedDate.getTime());
            Calendar currentcal = Calendar.getInstance();
            String str_time = "";
            if (currentcal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {

                str_time = checkMonth(currentcal, cal, parsedDate, false);
            } else {
                long days = getDay(currentcal.getTimeInMillis() - cal.getTimeInMillis());
                if (days >= 365) {
                    // This counts calendar years, not elapsed ones: an entry from December seen
                    // 400 days later in January gives 2.
                    int diff = currentcal.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
                    if (diff > 1) {
                        str_time = diff + " Yrs ago";
                    } else {
                        str_time = diff + " Yr ago";
                    }

                } else {
                    if (days >= 30) {
                        if (days > 30) {
                            // Counts months across the year boundary; for last March seen in
                            // February this gives 1 + (12 - 2) = 11.
                            int diff = currentcal.get(Calendar.MONTH) + (12 - cal.get(Calendar.MONTH));
                            str_time = diff + " Mo ago";
                        } else {
                            str_time = "1 Mo ago";
                        }

                    } else {
                        // Under 30 days across a year boundary, such as late December seen in
                        // early January, checkWeek runs with viewer true, so a same-day gap reads
                        // as hours or minutes.
                        str_time = checkWeek(currentcal, cal, parsedDate, true);
                    }
                }

            }

            return str_time;
        } catch (ParseException e) {
            e.printStackTrace();
            // A value carrying milliseconds does not match the pattern and is returned unchanged.
            return date;
        }

    }

    /**
     * Compares month numbers only, so a January entry seen in March gives "2 Months ago" even when
     * fewer than 60 days have passed.
     */
    private static String checkMonth(Calendar currentcal, Calendar cal, Date parsedDate, boolean viewer) {

        String str_time = "";
        if (currentcal.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {

            str_time = checkWeek(currentcal, cal, parsedDate, viewer);
        } else {
            int diff = currentcal.get(Calendar.MONTH) - cal.get(Calendar.MONTH);
            if (diff > 1) {
                str_time = diff + " Months ago";
            } else {
                str_time = diff + " Month ago";
            }
        }
        return str_time;
    }


    /**
     * Days and weeks are both truncated: a 13-day gap gives week 1 and "1 w ago", 2 to 6 days
     * print as days, and exactly one day prints "yesterday".
     */
    private static String checkWeek(Calendar currentcal, Calendar cal, Date parsedDate, boolean viewer) {
        long diff = currentcal.getTime().getTime() - cal.getTime().getTime();
        long days = getDay(diff);
        long week = days / 7;
        Log.i("days ", days + "  " + week);
        String str_time = "";
        // days is 0 for any gap under 24 hours, even across midnight, so a late-evening entry seen
        // the next morning still counts as same-day.
        if (days == 0) {

            // same day: clock time, or relative hours/minutes for viewers
            if (!viewer) {
                str_time = Commons.getHoursAndMin(parsedDate);
            } else {
                // Truncating division: a 90-minute gap gives hrs 1 and "1 ho ago", while 45
                // minutes gives hrs 0 and "45 mins ago".
                long hrs = diff / (1000 * 60 * 60);
                if (hrs < 1) {

                    long mins = diff / (1000 * 60);
                    str_time = mins + " mins ago";

                } else if (hrs > 1) {
                    str_time = hrs + " ho ago";

                } else {
                    str_time = hrs + " ho ago";
                }


            }

        } else if (days == 1) {
            str_time = "yesterday";
        } else {
            if (days >= 1 && days > 6) {
                if (week > 1) {
                    str_time = week + " w ago";
                } else {
                    str_time = week + " w ago";
                }
            } else {
                str_time = days + " days ago";
            }
        }
        return str_time;
    }

    /**
     * Whole days, truncated toward zero: 86,400,000 ms gives 1, and one ms less gives 0.
     */
    private static long getDay(long diff) {
        return diff / (24 * 60 * 60 * 1000);
    }


    /**
     * A 12-hour clock with an AM/PM marker in the device zone; 14:05 UTC on a UTC+2 device shows
     * 04:05 PM.
     */
    public static String getHoursAndMin(Date parsedDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(parsedDate);

    }


    public static String getDeviceTime(String date) {
        final SimpleDateFormat sdf =
                new SimpleDateFormat(Commons.ISO_8601_24H_FULL_FORMAT, java.util.Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date parsedDate = sdf.parse(date);
            return Commons.getHoursAndMin(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }

    }


    /**
     * Produces the exact form that getTime, getViewersTime and getStatusIcon parse.
     */
    public static String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(Commons.ISO_8601_24H_FULL_FORMAT, java.util.Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Drops the fractional seconds. Neither format sets a zone, so both use the device default and
     * the fields round-trip unchanged: T10:15:30.250Z becomes T10:15:30Z.
     */
    public static String convertTimeInMilliSecondsToSeconds(String date) {
        SimpleDateFormat fm = new SimpleDateFormat(Commons.ISO_8601_24H_FULL_FORMAT_WITH_MILLI_SECONDS, java.util.Locale.ENGLISH);
        SimpleDateFormat toFormat = new SimpleDateFormat(Commons.ISO_8601_24H_FULL_FORMAT, java.util.Locale.ENGLISH);
        String str_time = "";
        try {
            str_time = toFormat.format(fm.parse(date));
            return str_time;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * Same as getTime, except that checkMonth gets viewer true, so same-day entries in the current
     * year read as minutes or hours ago.
     */
    public static String getViewersTime(String date) {
        final SimpleDateFormat sdf = new SimpleDateFormat(Commons.ISO_8601_24H_FULL_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {

            Date parsedDate = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(parsedDate.getTime());
            Calendar currentcal = Calendar.getInstance();
            String str_time = "";
            if (currentcal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {

                str_time = checkMonth(currentcal, cal, parsedDate, true);
            } else {
                long days = getDay(currentcal.getTimeInMillis() - cal.getTimeInMillis());
                if (days >= 365) {
                    int diff = currentcal.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
                    if (diff > 1) {
                        str_time = diff + " Yrs ago";
                    } else {
                        str_time = diff + " Yr ago";
                    }

                } else {
                    if (days >= 30) {
                        if (days > 30) {
                            int diff = currentcal.get(Calendar.MONTH) + (12 - cal.get(Calendar.MONTH));
                            str_time = diff + " Mo ago";
                        } else {
                            str_time = "1 Mo Ago";
                        }

                    } else {
                        str_time = checkWeek(currentcal, cal, parsedDate, true);
                    }
                }

            }

            return str_time;
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Buckets the age in whole minutes: up to 15 is GREEN, 16 to 120 is ORANGE, and more is RED. A
     * future timestamp gives a negative age and so GREEN.
     */
    public static StatusIcon getStatusIcon(String date) {
        final SimpleDateFormat sdf = new SimpleDateFormat(Commons.ISO_8601_24H_FULL_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date parsedDate = sdf.parse(date);
            Date currdate = new Date();
            long diff = (currdate.getTime() - parsedDate.getTime()) / (60 * 1000);

            if (diff <=15) {
                return StatusIcon.GREEN;
            } else if (diff >15 && diff <= 120) {
                return StatusIcon.ORANGE;
            } else {
                return StatusIcon.RED;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return StatusIcon.ORANGE;
        }
    }

}
