/*
 * Fills the grid from the inflated layout with one image per emoji from AndroidEmoji, and wires
 * the grid and the delete button to this view. Inserting and deleting edit the LLEditText given
 * through setLLEditText; until it is set, taps do nothing. Each emoji's code is treated as a
 * Unicode code point and becomes a string of one or two chars.
 */
package cc.obnovo.component;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import cc.obnovo.R;
import cc.obnovo.im.model.Emoji;
import cc.obnovo.utils.AndroidEmoji;

/**
 * The emoji panel under the conversation input: a tap on an emoji types it at the cursor of the
 * LLEditText, the delete key removes the character before the cursor.
 */
public class EmojiContainer extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
    private LLEditText mLLEditText;
    private List<Emoji> mEmojiList;

    public EmojiContainer(Context context) {
        super(context);
    }

    public EmojiContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEmojiList = AndroidEmoji.getEmojiList();
        GridView grid = (GridView) findViewById(R.id.emoji_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // A null list shows an empty grid instead of failing.
                return mEmojiList == null ? 0 : mEmojiList.size();
            }

            @Override
            public Object getItem(int position) {
                return mEmojiList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                // Converts 36 dp to pixels; at a density of 2.0 each cell is 72 pixels square.
                int size = (int) (36 * getResources().getDisplayMetrics().density);
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                // getAltCode supplies the drawable resource that is shown, while getCode supplies
                // the character that is inserted.
                imageView.setImageResource(mEmojiList.get(position).getAltCode());
                return imageView;
            }
        });
        grid.setOnItemClickListener(this);
        findViewById(R.id.emoji_delete).setOnClickListener(this);
    }

    public void setLLEditText(LLEditText editText) {
        mLLEditText = editText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mLLEditText == null) {
            return;
        }
        String emoji = new String(Character.toChars(mEmojiList.get(position).getCode()));
        Editable text = mLLEditText.getText();
        // Selection indices are -1 when there is no cursor, so they are clamped to 0; min and max
        // put them in order, so a backwards selection is also replaced.
        int start = Math.max(mLLEditText.getSelectionStart(), 0);
        int end = Math.max(mLLEditText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    @Override
    public void onClick(View v) {
        if (mLLEditText == null) {
            return;
        }
        Editable text = mLLEditText.getText();
        int end = mLLEditText.getSelectionStart();
        if (end > 0) {
            // Steps back one code point rather than one char, so an emoji stored as a surrogate
            // pair is removed whole; at position 0 nothing is deleted.
            text.delete(Character.offsetByCodePoints(text, end, -1), end);
        }
    }

}
