/*
 * A full-screen translucent dialog fragment that asks for one line of text and passes it to an
 * AlertDialogInputListener. The setters for title, content, errorMsg and maxLength must be called
 * before the view is created, because onViewCreated copies them into the widgets only once. On
 * confirm, an empty field shows errorMsg, and a non-empty result from the listener's dataCheck is
 * shown as the error instead. Only input that passes both checks reaches confirm, after which the
 * dialog is dismissed. Cancel calls cancle and dismisses.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.utils.StringUtil;

    public class AddDialog extends DialogFragment implements View.OnClickListener {
        private String title="";
        private String content="";
        private BaseActivity activity;
        private TextView contentView;
        private TextView titleView;
        private EditText input;
        private String errorMsg="";
        private int maxLength=16;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(0, R.style.AppTheme_Dialog_FullScreen_Translucent);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reuses the forget_dialog layout, so onViewCreated relies on it holding text_title,
            // text_content, input, text_confirm and text_cancle.
            return inflater.inflate(R.layout.forget_dialog,container);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            titleView=(TextView)view.findViewById(R.id.text_title);
            titleView.setText(title);
            contentView=(TextView)view.findViewById(R.id.text_content);
            contentView.setText(content);
            input=(EditText) view.findViewById(R.id.input);
            // The input is capped at maxLength characters here (default 16), as set by
            // setMaxLength before the view is created.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            input.setVisibility(View.VISIBLE);
            view.findViewById(R.id.text_confirm).setOnClickListener(this);
            view.findViewById(R.id.text_cancle).setOnClickListener(this);
        }
        public void setTitle(String title) {
            this.title=title;
        }
        public void setContent(String content) {
           this.content=content;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setActivity(BaseActivity activity){
        this.activity=activity;
    }

        @Override
        public void onClick(View view) {
     // With no listener set, both buttons do nothing, and the dialog stays open even on cancel.
     if(alertDialogInputListener==null){
         return;
     }
    switch (view.getId()){
        case R.id.text_confirm:
            // An empty field shows errorMsg (empty unless setErrorMsg was called), and break keeps
            // the dialog open.
            if(StringUtil.isTextEmpty(input)){
                input.setError(errorMsg);
                break;
            }
            // dataCheck gets the trimmed text; any non-empty string it returns is treated as an
            // error message and blocks confirmation.
            if(!StringUtil.isEmpty(alertDialogInputListener.dataCheck(input.getText().toString().trim()))){
                input.setError(alertDialogInputListener.dataCheck(input.getText().toString().trim()));
                break;
            }
            // confirm receives the trimmed text, so "  abc " arrives as "abc".
            alertDialogInputListener.confirm(input.getText().toString().trim());
            dismiss();
            break;
        case R.id.text_cancle:
            alertDialogInputListener.cancle();
            dismiss();
            break;
    }
        }
        private AlertDialogInputListener alertDialogInputListener;

        /**
         * dataCheck returns an error message, or an empty value for valid input; confirm and
         * cancle are each followed by dismiss().
         */
        public interface AlertDialogInputListener {
            public void confirm(String data);

            public void cancle();
            public String dataCheck(String data);
        }
        public void setAlertDialogInputListener(AlertDialogInputListener listener) {
            alertDialogInputListener = listener;
        }
        /**
         * Takes effect only if called before onViewCreated, which builds the LengthFilter from
         * this value.
         */
        public void  setMaxLength(int maxLength){
            this.maxLength=maxLength;
        }
    }
