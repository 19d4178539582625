/*
 * Lets the user pick or create a topic label by searching, then returns the choice to the caller.
 * The first rows are the cached recommended labels plus saved history, or they come from
 * SearchTopicLabelPresenter through showLabels when both caches are empty. Each accepted query
 * first shows the typed text as a row of its own. SearchPresenter then answers through
 * showResults, and through appendResults for later pages. searchRequestId tags every request so
 * late answers to older queries are ignored, and lastTopicId carries the paging position between
 * pages.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicLabelAdapter;
import cc.obnovo.app.CrashData;
import cc.obnovo.component.MyListView;
import cc.obnovo.component.SearchView;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.TopicLabelMulti;
import cc.obnovo.presenter.SearchPresenter;
import cc.obnovo.presenter.SearchTopicLabelPresenter;
import cc.obnovo.utils.AndroidEmoji;
import cc.obnovo.utils.SoftInputUtil;
import cc.obnovo.utils.StringUtil;
import cc.obnovo.utils.ToolsUtils;
import cc.obnovo.utils.TopicLabelUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicLabelSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SearchView.SearchViewListener, SearchPresenter.SearchCallBack {

    private TopicLabelAdapter topicLabelAdapter;
    private SearchTopicLabelPresenter topicLabelPresenter;
    private SearchView searchView;
    private MyListView listView;
    private String searchText;
    /**
     * Raised by every new search. Responses carrying a different id are stale and are dropped.
     */
    private int searchRequestId = 0;
    /**
     * Id of the last label received, passed as the paging position. 0 starts a search from the
     * beginning.
     */
    private int lastTopicId = 0;
    /**
     * Backing list shared with topicLabelAdapter, so each change is followed by
     * notifyDataSetChanged.
     */
    private List<TopicLabel> data = new ArrayList<TopicLabel>();
    private TopicLabel selectedLabel;
    private View maxLineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicLabelPresenter = new SearchTopicLabelPresenter(this);
        setContentView(R.layout.topic_label_search_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_close:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void initData() {
        // With both cached lists empty the presenter loads labels, which later arrive through
        // showLabels; otherwise the recommended labels and the stored history are shown at once.
        if (CrashData.recommendTopicLabels.size() == 0 && CrashData.hotTopicLabels.size() == 0) {
            topicLabelPresenter.initData();
        } else {
            data.addAll(CrashData.recommendTopicLabels);
            data.addAll(TopicLabelUtil.loadHistory(getApplicationContext()));
        }
    }

    @Override
    protected boolean showLeftBarButton() {
        return true;
    }

    @Override
    public void initView2() {
        setBackNavigation(false);
        setToolbarCenterLayout(R.layout.topic_label_search_bar);
        listView = (MyListView) findViewById(R.id.list);
        listView.setRefreshable(false);
        // Load-more stays off until showResults has a search to page through.
        listView.setIs_load(false);
        listView.setOnItemClickListener(this);
        topicLabelAdapter = new TopicLabelAdapter(this, data);
        listView.setAdapter(topicLabelAdapter);
        maxLineView = findViewById(R.id.max_line);
        searchView = (SearchView) findViewById(R.id.main_search_layout);
        searchView.setSearchHint(getString(R.string.search_topic_label));
        // Text that contains emoji is wiped by EmojiFilterWatcher before it can be searched.
        searchView.getEditText().addTextChangedListener(new EmojiFilterWatcher());
        searchView.setSearchViewListener(this);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadingMore() {
                // Asks for the page after lastTopicId under the current request id, so the page is
                // used only if no newer search has started since.
                new SearchPresenter(TopicLabelSearchActivity.this, searchRequestId)
                        .search(searchText, lastTopicId, TopicLabelSearchActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefreshAutoComplete(String text) {
        // The text is stored before the checks. A pending delay thread for older text therefore
        // stops even when the new text is empty or too long.
        searchText = text;
        if (!StringUtil.isEmpty(text)) {
            // Word characters count once, all others twice
            int count = 0;
            for (int i = 0; i < text.length(); i++) {
                if (ToolsUtils.isWordChar(text.charAt(i))) {
                    count += 1;
                } else {
                    count += 2;
                }
            }
            // Limit check: 40 word characters pass, but 21 characters that are not word characters
            // weigh 42. Over the limit, only the max-length notice is shown and the list is left
            // as it was.
            if (count > 40) {
                maxLineView.setVisibility(View.VISIBLE);
            } else {
                // The list is reset to a single row holding the typed text, so it can be picked as
                // a new label before any results arrive.
                listView.setSelection(0);
                data.clear();
                TopicLabel topicLabel = new TopicLabel();
                TopicLabelMulti topicLabelMulti = new TopicLabelMulti();
                topicLabelMulti.setTopic_poly_title(searchText);
                topicLabel.setTopic_poly_multi(topicLabelMulti);
                data.add(0, topicLabel);
                topicLabelAdapter.notifyDataSetChanged();
                maxLineView.setVisibility(View.GONE);
                // The search waits for the delay thread, which calls startSearch only if the text
                // is unchanged after half a second.
                new SearchDelayThread(text).start();
            }
        }
    }

    /**
     * Starts a fresh first-page search for searchText. The new id makes any response to an earlier
     * request stale.
     */
    private void startSearch() {
        searchRequestId++;
        lastTopicId = 0;
        new SearchPresenter(TopicLabelSearchActivity.this, searchRequestId)
                .search(searchText, lastTopicId, TopicLabelSearchActivity.this);
    }

    @Override
    public void onSearch(String text) {
        // Unlike autocomplete, submitting searches at once with no delay. Here searchText changes
        // only when the text passes the length limit.
        if (!StringUtil.isEmpty(text)) {
            int count = 0;
            for (int i = 0; i < text.length(); i++) {
                if (ToolsUtils.isWordChar(text.charAt(i))) {
                    count += 1;
                } else {
                    count += 2;
                }
            }
            if (count > 40) {
                maxLineView.setVisibility(View.VISIBLE);
            } else {
                maxLineView.setVisibility(View.GONE);
                searchText = text;
                searchRequestId++;
                lastTopicId = 0;
                new SearchPresenter(TopicLabelSearchActivity.this, searchRequestId)
                        .search(searchText, lastTopicId, TopicLabelSearchActivity.this);
                listView.setSelection(0);
                data.clear();
                TopicLabel topicLabel = new TopicLabel();
                TopicLabelMulti topicLabelMulti = new TopicLabelMulti();
                topicLabelMulti.setTopic_poly_title(searchText);
                topicLabel.setTopic_poly_multi(topicLabelMulti);
                data.add(0, topicLabel);
                topicLabelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends the presenter's initial labels followed by saved history, matching the cached branch
     * of initData.
     */
    public void showLabels(List<TopicLabel> labels) {
        data.addAll(labels);
        data.addAll(TopicLabelUtil.loadHistory(getApplicationContext()));
        topicLabelAdapter.notifyDataSetChanged();
    }

    @Override
    public void showResults(List<TopicLabel> results, int requestId) {
        // Only the answer to the latest request replaces the list, and load-more is enabled from
        // here on.
        if (requestId == this.searchRequestId) {
            listView.setSelection(0);
            data.clear();
            listView.setIs_load(true);
            if (results != null && results.size() > 0) {
                // The last result's id becomes the cursor for the next page. For example, results
                // ending with id 57 make onLoadingMore pass 57.
                lastTopicId = results.get(results.size() - 1).getId();
                data.addAll(results);
                // Offer the typed text as a new label unless it is already among the results
                boolean noneMatched = true;
                for (TopicLabel topicLabel1 : results) {
                    if (topicLabel1.getTopic_poly_multi().getTopic_poly_title().equals(searchText)) {
                        noneMatched = false;
                        break;
                    }
                }
                if (noneMatched) {
                    TopicLabel topicLabel2 = new TopicLabel();
                    // A new TopicLabel holds no TopicLabelMulti, so one is set as in the other places.
                    topicLabel2.setTopic_poly_multi(new TopicLabelMulti());
                    topicLabel2.getTopic_poly_multi().setTopic_poly_title(searchText);
                    data.add(0, topicLabel2);
                }
            } else {
                // With no results, the typed text is the only row offered.
                TopicLabel topicLabel = new TopicLabel();
                TopicLabelMulti topicLabelMulti = new TopicLabelMulti();
                topicLabelMulti.setTopic_poly_title(searchText);
                topicLabel.setTopic_poly_multi(topicLabelMulti);
                data.add(0, topicLabel);
            }
            topicLabelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void appendResults(List<TopicLabel> results, int requestId) {
        // Pages requested before a newer search are dropped.
        listView.hideFooterView();
        if (requestId != searchRequestId) {
            return;
        }
        // A null or empty page leaves both the list and the cursor unchanged.
        if (results != null && results.size() > 0) {
            lastTopicId = results.get(results.size() - 1).getId();
            data.addAll(results);
            topicLabelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoftInputUtil.hideSoftInput(this);
    }

    class EmojiFilterWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the field changes it again, but the empty text holds no emoji, so this runs
            // only one extra round.
            if (AndroidEmoji.containsEmoji(s.toString())) {
                searchView.getEditText().setText("");
                data.clear();
                topicLabelAdapter.notifyDataSetChanged();
            }
        }
    }

    // Waits briefly and only searches if the text has not changed meanwhile
    private class SearchDelayThread extends Thread {
        String text;

        public SearchDelayThread(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            try {
                // Half-second wait. Later keystrokes overwrite searchText, so only the thread
                // holding the last text goes on to search.
                Thread.sleep(500);
                if (text.equals(searchText)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startSearch();
                        }
                    });
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SoftInputUtil.hideSoftInput(this);
        // The row comes from the adapter, so it may be a search result, a history entry or the
        // typed-text row.
        selectedLabel = (TopicLabel) parent.getAdapter().getItem(position);
        Intent it = getIntent();
        List<TopicLabel> addList = new ArrayList<>();
        addList.add(selectedLabel);
        // The picked label is saved to history before returning, so it appears in the initial list
        // next time.
        TopicLabelUtil.saveHistory(getApplicationContext(), addList);
        it.putExtra("topic_label", selectedLabel);
        // The label goes back to the caller with result code 1, carried on the launch intent under
        // topic_label.
        setResult(1, it);
        finish();
    }
}
