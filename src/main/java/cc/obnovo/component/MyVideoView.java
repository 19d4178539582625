/*
 * Wraps a VideoView around one LLMediaController created with it. The view passes the full-screen
 * button calls and the listener through to the controller and reports play and pause to it. A size
 * set by updateVideoViewWidthHeight takes over measuring; otherwise VideoView measures itself.
 */
package cc.obnovo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView with an LLMediaController, sized by updateVideoViewWidthHeight.
 */
public class MyVideoView extends VideoView {
    private final LLMediaController controller;
    private int videoWidth = 0;
    private int videoHeight = 0;

    public MyVideoView(Context context) {
        this(context, null);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new LLMediaController(context);
        // The controller lives as long as this view, and every listener and icon call goes to it.
        setMediaController(controller);
    }

    public void setLLMediaControllerVisibilityChangedListener(LLMediaController.LLMediaControllerStatusChangedListener listener) {
        controller.setStatusChangedListener(listener);
    }

    public void showFullScreenIcon(boolean show) {
        controller.showFullScreenIcon(show);
    }

    public void showCloseFullIcon(boolean show) {
        controller.showCloseFullIcon(show);
    }

    /** The size the view takes, in pixels. */
    public void updateVideoViewWidthHeight(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    /** Playback reached its end: the controller stays up to play again. */
    public void playCompletion() {
        // show(0) keeps the controller up with no timeout until it is hidden.
        controller.playStateChanged(LLMediaController.STATE_PAUSED);
        controller.show(0);
    }

    @Override
    public void start() {
        super.start();
        // Reported after super.start, so the listener hears PLAYING once playback has been asked
        // to begin.
        controller.playStateChanged(LLMediaController.STATE_PLAYING);
    }

    @Override
    public void pause() {
        super.pause();
        controller.playStateChanged(LLMediaController.STATE_PAUSED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides must be positive for the set size to apply, for example 1080 by 608; a zero
        // in either falls back to VideoView's own measuring.
        if (videoWidth > 0 && videoHeight > 0) {
            setMeasuredDimension(videoWidth, videoHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
