/*
 * Renders the window's decor view into a bitmap, then crops off the strip above the visible frame.
 */
package cc.obnovo.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * 截取当前 Activity 的画面(不含状态栏)
 */
public class ScreenShot {

    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            // 还没有布局时按屏幕大小截取
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
        }
        // ARGB_8888 takes four bytes per pixel, so 1080 by 1920 needs 8,294,400 bytes.
        Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(full));

        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // When there is no top inset, or the inset is as tall as the bitmap, the full image is
        // returned.
        if (statusBarHeight <= 0 || statusBarHeight >= height) {
            return full;
        }
        // With a height of 1920 and a top of 72, the result is 1848 pixels tall.
        Bitmap bitmap = Bitmap.createBitmap(full, 0, statusBarHeight, width, height - statusBarHeight);
        // createBitmap can return the source itself, which must not be recycled.
        if (bitmap != full) {
            full.recycle();
        }
        return bitmap;
    }
}
