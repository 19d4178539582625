/*
 * Shows a list of options, given as string resource ids, and reports which one the user tapped.
 * newInstance checks the inputs and packs them into the fragment arguments. onCreate reads them
 * back, and onCreateView builds one option view per id, tagged with its index. onAttach resolves
 * the listener from the parent fragment, or from the activity if there is none. onClick passes the
 * index, the array, the type and the extra bundle to that listener, then dismisses.
 */
package cc.obnovo.component;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.obnovo.R;

public class SelectionDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = SelectionDialog.class.getSimpleName();

    public static final String SELECTION_OPTIONS = "selection_options";
    public static final String SELECTION_TYPE = "selection_type";
    public static final String SELECTION_BUNDLE = "selection_bundle";
    public static final String SELECTION_NOT_NEED_CANCEL = "selection_not_need_cancel";

    /**
     * Filled from the arguments in onCreate; mSelections holds string resource ids passed to
     * setText, not plain values.
     */
    private int[] mSelections;
    private int mSelectionType;
    private Bundle mArgumentsBundle;
    private boolean mNotNeedCancel;

    /**
     * 一个选择dialog，显示几个选项，每个选项就是一个int值，给这个int值设置 setText()，在用户选择后，返回选择的是第几个，更便于使用
     * @param selections array of int value for setText();
     * @param selectionType int value for user to judge.
     * @param bundle data for extra
     * @param notNeedCancel boolean to hide the cancel button. true to hide it, false to show it.
     * @return SelectionDialog instance.
     */
    public static SelectionDialog newInstance(int[] selections, int selectionType, Bundle bundle, boolean notNeedCancel) {
        // Rejecting null or empty arrays also ensures that onCreateView creates at least one
        // option view, which the hidden-cancel margin change relies on.
        if (selections == null || selections.length < 1) {
            throw new IllegalArgumentException("selections array's length must be larger than 0!");
        }
        SelectionDialog selectionDialog = new SelectionDialog();
        Bundle b = new Bundle();
        b.putIntArray(SELECTION_OPTIONS, selections);
        b.putInt(SELECTION_TYPE, selectionType);
        // The extra bundle is optional; when it is absent, getBundle in onCreate yields null and
        // the listener receives null.
        if (bundle != null) {
            b.putBundle(SELECTION_BUNDLE, bundle);
        }
        b.putBoolean(SELECTION_NOT_NEED_CANCEL, notNeedCancel);
        selectionDialog.setArguments(b);
        return selectionDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
        // Read from the arguments rather than from fields set in the factory, because the
        // framework restores arguments when it recreates a fragment; a dialog not built through
        // newInstance has no arguments here.
        Bundle arguments = getArguments();
        mSelections = arguments.getIntArray(SELECTION_OPTIONS);
        mSelectionType = arguments.getInt(SELECTION_TYPE);
        mArgumentsBundle = arguments.getBundle(SELECTION_BUNDLE);
        mNotNeedCancel = arguments.getBoolean(SELECTION_NOT_NEED_CANCEL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.selection_dialog, container);
        // A tap on the root view, which has no tag, reaches onClick and only dismisses.
        rootView.setOnClickListener(this);
        LinearLayout container_ll = (LinearLayout) rootView.findViewById(R.id.selection_dialog_option_container);
        TextView tv = null;
        // Each option's tag is its index; with three ids the tags are 0, 1 and 2, and tapping the
        // middle option reports which = 1. After the loop, tv holds the last option view.
        for (int i = 0, length = mSelections.length; i < length; i++) {
            tv = (TextView) inflater.inflate(R.layout.selection_dialog_option_item, container_ll, false);
            tv.setText(mSelections[i]);
            tv.setTag(i);
            tv.setOnClickListener(this);
            container_ll.addView(tv, i);
        }
        TextView cancel_tv = (TextView) rootView.findViewById(R.id.cancel);
        if (mNotNeedCancel) {
            // 隐藏 取消，更改最后一个 TextView的边距
            ((LinearLayout.LayoutParams) tv.getLayoutParams()).setMargins(0, 0, 0, 0);
            cancel_tv.setVisibility(View.GONE);
        }
        else {
            cancel_tv.setOnClickListener(this);
        }
        getDialog().setCanceledOnTouchOutside(true); // 点击外边 消失 对话框
        return rootView;
    }

    public interface SelectionDialogListener {
        //返回选中的是第几个，selections[] 选中项对应的数组，selectionType, bundle为 这个对话框所需要的额外信息
        void onSelected(int which, int[] selections, int selectionType, Bundle bundle);
    }

    private SelectionDialogListener mSelectionDialogListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 这里Listener可能是由Activity实现的，也可能是由Fragment实现的，
        // 优先级：如果有parentFragment，监听器由展示对话框的fragment实现，
        // 如果没有parentFragment，监听器由activity实现

        Fragment parentFragment = getParentFragment();
        try {
            if (parentFragment != null) {
                mSelectionDialogListener = (SelectionDialogListener) parentFragment;
            }
            else {
                mSelectionDialogListener = (SelectionDialogListener) activity;
            }
        } catch (ClassCastException e) {
            // Rethrown naming whichever object was expected to implement the interface, the parent
            // fragment or the activity.
            throw new ClassCastException((parentFragment != null? parentFragment.toString() : (activity.toString())) + " must implement SelectionDialogListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only option views carry an Integer tag, so the cancel button and the root view skip the
        // callback.
        if (v.getTag() instanceof Integer) {
            int which = (int) v.getTag();
            if (mSelectionDialogListener != null) {
                mSelectionDialogListener.onSelected(which, mSelections, mSelectionType, mArgumentsBundle);
            }
        }
        // Every click dismisses, whether it came from an option, cancel or the root view.
        this.dismiss();
    }
}
