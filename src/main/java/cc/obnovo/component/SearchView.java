/*
 * Builds a search box from search_layout, made of a text field and a delete icon. Each text change
 * shows or hides the delete icon and asks the listener to refresh autocomplete with the current
 * text. The keyboard's search action asks the listener to search and then toggles the soft
 * keyboard. The delete icon clears the text, which also runs the text watcher with empty text. The
 * listener is optional, and every callback checks it for null.
 */
package cc.obnovo.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;

public class SearchView extends LinearLayout implements View.OnClickListener {
    private EditText etInput;
    private ImageView ivDelete;
    private SearchViewListener mListener;
    private ArrayAdapter<String> mHintAdapter, mAutoCompleteAdapter;
    private Context mContext;

    public void setSearchViewListener(SearchViewListener listener) {
        this.mListener = listener;
    }


    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflates into this layout itself, so the views looked up in initViews are its children;
        // initViews must run after this call.
        LayoutInflater.from(context).inflate(R.layout.search_layout, this);
        initViews();
    }

    private void initViews() {
        etInput = (EditText) findViewById(R.id.search_et_input);
        ivDelete = (ImageView) findViewById(R.id.search_iv_delete);

        ivDelete.setOnClickListener(this);
        etInput.addTextChangedListener(new EditChangedListener());
        etInput.setOnClickListener(this);

        /** 按下输入法的搜索键时进行搜索 **/
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = etInput.getText().toString();
                    notifyStartSearching(text);
                }
                // Returns true for every action, not only search, so the field consumes all editor
                // actions and the default IME handling never runs.
                return true;
            }
        });
    }

    private void notifyStartSearching(String text) {
        if (mListener != null) {
            // The listener gets the field's text as it reads at this moment.
            mListener.onSearch(etInput.getText().toString());
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state; with HIDE_NOT_ALWAYS it hides a keyboard that
        // was not forced open, and it runs after the search callback.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public void setTipsHintAdapter(ArrayAdapter<String> adapter) {
        this.mHintAdapter = adapter;
    }

    public void setAutoCompleteAdapter(ArrayAdapter<String> adapter) {

        this.mAutoCompleteAdapter = adapter;

    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty text hides the delete icon; any character, even a single space, shows it.
            if (!"".equals(charSequence.toString())) {
                ivDelete.setVisibility(VISIBLE);
            } else {
                ivDelete.setVisibility(GONE);
            }

            if (mListener != null) {
                // Fires on every edit, including the clear done by the delete icon, which sends an
                // empty string.
                mListener.onRefreshAutoComplete(charSequence + "");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_iv_delete:
                // Setting empty text already runs onTextChanged, which hides the icon and
                // refreshes autocomplete with ""; the next line repeats the hide.
                etInput.setText("");
                ivDelete.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    public void setSearchHint(String hint) {
        if (etInput != null) {
            etInput.setHint(hint);
        }
    }

    public String getText() {
        if (etInput != null) {
            return etInput.getText().toString();
        } else {
            return "";
        }
    }

    public void setMaxLength(int length) {
        if (etInput != null) {
            // Replaces any filters already on the field with just this length limit; for example,
            // setMaxLength(20) stops input at 20 characters.
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(length)};
            etInput.setFilters(filters);
        }
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        if (etInput != null) {
            // The watcher is added alongside the internal one, which keeps running.
            etInput.addTextChangedListener(textWatcher);
        }
    }


    public EditText getEditText() {
        return etInput;
    }

    public interface SearchViewListener {

        void onRefreshAutoComplete(String text);

        void onSearch(String message);
    }
}
