/*
 * Shows a full-screen translucent sheet of photo actions (delete, browse, take photo, gallery),
 * passes the tapped action to one registered listener as an int code, then closes. Callers set the
 * listener and can hide the delete row with setShowDel before the view is built, because
 * onViewCreated reads that flag only once. Every click goes through onClick, so the listener can
 * also receive -1 when the tap was not on an action row.
 */
package cc.obnovo.component;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;

public class SelectPhotoActionDialog extends DialogFragment implements View.OnClickListener {

    public static final int DEL = 0;
    public static final int BROWSER = 1;
    public static final int TAKEPHOTO = 2;
    public static final int GALLERY = 3;

    private Context context;

    /**
     * Read only in onViewCreated, so changing it after the view exists does not change the rows
     * shown.
     */
    private boolean showDel = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen translucent style lets the inflated layout cover the screen, so the
        // out_side_area view can catch taps around the panel.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_photo_action, container);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView tvDel = (TextView) view.findViewById(R.id.delete);
        TextView tvBrowser = (TextView) view.findViewById(R.id.browser);
        TextView tvTakePhoto = (TextView) view.findViewById(R.id.takepicture);
        TextView tvGallery = (TextView) view.findViewById(R.id.gallery);
        TextView tvCancel = (TextView) view.findViewById(R.id.text_cancel);

        // GONE takes the delete row out of the layout, so the remaining rows close the gap.
        if (!showDel) {
            tvDel.setVisibility(View.GONE);
        }

        view.findViewById(R.id.out_side_area).setOnClickListener(this);

        tvDel.setOnClickListener(this);
        tvBrowser.setOnClickListener(this);
        tvTakePhoto.setOnClickListener(this);
        tvGallery.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    public interface SelectPhotoDialogListener {
        void OnSelectAction(int action);
    }

    private SelectPhotoDialogListener photoDialogListener;

    public void setPhotoDialogListener(SelectPhotoDialogListener photoDialogListener) {
        this.photoDialogListener = photoDialogListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for any id without an action, such as text_cancel (which falls to default) or
        // the outside area, and that -1 is still passed to the listener.
        int action = -1;
        switch (v.getId()) {
            case R.id.delete:
                action = DEL;
                break;

            case R.id.browser:
                action = BROWSER;
                break;

            case R.id.takepicture:
                action = TAKEPHOTO;
                break;

            case R.id.gallery:
                action = GALLERY;
                break;
            case R.id.out_side_area:
            case R.id.cancel:
                // Closes the dialog here, before the listener is called with -1.
                dismiss();
                break;
            default:
                break;
        }
        if (photoDialogListener != null) {
            photoDialogListener.OnSelectAction(action);
        }
        // Dismisses after any click, but only while the dialog is showing and the fragment is
        // resumed, so no dismiss transaction is committed when the fragment is stopped or
        // detached.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }
}
