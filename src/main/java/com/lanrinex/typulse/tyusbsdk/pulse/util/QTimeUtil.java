package com.lanrinex.typulse.tyusbsdk.pulse.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 与 PP.getParams 相同的时区和时间格式
 */
public class QTimeUtil {

    /**
     * 例如 UTC+08:00
     */
    public static String getTimeZone() {
        return new SimpleDateFormat("ZZZZ", Locale.getDefault()).format(new Date()).replace("GMT", "UTC");
    }

    /**
     * 当前本地时间，例如 2026-12-17 14:00:00
     */
    public static String toDatetimeStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
