/*
 * Draws the drawable through a BitmapShader that is scaled to cover the view and clipped by
 * drawing a circle, centre-crop style. The radius is half the smaller side, so a non-square view
 * gets a centred circle. A drawable that is not a BitmapDrawable is rendered into a new bitmap on
 * every draw.
 */
package cc.obnovo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawing its image cropped to a circle, optionally over a filled background circle.
 */
public class CircleImageView extends ImageView {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mBackShow = false;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Colour of the background circle (shown when setmBackShow(true)). */
    public void setBackColor(int color) {
        backPaint.setColor(color);
        invalidate();
    }

    public void setmBackShow(boolean show) {
        mBackShow = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Example: a 200x100 view gives centre (100,50) and radius 50.
        float cx = w / 2f, cy = h / 2f, radius = Math.min(w, h) / 2f;
        if (mBackShow) {
            canvas.drawCircle(cx, cy, radius, backPaint);
        }
        Drawable drawable = getDrawable();
        // The background circle is drawn first, so it still shows when there is no drawable.
        if (drawable == null || radius <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) {
            // toBitmap returns null only when neither the drawable nor the view has a size;
            // ImageView then draws the drawable normally, without the circle.
            super.onDraw(canvas);
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio makes the bitmap cover the whole view. A 50x100 bitmap in a 100x100
        // view scales by max(2,1) = 2 to 100x200, then shifts by (100-200)/2 = -50 vertically to
        // centre it.
        float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, bitmapPaint);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size falls back to the view's own width and height.
        int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (dw <= 0 || dh <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, dw, dh);
        drawable.draw(c);
        return bitmap;
    }
}
