/*
 * Returns the current local time as year-month-day and hour-minute, with a hyphen rather than a
 * colon between hour and minute, or an empty string on failure.
 */
package com.fennera.hybrid.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getCurrentDate() {
        String currentTime = "";
        try {
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.KOREA);
            currentTime = time.format(new Date());
        } catch (Exception e) {
            SdkLog.error("getDate() Exception!", e);
        }
        return currentTime;
    }

}
