/*
 * Shows a menu of actions on an item (report, hide, delete, recommend, collect or uncollect,
 * chat), passes the chosen action code to a listener, then closes. Which rows are visible is
 * decided once in onViewCreated from boolean flags that callers set through the setters before
 * showing the dialog. The checks run in order, so a later flag overrides an earlier one. A click
 * that maps to no action still reaches the listener, as -1.
 */
package cc.obnovo.component;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.obnovo.R;

public class SelectReportDialog extends DialogFragment implements View.OnClickListener {

    public static final int REPORT = 0;
    public static final int HIDE = 1;
    public static final int REOMVE = 2;
    public static final int SHARE = 3;
    public static final int DEL = 4;
    public static final int RECOMMEND = 5;
    public static final int COLLECTION = 6;
    public static final int CANCEL_COLLECTION = 7;
    public static final int CHAT = 8;
    public static final int CANCEL_FOLLOW = 9;

    private Context context;

    /**
     * When false, onViewCreated removes the no_show row from the layout.
     */
    private boolean showHide = true;
    /**
     * The no_show row reports REOMVE when this is true and HIDE when it is false, which is the
     * default.
     */
    private boolean reomve = false;
    private boolean showShare = true;
    private boolean showDel = false;
    /**
     * When true, the delete row is made visible; any other default visibility comes from the
     * layout.
     */
    private boolean showMyDel = false;
    private boolean hideReport = false;
    private boolean showRecommend = false;
    private boolean showCancelCollect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_report, container);
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View tvHide = view.findViewById(R.id.no_show);
        View tvRecommend = view.findViewById(R.id.recommend);
        // The delete row always gets a click listener, but it is shown only when showMyDel or
        // showDel makes it visible.
        View tvDel = view.findViewById(R.id.delete);
        tvDel.setOnClickListener(this);
        View tvCollection = view.findViewById(R.id.collection);
        View tvCancelCollection = view.findViewById(R.id.cancel_collection);
        tvCollection.setOnClickListener(this);
        tvCancelCollection.setOnClickListener(this);
        tvRecommend.setOnClickListener(this);
        View tvChat = view.findViewById(R.id.chat);
        tvChat.setOnClickListener(this);
        view.findViewById(R.id.report).setOnClickListener(this);
        if (!showHide) {
            tvHide.setVisibility(View.GONE);
        }
        if (showRecommend) {
            tvRecommend.setVisibility(View.VISIBLE);
        }
        if (hideReport) {
            view.findViewById(R.id.report).setVisibility(View.GONE);
        }
        if (showMyDel) {
            tvDel.setVisibility(View.VISIBLE);
        }
        // Exactly one of the two collection rows is visible: cancel_collection when
        // showCancelCollect is true, collection otherwise.
        if (showCancelCollect) {
            tvCollection.setVisibility(View.GONE);
            tvCancelCollection.setVisibility(View.VISIBLE);
        } else {
            tvCollection.setVisibility(View.VISIBLE);
            tvCancelCollection.setVisibility(View.GONE);
        }
        // Applied last, so it wins over showHide, hideReport and showMyDel: delete is shown and
        // report and no_show are hidden, even when hideReport is false.
        if (showDel) {
            view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            view.findViewById(R.id.report).setVisibility(View.GONE);
            view.findViewById(R.id.no_show).setVisibility(View.GONE);
        }

        view.findViewById(R.id.text_cancel).setOnClickListener(this);

        tvHide.setOnClickListener(this);
        view.findViewById(R.id.out_side_area).setOnClickListener(this);
    }

    public interface SelectReportDialogListener {
        void OnSelectModer(int moder);
    }

    private SelectReportDialogListener reportDialogListener;

    public void setReportDialogListener(SelectReportDialogListener reportDialogListener) {
        this.reportDialogListener = reportDialogListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for text_cancel and any other id without an action, and is still sent to the
        // listener.
        int moder = -1;
        switch (v.getId()) {
            case R.id.no_show:
                // The no_show row gives one of two codes depending on the reomve flag.
                moder = reomve ? REOMVE : HIDE;
                break;
            case R.id.share:
                moder = SHARE;
                break;
            case R.id.delete:
                moder = DEL;
                break;
            case R.id.recommend:
                moder = RECOMMEND;
                break;
            case R.id.collection:
                moder = COLLECTION;
                break;
            case R.id.chat:
                moder = CHAT;
                break;
            case R.id.cancel_collection:
                moder = CANCEL_COLLECTION;
                break;
            case R.id.report:
                moder = REPORT;
                break;
            case R.id.out_side_area:
                // Closes the dialog before the listener receives -1.
                dismiss();
                break;
            default:
                break;
        }
        if (reportDialogListener != null) {
            reportDialogListener.OnSelectModer(moder);
        }
        // Closes after any click, but only while the dialog is showing and the fragment is
        // resumed, so no dismiss is committed when the fragment is stopped.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }


    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }

    public void setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
    }

    public void setShowCancelCollect(boolean showCancelCollect) {
        this.showCancelCollect = showCancelCollect;
    }
}
