/*
 * Shows a full-screen list of languages and keeps a second list of the ones the user has checked.
 * Callers set the languages, the BaseActivity and the listener before the view is created, since
 * onViewCreated builds the TopicLangAdapter from those fields. The adapter is also given this
 * dialog. Each row tap toggles a language in select. Confirm passes that same list to the
 * listener, and any click reaching onClick closes the dialog.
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

import java.util.ArrayList;
import java.util.List;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicLangAdapter;
import cc.obnovo.datacenter.model.LanguageInfo;

/**
 * Full-screen list dialog for choosing the languages of a topic: a tap checks or unchecks a
 * language, confirm reports the checked ones to the TopicLangListener.
 */
public class TopicLangDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TopicLangAdapter adapter;
    private List<LanguageInfo> langs = new ArrayList<LanguageInfo>();
    /**
     * Holds the checked languages in tap order. The same list object is handed to the listener and
     * returned by getSelect.
     */
    private List<LanguageInfo> select = new ArrayList<LanguageInfo>();
    private TopicLangListener langListener;
    private BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_Dialog_FullScreen_Translucent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.topic_lang, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // An activity given through setActivity takes precedence. Otherwise the host is used if it
        // is a BaseActivity, and the field stays null for any other host.
        if (activity == null && getActivity() instanceof BaseActivity) {
            activity = (BaseActivity) getActivity();
        }
        ListView listView = (ListView) view.findViewById(R.id.list);
        ((TextView) view.findViewById(R.id.title_label)).setText(getString(R.string.topic_lang_title));
        view.findViewById(R.id.text_confirm).setOnClickListener(this);
        // The adapter gets the langs list as it is now, so setLangs must be called before the view
        // is created for its languages to show.
        adapter = new TopicLangAdapter(langs, activity, this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageInfo info = langs.get(position);
        // This is a toggle: remove returns true if the language was checked, which unchecks it,
        // and otherwise the language is added. remove uses equals, so equal LanguageInfo objects
        // count as one.
        if (!select.remove(info)) {
            select.add(info);
        }
        // Redraws all rows so the adapter can show the new checked state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Without a listener, confirm just closes the dialog.
        if (v.getId() == R.id.text_confirm && langListener != null) {
            langListener.selectLang(select);
        }
        // The guard keeps dismiss from running on a hidden dialog or on a fragment that is not
        // resumed.
        if (getDialog() != null && getDialog().isShowing() && isResumed()) {
            dismiss();
        }
    }

    public void setLangs(List<LanguageInfo> langs) {
        // Stores the caller's list itself, so later changes the caller makes to it show here.
        this.langs = langs;
    }

    public List<LanguageInfo> getSelect() {
        return select;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setLangListener(TopicLangListener langListener) {
        this.langListener = langListener;
    }

    public interface TopicLangListener {
        void selectLang(List<LanguageInfo> selectedLangs);
    }
}
