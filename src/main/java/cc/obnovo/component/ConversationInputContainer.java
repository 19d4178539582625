/*
 * Wires up the chat input bar once its layout is inflated. Each icon forwards its click to the
 * attached ConversationFrameLayout. The send button is enabled only while the edit text holds
 * text, and it hands the trimmed text to the ConversationDelegate. Typed emoji are rewritten with
 * spans. The delegate must be set after inflation and before the view is attached: attaching loads
 * the saved draft for the delegate's conversation type and peer, and detaching saves the trimmed
 * text as the new draft or clears it when empty.
 */
package cc.obnovo.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.obnovo.R;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.im.model.ConversationDelegate;
import cc.obnovo.utils.AndroidEmoji;

public class ConversationInputContainer extends LinearLayout {
  private LLEditText mMessageEditText;
  private ImageView mEmojiButton;
  private ImageView mSoundRecord;
  private ImageView mChoosePicture;
  private ImageView mRewardView;
  private ImageView mChooseContact;
  private ImageView mDial;
  private Button mSendButton;
  private ConversationFrameLayout mConversationFrameLayout;

  private ConversationDelegate mDelegate;

  public ConversationInputContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ConversationInputContainer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ConversationInputContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void setConversationFrameLayout(ConversationFrameLayout frameLayout) {
    mConversationFrameLayout = frameLayout;
  }

  /**
   * Must run after onFinishInflate, because it touches mDial and mRewardView. For a type name of
   * exactly "Group" the dial and reward icons are hidden, and nothing here makes them visible
   * again for other types.
   */
  public void setConversationDelegate(ConversationDelegate delegate) {
    mDelegate = delegate;
    if ("Group".equals(mDelegate.getConversationTypeName())) {
      mDial.setVisibility(View.GONE);
      mRewardView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mMessageEditText = (LLEditText) findViewById(R.id.message_edit_text);
    mSendButton = (Button) findViewById(R.id.send_voice_message_button);
    // Starts disabled because the edit text begins empty; from then on the text watcher below
    // decides the state, including when a loaded draft is set.
    mSendButton.setEnabled(false);
    mEmojiButton = (ImageView) findViewById(R.id.show_emoji);
    mSoundRecord = (ImageView) findViewById(R.id.sound_record);
    mChoosePicture = (ImageView) findViewById(R.id.choose_picture);
    mRewardView = (ImageView) findViewById(R.id.reward);
    mChooseContact = (ImageView) findViewById(R.id.choose_contact);
    mDial = (ImageView) findViewById(R.id.dial);
    mEmojiButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each icon listener does nothing until setConversationFrameLayout has been called.
        if (null != mConversationFrameLayout) {
          mConversationFrameLayout.onClickEmojiButton();
        }
      }
    });
    mSoundRecord.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != mConversationFrameLayout) {
          mConversationFrameLayout.onClickSoundButton();
        }
      }
    });
    mChoosePicture.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != mConversationFrameLayout) {
          mConversationFrameLayout.onClickPictureButton();
        }
      }
    });
    mRewardView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != mConversationFrameLayout) {
          mConversationFrameLayout.onClickPresentButton();
        }
      }
    });
    mChooseContact.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != mConversationFrameLayout) {
          mConversationFrameLayout.onClickContactButton();
        }
      }
    });
    mDial.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != mConversationFrameLayout) {
          mConversationFrameLayout.onClickDialButton();
        }
      }
    });
    mMessageEditText.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only the initial press notifies the frame layout, so one tap produces one callback
        // rather than one per move or release event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (null != mConversationFrameLayout) {
            mConversationFrameLayout.onTouchLLEditText();
          }
        }
        // Returning false leaves the event unconsumed, so the edit text still handles focus and
        // cursor placement itself.
        return false;
      }
    });
    mMessageEditText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text greys out and disables sending. Whitespace-only text counts as non-empty here
        // and enables the button, since trimming happens only when sending.
        if (TextUtils.isEmpty(s)) {
          mSendButton.setEnabled(false);
          mSendButton.setTextColor(Color.parseColor("#888888"));
        } else {
          mSendButton.setEnabled(true);
          mSendButton.setTextColor(Color.parseColor("#178cd9"));
        }
      }

      @Override public void afterTextChanged(Editable s) {
        // Re-set the text with converted emoji without triggering this watcher again
        if(AndroidEmoji.containsEmoji(s.toString())) {
          // The selection is saved because setText moves the caret. Restoring it afterwards keeps
          // the cursor where the user was typing when the spans were applied.
          int selectStart = mMessageEditText.getSelectionStart();
          int selectEnd = mMessageEditText.getSelectionEnd();
          mMessageEditText.removeTextChangedListener(this);
          mMessageEditText.setText(AndroidEmoji.addEmojiSpans(s.toString()));
          mMessageEditText.addTextChangedListener(this);
          mMessageEditText.setSelection(selectStart, selectEnd);
        }
      }
    });
    mSendButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Without a delegate the click neither sends nor clears the field. Otherwise the trimmed
        // text is sent and the field is emptied, which disables the button again through the
        // watcher.
        if(mDelegate != null) {
          mDelegate.sendTextMessage(mMessageEditText.getText().toString().trim());
          mMessageEditText.setText("");
        }
      }
    });
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Requires mDelegate, so setConversationDelegate must come first. The draft arrives through a
    // callback, and a successful result replaces the current text. Errors are ignored and leave
    // the field unchanged.
    DataHelper.getInstance().getDraft(mDelegate.getConversationTypeName(), mDelegate.getPeer(), new DatabaseCallBack<String>() {
      @Override public void onSuccess(String obj) {
        mMessageEditText.setText(obj);
      }

      @Override public void onError(String error) {

      }
    });
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Trimming means whitespace-only input clears the stored draft instead of saving blanks.
    String draftStr = mMessageEditText.getText().toString().trim();
    if(TextUtils.isEmpty(draftStr)) {
      DataHelper.getInstance().clearDraft(mDelegate.getConversationTypeName(), mDelegate.getPeer());
    } else {
      DataHelper.getInstance().saveDraft(mDelegate.getConversationTypeName(), mDelegate.getPeer(), draftStr);
    }
  }

  /**
   * Package-private, so only classes in this package can reach these views.
   */
  LLEditText getMessageEditText() {
    return mMessageEditText;
  }

  ImageView getEmojiButton() {
    return mEmojiButton;
  }

  ImageView getSoundRecord() { return mSoundRecord; }
}
