/*
 * A LinearLayout whose constructors all pass through one private init step; that step has an empty
 * body, so the container lays out its children exactly as a plain LinearLayout does.
 */
package cc.obnovo.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PatchOperationContainer extends LinearLayout{


    public PatchOperationContainer(Context context, AttributeSet attrs) {
        // Supplies a zero default style attribute and delegates, so init still runs once.
        this(context, attrs, 0);
    }

    public PatchOperationContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Only usable on API 21 and later.
     */
    @TargetApi(21)
    public PatchOperationContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {


    }
}
