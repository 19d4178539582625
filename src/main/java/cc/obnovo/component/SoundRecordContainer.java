/*
 * Turns touches on the record button into calls on the SoundManager singleton, and its callbacks
 * back into tip text. A press starts recording with this view as listener, and moves switch the
 * tip between release and cancel. Lifting the finger or a cancelled gesture stops recording,
 * discarding it if the finger is above the button. SoundManager then reports through the
 * MediaRecorderListener methods, and a finished recording goes to the ConversationDelegate when
 * one is set. The layout must contain the tip and button ids that onFinishInflate looks up.
 */
package cc.obnovo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import cc.obnovo.R;
import cc.obnovo.im.model.ConversationDelegate;
import cc.obnovo.utils.SoundManager;

/**
 * The voice panel under the conversation input: holding the button records, releasing sends the
 * recording through the ConversationDelegate, sliding up off the button before releasing cancels.
 */
public class SoundRecordContainer extends LinearLayout implements View.OnTouchListener, SoundManager.MediaRecorderListener {
    private ConversationDelegate mConversationDelegate;
    private TextView mTipView;

    public SoundRecordContainer(Context context) {
        super(context);
    }

    public SoundRecordContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTipView = (TextView) findViewById(R.id.sound_record_tip);
        // The ids are looked up after inflation, when the children exist, so the touch handling
        // works only for a view inflated from XML.
        findViewById(R.id.sound_record_button).setOnTouchListener(this);
    }

    public void setConversationDelegate(ConversationDelegate delegate) {
        mConversationDelegate = delegate;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates are relative to the button, so a negative y means the finger is above its
        // top edge. Moving off to the sides or below does not count.
        boolean outside = event.getY() < 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pressed state is set by hand, because a listener returning true keeps the
                // button's own touch handling from running.
                v.setPressed(true);
                SoundManager.getInstance().startRecording(this);
                break;
            case MotionEvent.ACTION_MOVE:
                mTipView.setText(outside ? R.string.sound_record_cancel : R.string.sound_record_release);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                // A cancelled gesture always discards the recording, as releasing above the button
                // does.
                SoundManager.getInstance().stopRecording(outside || event.getAction() == MotionEvent.ACTION_CANCEL);
                break;
        }
        // Consuming every event keeps the MOVE and UP events of this gesture coming here.
        return true;
    }

    @Override
    public void onSoundRecordStart() {
        mTipView.setText(R.string.sound_record_release);
    }

    @Override
    public void onSoundRecordStop(File file, long duration) {
        mTipView.setText(R.string.sound_record_hold);
        if (mConversationDelegate != null) {
            // Without a delegate, the recording is finished but not sent.
            mConversationDelegate.sendFile(file, duration);
        }
    }

    @Override
    public void onSoundRecordCancel() {
        mTipView.setText(R.string.sound_record_hold);
    }

    @Override
    public void onSoundRecordError(int error) {
        mTipView.setText(R.string.sound_record_hold);
        // Every error code shows the same too-short message.
        Toast.makeText(getContext(), R.string.sound_record_too_short, Toast.LENGTH_SHORT).show();
    }
}
