/*
 * Shows a full-screen translucent dialog for picking online (1) or offline (0) status. Taps on
 * online, offline, the cancel text and an in-layout outside area all go to onClick, which reports
 * a status to the listener and closes the dialog. Any tap other than online or offline is reported
 * as -1. The context field is only stored by setContext.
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

public class SelectOnlineStatusDialog extends DialogFragment implements View.OnClickListener {
    public static final int ONLINE = 1;
    public static final int OFFLINE = 0;
    private SelectStatusListener statusListener;
    private Context context;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    public void setStatusListener(SelectStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public interface SelectStatusListener {
        void OnSelectStatusAction(int status);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_select_online, container);
        // A touch outside the window cancels with no callback, unlike a tap on out_side_area,
        // which goes through onClick.
        getDialog().setCanceledOnTouchOutside(true);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView online = (TextView) view.findViewById(R.id.online);
        TextView offline = (TextView) view.findViewById(R.id.offline);
        TextView cancel = (TextView) view.findViewById(R.id.text_cancel);
        // out_side_area is a view inside this layout, so a tap on it reaches onClick, which
        // dismisses and still reports -1.
        View out=view.findViewById(R.id.out_side_area);
        out.setOnClickListener(this);
        online.setOnClickListener(this);
        offline.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Stays -1 for every view other than online and offline.
        int status = -1;
        switch (view.getId()) {
            case R.id.out_side_area:
                // The listener is still called with -1 after this dismiss, because the switch only
                // breaks.
                dismiss();
                break;
            case R.id.online:
                status = ONLINE;
                break;
            case R.id.offline:
                status = OFFLINE;
                break;
            case  R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
        // The listener is called for every tap, so it must ignore -1 rather than treat it as a
        // status.
        if (statusListener != null) statusListener.OnSelectStatusAction(status);
        // Dismisses only if the dialog is still showing and the fragment is resumed, so an earlier
        // dismiss in the switch is not repeated.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) dismiss();
    }

}
