/*
 * A full-screen dialog that lists ReceiverType entries so the user can pick a collection mode. The
 * caller supplies the list, and optionally an activity and a listener, before the dialog is shown.
 * Tapping a row only records it in select and refreshes the adapter. Any click on the confirm view
 * reports that choice to the listener and then dismisses the dialog.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.ReceiverTypeAdapter;
import cc.obnovo.datacenter.model.ReceiverType;

import java.util.ArrayList;
import java.util.List;

public class ReceiverTypeDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    private ListView listView;
    private ReceiverTypeAdapter adapter;
    private ReceiverType select;
    private ReceiverTypeListener receiverTypeListener;
    /**
     * Starts as an empty list so the adapter can be built even if setReceiverTypes is never
     * called. Because the adapter is created in onViewCreated from the list held at that moment,
     * replacing the list later does not reach it.
     */
    private List<ReceiverType> receiverTypes = new ArrayList<ReceiverType>();
    private BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_lang, container);
        this.setCancelable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // An activity passed to setActivity takes priority; otherwise the host is used if it is a
        // BaseActivity, and activity stays null if it is not.
        if (activity == null && getActivity() instanceof BaseActivity) {
            activity = (BaseActivity) getActivity();
        }
        listView = (ListView) view.findViewById(R.id.list);
        ((TextView) view.findViewById(R.id.title_label)).setText(getString(R.string.collection_mode));
        view.findViewById(R.id.text_confirm).setOnClickListener(this);
        adapter = new ReceiverTypeAdapter(receiverTypes, activity, this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_confirm:
                if (receiverTypeListener != null) {
                    // If no row was tapped, select is still null and the listener receives null.
                    receiverTypeListener.selectReceiverType(select);
                }
        }
        // Any click reaches this point. Dismissal happens only while the dialog is showing and the
        // fragment is resumed.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }


    public List<ReceiverType> getReceiverTypes() {
        return receiverTypes;
    }

    public void setReceiverTypes(List<ReceiverType> receiverTypes) {
        this.receiverTypes = receiverTypes;
    }

    public interface ReceiverTypeListener {
        void selectReceiverType(ReceiverType receiverType);
    }

    public void setReceiverTypeListener(ReceiverTypeListener receiverTypeListener) {
        this.receiverTypeListener = receiverTypeListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This only records the choice; the listener hears about it on confirm. Refreshing the
        // adapter redraws the rows so they can reflect the new choice.
        select = receiverTypes.get(position);
        adapter.notifyDataSetChanged();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public ReceiverType getSelect() {
        return select;
    }
}
