/*
 * Shows evaluation reasons as checkboxes and collects the labels the user ticks in select, which
 * getSelect hands to the caller. Each row is inflated anew and shown checked when its label is
 * already in select. When clickable is on, a tap flips the checkbox and adds or removes its label.
 * setSelect preloads earlier choices.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.obnovo.R;
import cc.obnovo.component.CheckBox;
import cc.obnovo.datacenter.model.Label;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EvalReasonAdapter extends BaseAdapter {

    private static final String TAG = EvalReasonAdapter.class.getSimpleName();
    private List<Label> data;

    private LayoutInflater inflater;

    private Context context;
    /**
     * contains and remove compare entries with the labels' equals.
     */
    private List<Label> select = new ArrayList<Label>();

    private boolean clickable = true;

    public EvalReasonAdapter(Context context, List<Label> data) {
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Label getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // convertView is ignored and a new row is inflated on every call, so each row's
            // checked state comes only from select.
            convertView = inflater.inflate(R.layout.reason_item, null);

            CheckBox checkBoxView = (CheckBox) convertView.findViewById(R.id.checkboxView);
            Label item = data.get(position);
            if (select.contains(item)) {
                checkBoxView.setCheck(true);
            }
            checkBoxView.setLabel(item.getReason());
            checkBoxView.setValue(item.getId());
            // With clickable off no listener is attached, so setClickable must be called before
            // rows are bound to make them read-only.
            if(clickable){
                checkBoxView.setOnClickListener(new CheckBoxOnClick(item, checkBoxView));
            }
            convertView.setTag(checkBoxView);
        } catch (Exception e) {
            Timber.e(e, TAG);
        }
        return convertView;
    }

    class CheckBoxOnClick implements View.OnClickListener {
        private CheckBox checkBox;
        private Label label;

        public CheckBoxOnClick(Label label, CheckBox checkBox) {
            this.label = label;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // The new state is the opposite of what the box shows, and select is updated before
            // the box is redrawn.
            boolean curIsCheck = !checkBox.isCheck();
            if(curIsCheck){
                select.add(label);
            }else {
                select.remove(label);
            }
            checkBox.setCheck(curIsCheck);
        }
    }

    public List<Label> getSelect() {
        // Returns the live list, so later taps keep changing what the caller holds.
        return select;
    }

    public void setSelect(List<Label> select) {
        // Appends to the current selection rather than replacing it, so a label passed twice is
        // stored twice.
        this.select.addAll(select);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
