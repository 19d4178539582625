/*
 * Extends the platform media controller with a full-screen text button and listener callbacks. The
 * button is created hidden, added to the controller in setAnchorView and shown by
 * showFullScreenIcon. Its label and the state it reports follow closeFull, which showCloseFullIcon
 * sets. show and hide report only real changes of visibility, and playStateChanged passes play
 * states on. Every callback is skipped while no listener is set.
 */
package cc.obnovo.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import cc.obnovo.R;

/**
 * MediaController with a full-screen button, reporting its showing and hiding, the play state and
 * a full-screen request to its LLMediaControllerStatusChangedListener.
 */
public class LLMediaController extends MediaController {
    /** play states passed to onPlayStateChanged */
    public static final int STATE_PLAYING = 3;
    /**
     * Play and full-screen codes are plain ints, and a listener compares what it receives against
     * these constants.
     */
    public static final int STATE_PAUSED = 4;
    /** full-screen states passed to fullScreenStateChanged */
    public static final int FULL_SCREEN_EXIT = 0;
    public static final int FULL_SCREEN_ENTER = 1;

    private LLMediaControllerStatusChangedListener listener;
    private final TextView fullScreenButton;
    /**
     * True while the button reads as leaving full screen; a click then reports FULL_SCREEN_EXIT,
     * and otherwise FULL_SCREEN_ENTER.
     */
    private boolean closeFull = false;

    public LLMediaController(Context context) {
        super(context);
        fullScreenButton = new TextView(context);
        fullScreenButton.setText(R.string.video_full_screen);
        fullScreenButton.setTextColor(0xFFFFFFFF);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        fullScreenButton.setPadding(pad, pad, pad, pad);
        fullScreenButton.setVisibility(View.GONE);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.fullScreenStateChanged(closeFull ? FULL_SCREEN_EXIT : FULL_SCREEN_ENTER);
                }
            }
        });
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // The base call can replace the controller's children; the parent check adds the button
        // after any such removal and never adds it while it is still attached.
        if (fullScreenButton.getParent() == null) {
            addView(fullScreenButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        }
    }

    public void setStatusChangedListener(LLMediaControllerStatusChangedListener listener) {
        this.listener = listener;
    }

    public void showFullScreenIcon(boolean show) {
        fullScreenButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The full-screen button becomes the button leaving full screen. */
    public void showCloseFullIcon(boolean show) {
        closeFull = show;
        // Only the label and closeFull change here; visibility is left to showFullScreenIcon.
        fullScreenButton.setText(show ? R.string.video_close_full_screen : R.string.video_full_screen);
    }

    /**
     * Package-private because MyVideoView calls it when playback starts, pauses or completes.
     */
    void playStateChanged(int state) {
        if (listener != null) {
            listener.onPlayStateChanged(state);
        }
    }

    @Override
    public void show(int timeout) {
        // isShowing is read before super changes it, so repeated show calls while the controller
        // is already visible report nothing.
        boolean wasShowing = isShowing();
        super.show(timeout);
        if (!wasShowing && listener != null) {
            listener.onVisibilityChanged(true);
        }
    }

    @Override
    public void hide() {
        // In the same way, hide on an already hidden controller reports nothing.
        boolean wasShowing = isShowing();
        super.hide();
        if (wasShowing && listener != null) {
            listener.onVisibilityChanged(false);
        }
    }

    public interface LLMediaControllerStatusChangedListener {
        void onVisibilityChanged(boolean visible);

        void onPlayStateChanged(int state);

        void fullScreenStateChanged(int state);
    }
}
