/*
 * Holds two static screen dimension fields, both starting at zero.
 */
package cc.obnovo.utils;

public class ScreenSizeUtil {

    private static int screenWidth = 0;

    private static int screenHeight = 0;

    public ScreenSizeUtil() {
    }
}
