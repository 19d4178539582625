/*
 * Lets the user pick a language from a non-cyclic wheel of full names and passes the chosen
 * LanguageInfo to a listener when submit is tapped. Call setLangs, and optionally setSubmit,
 * before the view is built, because onViewCreated reads both once. selectLang follows the wheel:
 * it is set to the first entry when the view is built and replaced on each change.
 */
package cc.obnovo.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.component.datepickwheel.OnWheelChangedListener;
import cc.obnovo.component.datepickwheel.WheelView;
import cc.obnovo.component.datepickwheel.adapters.ArrayWheelAdapter;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.utils.StringUtil;

import java.util.List;

public class SelectSparringLangDialog extends DialogFragment implements View.OnClickListener {
    /**
     * If this is null or empty, the wheel gets no adapter and selectLang stays null, so submit
     * then reports null.
     */
    private List<LanguageInfo> langs = null;

    private LanguageInfo selectLang;

    private WheelView timeWheel;
    private String submit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_practice_time, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.cancel).setOnClickListener(this);
        TextView labelView = (TextView) view.findViewById(R.id.label_name);
        TextView tvSubmit = (TextView) view.findViewById(R.id.submit);
        tvSubmit.setOnClickListener(this);
        // The submit label is replaced only when a non-empty text was supplied; otherwise the
        // layout's own text stays.
        if(!StringUtil.isEmpty(submit)){
            tvSubmit.setText(submit);
        }
        labelView.setText(getString(R.string.language));
        timeWheel = (WheelView) view.findViewById(R.id.time);
        timeWheel.setCyclic(false);
        if (langs != null && langs.size() > 0) {
            // Set before the change listener exists, because setCurrentItem(0) below runs with no
            // listener yet and so cannot update it.
            selectLang = langs.get(0);
            String[] langNames = new String[langs.size()];
            for (int i = 0; i < langs.size(); i++) {
                langNames[i] = langs.get(i).getFull_name();
            }
            timeWheel.setAdapter(new ArrayWheelAdapter<>(langNames, langs.size()));
            timeWheel.setCurrentItem(0);
            timeWheel.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Reads the list held when the callback runs, so replacing langs after the
                    // view is built changes which item an index refers to.
                    selectLang = langs.get(newValue);
                }
            });
        }
    }

    public interface SelectLangListener {
        void OnSelectLang(LanguageInfo lang);
    }

    private SelectLangListener selectLangListener;

    public void setSelectLangListener(SelectLangListener selectLangListener) {
        this.selectLangListener = selectLangListener;
    }

    public void setSubmit(String submit) {
        this.submit = submit;
    }

    public void setLangs(List<LanguageInfo> langs) {
        this.langs = langs;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only submit reports a language; cancel just dismisses.
        switch (id) {
            case R.id.submit:
                if (selectLangListener != null) {
                    selectLangListener.OnSelectLang(selectLang);
                }
                break;
        }
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }
}
