/*
 * Lists report reasons, one Label per row, each showing that label's reason text. The constructor
 * copies the given labels into its own list, so later changes to the caller's list do not reach
 * the adapter.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.datacenter.model.Label;

import java.util.ArrayList;
import java.util.List;

public class ReportReasonAdpter extends BaseAdapter {

    private Context context;
    private List<Label> resons =new ArrayList<Label>();
    private LayoutInflater inflater;
    public ReportReasonAdpter(Context context, List<Label> resons) {
        super();
        this.resons.addAll(resons);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return resons.size();
    }

    @Override
    public Label getItem(int position) {
        return resons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for every row and convertView is ignored. The
        // report_reason_item root is cast straight to TextView, so that layout's root must be a
        // TextView.
        View v =inflater.inflate(R.layout.report_reason_item,null);
        ((TextView)v ).setText(getItem(position).getReason());
        return v;
    }
}
