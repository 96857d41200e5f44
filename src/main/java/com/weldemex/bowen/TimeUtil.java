/*
 * Parses server timestamps written as "yyyy-MM-dd HH:mm:ss", with any "T" separator replaced by a
 * space and read in the device's default time zone. On any exception, including a null argument,
 * each method prints the stack trace and returns a fallback: formatTime returns its input
 * unchanged, and the other two return 0.
 */
package com.weldemex.bowen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static String formatTime(String time,String format) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A null time throws NullPointerException here, which is caught, so formatTime then
            // returns null.
            Date date = sf.parse(time.replace("T", " "));
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            sf = new SimpleDateFormat(format);
            time = sf.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static long getTimeInMillis(String time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeInMillis = 0;
        try {
            Date date = sf.parse(time.replace("T", " "));
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            timeInMillis = c.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeInMillis;
    }

    public static long getTimeSpace(String startTime,String endTime) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeSpace = 0;
        try {
            Date startDate = sf.parse(startTime.replace("T", " "));
            Date endDate = sf.parse(endTime.replace("T", " "));
            // The result is end minus start in milliseconds; it is negative when the end is
            // earlier, and 0 if either string fails to parse.
            timeSpace = endDate.getTime() - startDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeSpace;
    }
}
