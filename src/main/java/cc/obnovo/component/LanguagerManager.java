package cc.obnovo.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of the small language lists in user rows.
 */
public class LanguagerManager extends LinearLayoutManager {

    public LanguagerManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
