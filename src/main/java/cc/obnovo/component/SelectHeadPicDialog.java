/*
 * Offers gallery, camera or cancel in a full-screen translucent dialog. A tap passes OPEN_GALLERY,
 * OPEN_CAMERA, or -1 for any other view such as the cancel text to the listener, then closes the
 * dialog. Listeners must tell -1 apart from the two modes.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;

/**
 * Lets the user choose the head picture source: OPEN_CAMERA (0) or OPEN_GALLERY (1), as its listeners read them.
 */
public class SelectHeadPicDialog extends DialogFragment implements View.OnClickListener {
    public static final int OPEN_GALLERY = 1;
    public static final int OPEN_CAMERA = 0;
    private SelectHeadPicDialogListener selectHeadPicDialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    public interface SelectHeadPicDialogListener {
        void OnSelectModer(int moder);
    }

    public void setSelectHeadPicDialogListener(SelectHeadPicDialogListener selectHeadPicDialogListener) {
        this.selectHeadPicDialogListener = selectHeadPicDialogListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike onCreateView in the other choice dialogs, it leaves outside-touch cancelling at
        // the dialog's default.
        return inflater.inflate(R.layout.activity_select_head_pic, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.text_gallery).setOnClickListener(this);
        view.findViewById(R.id.text_camera).setOnClickListener(this);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays -1 when cancel is tapped, and that value still reaches the listener.
        int moder = -1;
        switch (view.getId()) {
            case R.id.text_gallery:
                moder = OPEN_GALLERY;
                break;
            case R.id.text_camera:
                moder = OPEN_CAMERA;
                break;
            default:
                break;
        }
        // The listener runs before the dismissal check, while the dialog may still be showing.
        if (selectHeadPicDialogListener != null) selectHeadPicDialogListener.OnSelectModer(moder);
        // Dismisses only while the dialog is showing and the fragment is resumed.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) dismiss();
    }

}
