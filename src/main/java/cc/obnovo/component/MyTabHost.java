/*
 * A horizontal strip of tabs built one title at a time. Each tab's index is stored in its tag when
 * it is added and read back on a click. selectIndex records selectedIndex, recolours every tab
 * through updateTabs and, if asked, tells the listener. dispatchDraw draws the bar under the
 * selected tab after the children, using that tab's own edges, so the bar follows the weighted
 * layout. The first title ever added selects tab 0 automatically.
 */
package cc.obnovo.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal-width text tabs with a bar under the selected one. A tap selects the tab and
 * reports it to the OnTabChangedListener.
 */
public class MyTabHost extends LinearLayout implements View.OnClickListener {

    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectColor = Color.BLUE;
    private int unSelectColor = Color.BLACK;
    private float textSize = 14f;
    private int selectedIndex = 0;
    /** whether the selection of the first tab, made when the first title is added, is reported */
    private boolean firstCallBack = true;
    /**
     * Set by the first addTitle and never cleared, not even by clearTitle, so only the first title
     * ever added makes that automatic selection.
     */
    private boolean firstSelected = false;
    private OnTabChangedListener onTabChangedListener;

    public MyTabHost(Context context) {
        super(context);
        init();
    }

    public MyTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // This is the bar colour until setIconBackColor changes it.
        iconPaint.setColor(Color.BLUE);
    }

    public void addTitle(String title) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        // The size is in scaled pixels and is read from textSize when the tab is made; setTextSize
        // also resizes tabs that already exist.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        textView.setPadding(0, pad, 0, pad);
        // The child count before adding is this tab's index: 0 for the first title, 1 for the
        // next, and so on.
        textView.setTag(getChildCount());
        textView.setOnClickListener(this);
        // A width of 0 with weight 1 shares the row equally among all tabs.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (!firstSelected) {
            firstSelected = true;
            // The selection of tab 0 is reported only if setFirstCallBack has not turned it off,
            // so setFirstCallBack has an effect only when called before the first addTitle.
            selectIndex(0, firstCallBack);
        } else {
            // Later tabs only need colouring; the selection stays where it was.
            updateTabs();
        }
    }

    public void clearTitle() {
        // selectedIndex is kept, so the new tab that lands at that index is coloured as selected.
        removeAllViews();
    }

    public void selectIndex(int index) {
        selectIndex(index, true);
    }

    /** Selects a tab; the listener hears of it only when callBack is true. */
    public void selectIndex(int index, boolean callBack) {
        // The index is not checked; an index out of range leaves every tab unselected and draws no
        // bar.
        selectedIndex = index;
        updateTabs();
        if (callBack && onTabChangedListener != null) {
            onTabChangedListener.onTabChanged(index);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selectedIndex ? selectColor : unSelectColor);
        }
        // Redraws so that the bar moves to the new tab.
        invalidate();
    }

    @Override
    public void onClick(View v) {
        selectIndex((Integer) v.getTag());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
            View tab = getChildAt(selectedIndex);
            // The bar is 3dp high along the bottom edge and as wide as the selected tab.
            float h = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), iconPaint);
        }
    }

    public void setIconBackColor(int color) {
        iconPaint.setColor(color);
        invalidate();
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
        updateTabs();
    }

    public void setUnSelectColor(int unSelectColor) {
        this.unSelectColor = unSelectColor;
        updateTabs();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // Existing tabs are resized here, and new tabs pick up the stored size.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    public void setFirstCallBack(boolean firstCallBack) {
        this.firstCallBack = firstCallBack;
    }

    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
        this.onTabChangedListener = onTabChangedListener;
    }

    public interface OnTabChangedListener {
        void onTabChanged(int index);
    }
}
