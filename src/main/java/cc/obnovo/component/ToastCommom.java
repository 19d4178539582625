/*
 * Builds a dark bar with a white name and a red info text beside it. It shows the bar inside a
 * given parent view for two seconds, or, when no parent is given, as a centred short system Toast.
 * The view is built anew on each call, and the instance from createToastConfig holds no state.
 */
package cc.obnovo.component;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast showing a name and an info text side by side (e.g. "Anna  + 3" when intimacy rises).
 */
public class ToastCommom {

    private ToastCommom() {
    }

    public static ToastCommom createToastConfig() {
        return new ToastCommom();
    }

    public void ToastShow(Context context, final ViewGroup root, String name, String info) {
        final LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        // 12 dp of side padding and 6 dp above and below, turned into pixels.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        // 0xCC000000 is black at about 80% opacity.
        layout.setBackgroundColor(0xCC000000);
        TextView nameView = new TextView(context);
        nameView.setTextColor(0xFFFFFFFF);
        nameView.setText(name);
        TextView infoView = new TextView(context);
        infoView.setTextColor(0xFFFF6666);
        infoView.setText(info);
        layout.addView(nameView);
        layout.addView(infoView);
        if (root != null) {
            // Shown in the given parent for as long as a short toast, then taken away.
            root.addView(layout);
            // The delayed removal is posted on this call's own layout, so each call removes only
            // the view it added.
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    root.removeView(layout);
                }
            }, 2000);
            return;
        }
        // With no parent, the same layout becomes the custom view of a short system Toast in the
        // middle of the screen.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
