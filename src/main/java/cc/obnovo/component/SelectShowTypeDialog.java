/*
 * Offers a choice between camera mode and video mode, sends CAMERA or VIDEO to a listener, then
 * closes. The cancel row also reaches the listener, with -1, before the dialog closes, so
 * listeners must ignore any code other than these two constants.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;

public class SelectShowTypeDialog extends DialogFragment implements View.OnClickListener {

    public static final int CAMERA = 0;
    public static final int VIDEO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_show_type, container);
        // Touches outside the dialog window cancel it.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.release_mode_camera).setOnClickListener(this);
        view.findViewById(R.id.release_mode_video).setOnClickListener(this);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
    }

    public interface SelectShowTypeDialogListener {
        void OnSelectModer(int moder);
    }

    private SelectShowTypeDialogListener selectShowTypeDialogListener;

    public void setSelectShowTypeDialogListener(SelectShowTypeDialogListener selectShowTypeDialogListener) {
        this.selectShowTypeDialogListener = selectShowTypeDialogListener;
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for text_cancel, the only other row with a click listener.
        int moder = -1;
        switch (v.getId()) {
            case R.id.release_mode_camera:
                moder = CAMERA;
                break;
            case R.id.release_mode_video:
                moder = VIDEO;
                break;
            default:
                break;
        }
        if (selectShowTypeDialogListener != null) {
            selectShowTypeDialogListener.OnSelectModer(moder);
        }
        // Dismisses only while the dialog is showing and the fragment is resumed, so no dismiss is
        // committed after the fragment has stopped.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }
}
