/*
 * Base screen for a searchable indexable list. It inflates the list and a search box, turns on
 * fast scrolling, and routes row taps to the subclass's onItemClick. Typing filters the list
 * through the adapter's filter when that adapter is an ArrayAdapter. A delete button is visible
 * only while the box holds text.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.IndexableListView;

public abstract class SearchIndexableListViewActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    protected IndexableListView indexableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class's onCreate already reads false.
        this.enabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_indexable_listview);
        this.indexableListView = (IndexableListView) findViewById(R.id.listView);
        this.indexableListView.setFastScrollEnabled(true);
        this.indexableListView.setOnItemClickListener(this);
        initSearchBox();
    }

    private void initSearchBox() {
        final EditText searchInput = (EditText) findViewById(R.id.etSearch);
        final View deleteTextButton = findViewById(R.id.ivDeleteText);
        deleteTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box fires the watcher, which refilters with an empty string and
                // hides this button.
                searchInput.setText(null);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // Only ArrayAdapter filtering is handled; with any other adapter, or none yet,
                // typing changes nothing in the list.
                if (SearchIndexableListViewActivity.this.indexableListView.getAdapter() instanceof ArrayAdapter) {
                    ((ArrayAdapter) SearchIndexableListViewActivity.this.indexableListView.getAdapter()).getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so the button's visibility tracks whether the box is
                // empty.
                if (s.length() == 0) {
                    deleteTextButton.setVisibility(View.GONE);
                } else {
                    deleteTextButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
