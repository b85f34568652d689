package com.lanrinex.typulse.pulse.fastble.utils;

/**
 * 十六进制工具类
 */
public class HexUtil {

    private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Two lower-case hex digits per byte, no separators: {0xAA, 0x05} gives "aa05". Callers log
     * the result before checking for null, so null gives null.
     */
    public static String formatHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(DIGITS[(b >> 4) & 0x0F]);
            builder.append(DIGITS[b & 0x0F]);
        }
        return builder.toString();
    }
}
