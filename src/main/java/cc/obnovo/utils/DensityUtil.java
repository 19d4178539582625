/*
 * Converts density-independent pixels to physical pixels using the display density, rounded to
 * nearest; dpToPx and dp2px just forward to dip2px.
 */
package cc.obnovo.utils;

import android.content.Context;

/**
 * dp 与 px 之间的换算
 */
public class DensityUtil {

    /**
     * dp 转为 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 2.0, 1.3dp gives 2.6 + 0.5 = 3.1, which is truncated to 3.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }
}
