/*
 * Shows a full-screen translucent dialog for choosing a gender. A tap reports MALE (1), FEMALE
 * (-1), or 0 for any other view such as the cancel text, then closes the dialog. A touch outside
 * the window closes it without any callback.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;

public class SelectGenderDialog extends DialogFragment implements View.OnClickListener {
    public static final int FEMALE = -1;
    public static final int MALE = 1;
    private SelectGenderDialogListener selectGenderDialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    public interface SelectGenderDialogListener {
        void onSelectType(int type);
    }

    public void setSelectGenderDialogListener(SelectGenderDialogListener selectGenderDialogListener) {
        this.selectGenderDialogListener = selectGenderDialogListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_select_gender, container);
        // A touch outside cancels the dialog without reaching onClick, so no value is reported in
        // that case.
        getDialog().setCanceledOnTouchOutside(true);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.male_lin).setOnClickListener(this);
        view.findViewById(R.id.female_lin).setOnClickListener(this);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // 0 marks "no choice" here because -1 is already FEMALE; the cancel text delivers this 0
        // to the listener.
        int type = 0;
        switch (view.getId()) {
            case R.id.male_lin:
                type = MALE;
                break;
            case R.id.female_lin:
                type = FEMALE;
                break;
            default:
                break;
        }
        if (selectGenderDialogListener != null) selectGenderDialogListener.onSelectType(type);
        // Dismisses only while the dialog is showing and the fragment is resumed, so it is not
        // dismissed twice or while paused.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) dismiss();
    }

}
