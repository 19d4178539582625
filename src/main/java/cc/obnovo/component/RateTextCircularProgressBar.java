/*
 * Shows progress as a ring with a centred percentage label by stacking two views in a FrameLayout:
 * a CircularProgressBar that draws the arcs, and a TextView over it. The outer view keeps its own
 * max for the label and copies it into the ring. setMax and setProgress are therefore the calls
 * that keep both in step, writing the ring's fields directly. The ring is drawn in the largest
 * square that fits at the view's top-left corner.
 */
package cc.obnovo.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A circular progress ring with the percentage written in its middle.
 */
public class RateTextCircularProgressBar extends FrameLayout {
    private final CircularProgressBar circularProgressBar;
    private final TextView rateText;
    /**
     * This field is used only for the label. The ring keeps its own copy, and setMax sets both
     * together.
     */
    private int max = 100;

    public RateTextCircularProgressBar(Context context) {
        this(context, null);
    }

    public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circularProgressBar = new CircularProgressBar(context);
        addView(circularProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rateText = new TextView(context);
        addView(rateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts the label at 0% rather than leaving the TextView empty.
        setProgress(0);
    }

    public CircularProgressBar getCircularProgressBar() {
        return circularProgressBar;
    }

    public void setMax(int max) {
        this.max = max;
        // Writes the package-private field directly with no redraw request, so the ring shows the
        // new max on its next draw, for example after setProgress.
        circularProgressBar.max = max;
    }

    public void setProgress(int progress) {
        circularProgressBar.progress = progress;
        circularProgressBar.invalidate();
        // The percentage is an integer rounded down: progress 37 of max 150 gives 3700 / 150 =
        // 24%. A max of 0 or less shows 0% instead of dividing by zero.
        rateText.setText((max > 0 ? progress * 100 / max : 0) + "%");
    }

    /** The ring: a grey circle with the done part drawn over it in the primary colour. */
    public static class CircularProgressBar extends View {
        private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int max = 100;
        int progress = 0;

        public CircularProgressBar(Context context) {
            super(context);
            backPaint.setStyle(Paint.Style.STROKE);
            backPaint.setColor(Color.LTGRAY);
            primaryPaint.setStyle(Paint.Style.STROKE);
            primaryPaint.setColor(Color.BLUE);
            setCircleWidth(10);
        }

        public void setCircleWidth(float width) {
            backPaint.setStrokeWidth(width);
            primaryPaint.setStrokeWidth(width);
            invalidate();
        }

        public void setPrimaryColor(int color) {
            primaryPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The oval is inset by half the stroke so the stroke, centred on the oval's edge,
            // stays inside the view. A 200 px square with a 10 px stroke gives an oval from 5 to
            // 195.
            float half = primaryPaint.getStrokeWidth() / 2;
            float size = Math.min(getWidth(), getHeight());
            RectF oval = new RectF(half, half, size - half, size - half);
            canvas.drawArc(oval, 0, 360, false, backPaint);
            // With a max of 0 or less, only the grey ring is drawn.
            if (max > 0) {
                // The arc starts at -90 degrees, the top, and sweeps clockwise. Progress 25 of 100
                // sweeps 90 degrees, to the right-hand side.
                canvas.drawArc(oval, -90, 360f * progress / max, false, primaryPaint);
            }
        }
    }
}
