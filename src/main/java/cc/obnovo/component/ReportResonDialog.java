/*
 * Shows a full-screen translucent dialog that lists report reasons as Label items. Tapping a row
 * passes that Label to the registered listener and closes the dialog; the cancel text only closes
 * it. The reason list and the listener are plain fields set by the caller. setResons must run
 * before the view is built, because onCreateView hands the current list to the adapter once.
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

import cc.obnovo.R;
import cc.obnovo.adapter.ReportReasonAdpter;
import cc.obnovo.datacenter.model.Label;

import java.util.ArrayList;
import java.util.List;

public class ReportResonDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Starts as an empty list, so the list view still builds, with no rows, when setResons is
     * never called.
     */
    private List<Label> resons = new ArrayList<>();
    private SelectReportResonListener reportResonListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {
        // Reads the item back through the adapter rather than the field, so the Label is the one
        // that row displayed.
        Label reson = (Label) adapterView.getAdapter().getItem(position);
        if (reportResonListener != null) {
            reportResonListener.OnSelectReson(reson);
        }
        // Dismisses even when no listener is set, so a row tap always closes the dialog.
        dismiss();
    }

    public interface SelectReportResonListener {
        void OnSelectReson(Label reson);
    }

    public void setReportResonListener(SelectReportResonListener reportResonListener) {
        this.reportResonListener = reportResonListener;
    }


    /**
     * Only stores the reference; a list set after onCreateView has run is not shown until the view
     * is built again.
     */
    public void setResons(List<Label> resons) {
        this.resons = resons;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.report_reason, container);
        ListView reason= (ListView) root.findViewById(R.id.reason);
        ReportReasonAdpter adapter = new ReportReasonAdpter(getActivity(), resons);
        reason.setAdapter(adapter);
        reason.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Cancel is wired once the view exists; onClick dismisses for any view and reports
        // nothing.
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        dismiss();
    }
}
