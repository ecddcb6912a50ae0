/*
 * Turns raw numbers into short display strings: byte sizes with B, KB, MB or GB units, counts
 * shortened in units of 10000, like and dislike shares, and percentages. Every fractional value
 * goes through formatDecimal.
 */
package com.evredex.swappmarket.utils;

import java.text.DecimalFormat;

public class FormatUtils {
    public static String formatFileSize(long bytes) {
        // Example: 1536 bytes gives 1536/1024 = 1.5 and prints "1.5KB", while 2048 gives exactly
        // 2.0, which formatDecimal prints as "2KB".
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return formatDecimal(1, bytes * 1.0d / 1024) + "KB";
        } else if (bytes < 1024 * 1024 * 1024) {
            return formatDecimal(1, bytes * 1.0d / 1024 / 1024) + "MB";
        } else {
            return formatDecimal(1, bytes * 1.0d / 1024 / 1024 / 1024) + "GB";
        }
    }

    public static String formatCount(int count) {
        String msg = "" + count;
        // The test is strictly greater, so 10000 stays "10000" while 15000 becomes 1.5 and prints
        // "1.5万".
        if (count > 10000)
            msg = formatDecimal(1, count * 1.0d / 10000) + "万";
        return msg;
    }
    public static String formatLikeCount(int count) {
        String msg = "" + count;
        if (count > 10000)
            msg = formatDecimal(1, count * 1.0d / 10000) + "万";
        return msg + "人表示喜欢";
    }
    public static String formatDislikeCount(int count) {
        String msg = "" + count;
        if (count > 10000)
            msg = formatDecimal(1, count * 1.0d / 10000) + "万";
        msg = msg + "人表示不喜欢";
        return msg;
    }

    public static int getPercent(int like, int dislike) {
        // The result is truncated, so 2 likes and 1 dislike give 66; with both at zero the
        // division is NaN, and casting NaN to int yields 0.
        return (int) (like * 1.0 / (like + dislike) * 100);
    }
    public static int getReversePercent(int like, int dislike) {
        return (int) (dislike * 1.0 / (like + dislike) * 100);
    }

    public static String formatPercent(int divisor, long dividend) {
        if (dividend <= 0)
            return "0%";
        // Integer division truncates, so divisor 1 and dividend 3 give "33%".
        return (divisor * 100L / dividend) + "%";
    }

    public static String formatDecimal(int decimal, double source) {
        String result = "";
        // Whole values skip the pattern, so 2.0 prints "2"; the check runs before rounding, so
        // 2.04 still prints "2.0".
        if ((int) (source) == source) {
            return (int) source + "";
        }
        String format = "0.";
        for (int i = 0; i < decimal; i++) {
            format += "0";
        }
        result = new DecimalFormat(format).format(source);
        return result;
    }
}
