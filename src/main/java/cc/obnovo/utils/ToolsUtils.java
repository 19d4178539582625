/*
 * Numeric and text helpers: random alphanumeric strings, decimal rounding, BigDecimal division, a
 * character test and short count formatting.
 */
package cc.obnovo.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import timber.log.Timber;

public class ToolsUtils {

    /**
     * Each character is drawn uniformly from the 62 digits and ASCII letters using
     * java.util.Random.
     */
    public static String randomString(int length) {
        StringBuffer buffer = new StringBuffer();
        String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            buffer.append(str.charAt(random.nextInt(str.length())));
        }
        return buffer.toString();

    }

    public static double roundToThreeDecimals(double d) {
        // Formatted with '.' as decimal separator whatever the default locale, so the text parses.
        DecimalFormat decimalFormat = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
        // Rounds by formatting with at most three fraction digits, HALF_EVEN by DecimalFormat's
        // default, and parsing the text back: 1.23456 gives 1.235.
        return Double.parseDouble(decimalFormat.format(d));
    }

    public static double roundToTwoDecimals(double d) {
        try {
            // new BigDecimal(double) takes the exact binary value, so 1.005 becomes 1.00. For NaN
            // or infinity the constructor throws; the exception is logged, and the identical
            // attempt below throws it to the caller.
            BigDecimal b = new BigDecimal(d);
            return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            Timber.e(e, "BigDecimal Exception");
        }
        BigDecimal b = new BigDecimal(d);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double divide(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Double.toString keeps the short decimal form, so divide(10, 3, 2) gives 3.33. A zero
        // divisor throws ArithmeticException, which is logged and then thrown by the second
        // division.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        try {
            b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            Timber.e(e, "BigDecimal Exception");
        }
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static boolean isWordChar(char c) {
        // Accepts ASCII letters plus the range '/' to '9', which is '/' and the digits.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') ||
                (c >= '/' && c <= '9');
    }


    public static String formatCount(int count) {
        // Counts up to 1000 are unchanged; up to 10000 they are in thousands, so 1500 gives "1.5K"
        // and 2000 "2.0K"; above that they are in ten-thousands, so 25000 gives "2.5W".
        if (count <= 1000) {
            return count + "";
        } else if (count <= 10000) {
            return count / 1000.0f + "K";
        } else {
            return count / 10000.0f + "W";
        }
    }

}
