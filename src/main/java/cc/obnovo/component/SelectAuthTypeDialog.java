/*
 * Shows a full-screen translucent dialog with two choices and a cancel text. A tap reports DAREN
 * (0) for daren_lin, CLUB (1) for jiguo_lin, or -1 for any other view such as cancel, then closes
 * the dialog. A touch outside the window also closes it, but without any callback.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;

public class SelectAuthTypeDialog extends DialogFragment implements View.OnClickListener {
    public static final int DAREN = 0;
    public static final int CLUB = 1;
    private SelectAuthDialogListener selectAuthDialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    public interface SelectAuthDialogListener {
        void onSelectType(int type);
    }

    public void setSelectAuthDialogListener(SelectAuthDialogListener selectAuthDialogListener) {
        this.selectAuthDialogListener = selectAuthDialogListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_select_auth, container);
        // A touch outside cancels the dialog without reaching onClick, so no type is reported in
        // that case.
        getDialog().setCanceledOnTouchOutside(true);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.daren_lin).setOnClickListener(this);
        view.findViewById(R.id.jiguo_lin).setOnClickListener(this);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays -1 for the cancel text, and the listener still receives it.
        int type = -1;
        switch (view.getId()) {
            case R.id.daren_lin:
                type = DAREN;
                break;
            case R.id.jiguo_lin:
                type = CLUB;
                break;
            default:
                break;
        }
        if (selectAuthDialogListener != null) selectAuthDialogListener.onSelectType(type);
        // Dismisses only while the dialog is showing and the fragment is resumed, so dismiss is
        // not called on a dialog that is already gone or on a fragment that is paused.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) dismiss();
    }

}
