/*
 * Finds list rows by the text they show, by walking a row view's tree for a TextView that contains
 * the text.
 */
package cc.obnovo.people;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/** Rows of the app's lists found by the text they show, as a user finds them. */
final class Rows {

    private Rows() {
    }

    /**
     * Rows with a negative view type, which the framework gives headers, footers and ignored rows,
     * are skipped; the returned view is built fresh, not the one on screen.
     */
    static View rowWith(ListView list, String shown) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) < 0) {
                continue;
            }
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, shown)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Searches depth first; any other view, or a group with no match, gives false.
     */
    static boolean shows(View v, String shown) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().contains(shown);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), shown)) {
                    return true;
                }
            }
        }
        return false;
    }
}
