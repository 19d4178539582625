/*
 * Builds a guide step around one view: the setters store tooltip options here or write straight
 * into the Overlay's fields. playOn posts the real work to the target's message queue, so
 * positions are read after layout. show then places the overlay hole over the target and adds both
 * the overlay and a built tooltip to the activity's content frame. cleanUp detaches both views
 * again.
 */
package cc.obnovo.component.tourguide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a guide over a view: a dimmed Overlay with a hole over the view, a Pointer dot on it and a
 * tooltip (description and button) above or below it. Built by chaining the setters after
 * init(activity).with(technique), shown by playOn(view), removed by cleanUp().
 */
public class TourGuide {

    /**
     * Only Click exists, and with() ignores its argument.
     */
    public enum Technique {
        Click
    }

    private final Activity activity;
    private final Overlay overlay;
    private LinearLayout toolTip;
    private int toolTipGravity = Gravity.BOTTOM;
    private boolean toolTipShadow = true;
    private String toolTipDescription;
    private String toolTipButtonText;
    private int toolTipMarginLeft = 0;
    private int toolTipWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Kept separately so show can give the same listener to the tooltip button.
     */
    private View.OnClickListener overlayOnClickListener;

    private TourGuide(Activity activity) {
        this.activity = activity;
        // The overlay is created once, so any overlay setter can be called before or after playOn.
        this.overlay = new Overlay(activity);
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    /** Click is the one technique: the guide stays until cleanUp. */
    public TourGuide with(Technique technique) {
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        overlay.pointer = pointer;
        return this;
    }

    /** Gravity.TOP puts the tooltip above the view, anything else below it. */
    public TourGuide setToolTipGravity(int gravity) {
        toolTipGravity = gravity;
        return this;
    }

    public TourGuide setToolTipShadow(boolean shadow) {
        toolTipShadow = shadow;
        return this;
    }

    public TourGuide setToolTipDescription(String description) {
        toolTipDescription = description;
        return this;
    }

    public TourGuide setToolTipButtonText(String text) {
        toolTipButtonText = text;
        return this;
    }

    public TourGuide setToolTipMarginLeft(int marginLeft) {
        toolTipMarginLeft = marginLeft;
        return this;
    }

    /** Width of the tooltip. */
    public TourGuide setToolTipWidth(int width) {
        toolTipWidth = width;
        return this;
    }

    public TourGuide setOverlayBackgroundBitmap(Bitmap bitmap) {
        overlay.backgroundBitmap = bitmap;
        return this;
    }

    public TourGuide setOverlayBackgroundColor(int color) {
        overlay.backgroundColor = color;
        return this;
    }

    public TourGuide overlayDisableClick(boolean disableClick) {
        overlay.disableClick = disableClick;
        return this;
    }

    public TourGuide overlayDisableClickThroughHole(boolean disable) {
        overlay.disableClickThroughHole = disable;
        return this;
    }

    public TourGuide setOverlayStyle(Overlay.Style style) {
        overlay.style = style;
        return this;
    }

    /** Called on a tap on the overlay outside the hole, and on the tooltip's button. */
    public TourGuide setOverlayOnClickListener(View.OnClickListener listener) {
        overlayOnClickListener = listener;
        // The overlay gets the listener at once, but the tooltip button only receives whatever
        // value is stored here when show runs.
        overlay.setOnClickListener(listener);
        return this;
    }

    /** Shows the guide over the target once it is laid out. */
    public TourGuide playOn(final View target) {
        // Posting defers show until the queued layout work has run, so the target's size and
        // screen position are final; playOn must not run again before cleanUp, since adding the
        // same overlay twice makes addView throw.
        target.post(new Runnable() {
            @Override
            public void run() {
                show(target);
            }
        });
        return this;
    }

    private void show(View target) {
        // The overlay and tooltip go into the activity's content FrameLayout, so the hole and
        // margins are measured from that frame.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        int[] contentPos = new int[2];
        int[] targetPos = new int[2];
        content.getLocationOnScreen(contentPos);
        target.getLocationOnScreen(targetPos);
        // Screen positions are turned into content-relative ones: content at (0, 72) and target at
        // (40, 300) give a hole starting at (40, 228).
        int left = targetPos[0] - contentPos[0];
        int top = targetPos[1] - contentPos[1];
        overlay.hole.set(left, top, left + target.getWidth(), top + target.getHeight());
        content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        float density = activity.getResources().getDisplayMetrics().density;
        // A 12 dp pad is used for the tooltip's inner padding, the button's top gap and the
        // distance from the hole.
        int pad = (int) (12 * density);
        toolTip = new LinearLayout(activity);
        toolTip.setOrientation(LinearLayout.VERTICAL);
        toolTip.setPadding(pad, pad, pad, pad);
        toolTip.setBackgroundColor(Color.WHITE);
        if (toolTipShadow) {
            toolTip.setElevation(4 * density);
        }
        TextView description = new TextView(activity);
        description.setText(toolTipDescription);
        toolTip.addView(description);
        if (toolTipButtonText != null) {
            TextView button = new TextView(activity);
            button.setText(toolTipButtonText);
            button.setGravity(Gravity.END);
            button.setPadding(0, pad, 0, 0);
            button.setOnClickListener(overlayOnClickListener);
            toolTip.addView(button);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toolTipWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = toolTipMarginLeft;
        // The tooltip is measured before it is added so its height is known for placement above
        // the target. A positive width is exact; WRAP_CONTENT or MATCH_PARENT, both negative, fall
        // back to at most the content width.
        toolTip.measure(View.MeasureSpec.makeMeasureSpec(toolTipWidth > 0 ? toolTipWidth : content.getWidth(),
                toolTipWidth > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (toolTipGravity == Gravity.TOP) {
            // Above the target the tooltip ends one pad over the hole and is clamped at the top:
            // hole.top 228, height 150 and pad 24 give 54, and a result below zero becomes 0.
            params.topMargin = Math.max(0, overlay.hole.top - toolTip.getMeasuredHeight() - pad);
        } else {
            // Any gravity other than TOP places the tooltip one pad below the hole's bottom.
            params.topMargin = overlay.hole.bottom + pad;
        }
        content.addView(toolTip, params);
    }

    /** Removes the overlay and the tooltip. */
    public void cleanUp() {
        // Each view is detached only if it has a parent, so cleanUp can run before show has added
        // anything, or more than once.
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        if (toolTip != null && toolTip.getParent() != null) {
            ((ViewGroup) toolTip.getParent()).removeView(toolTip);
        }
    }
}
