/*
 * Renders a voice message bubble and starts or stops its playback through the shared SoundManager.
 * createView inflates one layout that holds both a left (incoming) and a right (outgoing)
 * container, and caches their views along with two animation drawables. bindView then shows only
 * the side that matches the sender. A tap plays the clip unless its uuid matches the uuid
 * SoundManager reports as playing, in which case the tap stops playback. Stop and error callbacks
 * post a StopPlayingSoundMessageElementEvent instead of changing views. Each bind works out the
 * icon state again from the playing uuid.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.database.DataHelper;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.SoundManager;

import com.tencent.TIMConversationType;
import com.tencent.TIMSoundElem;

import de.greenrobot.event.EventBus;

@MessageElementProviderLayoutRule
public class SoundMessageElementProvider implements MessageElementProvider {
    /**
     * Both the left and right view sets live in the same inflated layout, and bindView hides
     * whichever side does not match the sender.
     */
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private TextView leftDurationView;
    private TextView rightDurationView;
    private ImageView leftSoundIcon;
    private AnimationDrawable leftSoundAnimation;
    private ImageView rightSoundIcon;
    private AnimationDrawable rightSoundAnimation;
    private ImageView unreadIcon;

    @Override
    public View createView(LayoutInflater inflater, Context context, ViewGroup parent) {
        View view = inflater.inflate(R.layout.sound_message_item, null);
        leftContainer = (FrameLayout) view.findViewById(R.id.sound_message_left);
        rightContainer = (FrameLayout) view.findViewById(R.id.sound_message_right);

        leftDurationView = (TextView) view.findViewById(R.id.sound_message_left_duration);
        rightDurationView = (TextView) view.findViewById(R.id.sound_message_right_duration);

        leftSoundIcon = (ImageView) view.findViewById(R.id.sound_message_left_sound_icon);
        // The animation drawables are loaded once per createView and kept in fields, so starting
        // or stopping them in bindView or in a callback acts on the element this provider bound
        // last.
        leftSoundAnimation = ((AnimationDrawable) view.getResources().getDrawable(R.drawable.msg_sound_animation_left));
        rightSoundIcon = (ImageView) view.findViewById(R.id.sound_message_right_sound_icon);
        rightSoundAnimation = ((AnimationDrawable) view.getResources().getDrawable(R.drawable.msg_sound_animation_right));
        unreadIcon = (ImageView) view.findViewById(R.id.sound_message_unread);

        return view;
    }

    @Override
    public void bindView(final MessageElement messageElement, ConversationDelegate delegate) {
        // The cast assumes the element wraps a TIMSoundElem. The uuid is captured once so the
        // click listener and the state check below compare the same value.
        final TIMSoundElem soundElem = (TIMSoundElem) messageElement.getElem();
        final String uuid = soundElem.getUuid();
        if (messageElement.isSelf()) {
            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.VISIBLE);
            unreadIcon.setVisibility(View.GONE);

            // Bubble width is computed by SoundManager from this sound element, not from the text
            // length.
            rightDurationView.setWidth(SoundManager.getDurationWidth(soundElem));
            rightDurationView.setText(soundElem.getDuration() + "''");
            rightDurationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty uuid never counts as playing, so tapping such a clip always starts
                    // playback. Otherwise, tapping the clip that is already playing acts as stop.
                    if (TextUtils.isEmpty(uuid) || !uuid.equals(SoundManager.getInstance().getPlayingUuid())) {
                        SoundManager.getInstance().play(soundElem, new SoundManager.MediaPlayerListener() {
                            @Override
                            public void onSoundPlayStart() {
                                // The animation starts only after SoundManager reports that
                                // playback has begun, not at tap time.
                                rightSoundIcon.setImageDrawable(rightSoundAnimation);
                                rightSoundAnimation.start();
                            }

                            @Override
                            public void onSoundPlayStop() {
                                // Stop does not reset the icon here; it posts the element on the
                                // EventBus so a subscriber can refresh it.
                                EventBus.getDefault().post(new MessageManager.StopPlayingSoundMessageElementEvent(messageElement));
                            }

                            @Override
                            public void onSoundPlayError() {
                                EventBus.getDefault().post(new MessageManager.StopPlayingSoundMessageElementEvent(messageElement));
                            }
                        });
                    } else {
                        SoundManager.getInstance().stopPlayback();
                    }
                }
            });

            // Restores state on every bind. The animation runs only when this element's non-empty
            // uuid is the one SoundManager is playing; otherwise it is stopped and the static play
            // icon is shown.
            if (!TextUtils.isEmpty(uuid) && uuid.equals(SoundManager.getInstance().getPlayingUuid())) {
                rightSoundIcon.setImageDrawable(rightSoundAnimation);
                rightSoundAnimation.start();
            } else {
                rightSoundAnimation.stop();
                rightSoundIcon.setImageResource(R.mipmap.msg_out_sound_play3);
            }
        } else {
            leftContainer.setVisibility(View.VISIBLE);
            rightContainer.setVisibility(View.GONE);
            // State 0 marks an incoming clip as not yet heard and shows the unread dot; any other
            // state hides it.
            unreadIcon.setVisibility(((SoundMessageElement) messageElement).getState() == 0 ? View.VISIBLE : View.GONE);

            leftDurationView.setWidth(SoundManager.getDurationWidth(soundElem));
            leftDurationView.setText(soundElem.getDuration() + "'");
            leftDurationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an incoming clip marks it heard before playback starts. The dot is
                    // hidden, the state is set to 1, and the matching unlistened-sound record is
                    // deleted.
                    unreadIcon.setVisibility(View.GONE);
                    ((SoundMessageElement) messageElement).setState(1);

                    // Maps the conversation type to the string key that DataHelper expects. Types
                    // other than C2C and Group fall back to "Invalid".
                    String conversationType = "Invalid";
                    if (TIMConversationType.C2C.equals(messageElement.getConversationType()))
                        conversationType = "C2C";
                    else if (TIMConversationType.Group.equals(messageElement.getConversationType()))
                        conversationType = "Group";

                    // The record is identified by conversation type, peer, current user id and the
                    // element's own getUuid, with null passed as the last argument.
                    DataHelper.getInstance().deleteUnlistenedSound(conversationType, messageElement.getMessage().getConversation().getPeer(),
                                                                   LangLandApp.instance.getCurrentUser().getUser_id(),
                                                                   ((SoundMessageElement) messageElement).getUuid(), null);
                    // Same play/stop toggle as on the outgoing side, but it drives the left icon
                    // and animation.
                    if (TextUtils.isEmpty(uuid) || !uuid.equals(SoundManager.getInstance().getPlayingUuid())) {
                        SoundManager.getInstance().play(soundElem, new SoundManager.MediaPlayerListener() {
                            @Override
                            public void onSoundPlayStart() {
                                leftSoundIcon.setImageDrawable(leftSoundAnimation);
                                leftSoundAnimation.start();
                            }

                            @Override
                            public void onSoundPlayStop() {
                                EventBus.getDefault().post(new MessageManager.StopPlayingSoundMessageElementEvent(messageElement));
                            }

                            @Override
                            public void onSoundPlayError() {
                                EventBus.getDefault().post(new MessageManager.StopPlayingSoundMessageElementEvent(messageElement));
                            }
                        });
                    } else {
                        SoundManager.getInstance().stopPlayback();
                    }
                }
            });

            // Same bind-time restore as on the outgoing side, with the incoming play icon as the
            // idle image.
            if (!TextUtils.isEmpty(uuid) && uuid.equals(SoundManager.getInstance().getPlayingUuid())) {
                leftSoundIcon.setImageDrawable(leftSoundAnimation);
                leftSoundAnimation.start();
            } else {
                leftSoundAnimation.stop();
                leftSoundIcon.setImageResource(R.mipmap.msg_in_sound_play3);
            }
        }
    }
}
