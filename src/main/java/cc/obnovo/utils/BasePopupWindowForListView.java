/*
 * Base popup window for list content: the constructor stores the content view, its context and the
 * data list, applies optional extras, makes touches outside the popup dismiss it, then calls the
 * subclass hooks initViews, initEvents and init in that order. These hooks run inside the
 * superclass constructor, so subclass fields set in their own declarations or constructors are not
 * yet assigned when they run.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

public abstract class BasePopupWindowForListView<T> extends PopupWindow {
    protected View mContentView;

    protected List<T> mDatas;

    protected Context context;

    public BasePopupWindowForListView(View contentView, int width, int height, boolean focusable, List<T> datas) {
        this(contentView, width, height, focusable, datas, new Object[0]);
    }

    public BasePopupWindowForListView(View contentView, int width, int height, boolean focusable, List<T> datas, Object... obj) {
        super(contentView, width, height, focusable);
        this.mContentView = contentView;
        this.context = contentView.getContext();
        // A null list leaves mDatas null.
        if (datas != null)
            this.mDatas = datas;
        // initExtras runs only when extras are passed and before initViews, so view setup can use
        // them; the five-argument constructor passes an empty array and so never calls it.
        if (obj != null && obj.length > 0)
            initExtras(obj);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        // Returning false for other touches lets the popup handle them normally.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the popup dismiss it
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        initViews();
        initEvents();
        init();

    }

    protected abstract void initExtras(Object... params);

    public abstract void init();

    public abstract void initViews();

    public abstract void initEvents();


    /**
     * Searches the popup's content view, not an activity layout.
     */
    public View findViewById(int id) {
        return this.mContentView.findViewById(id);
    }
}
