package cc.obnovo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The message input field of the conversation screen; the EmojiContainer types into it.
 */
public class LLEditText extends EditText {

    public LLEditText(Context context) {
        super(context);
    }

    public LLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LLEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
