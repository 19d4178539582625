/*
 * Base for screens that show an indexable list with a search box. It inflates a fixed layout, and
 * initView2 binds the list with fast scrolling and sends item clicks to the subclass's
 * onItemClick. Typing in the search box filters the list's adapter and shows or hides a clear
 * icon.
 */
package cc.obnovo.activity.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import cc.obnovo.R;
import cc.obnovo.component.IndexableListView;

public abstract class SearchIndexableListViewActivity extends BaseActivity
        implements AdapterView.OnItemClickListener {

    protected IndexableListView indexableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Goes through BaseActivity.setContentView, so the layout is inflated only when the login
        // check allows it.
        setContentView(R.layout.activity_search_indexable_listview);
    }

    @Override
    public void initView2() {
        indexableListView = (IndexableListView) findViewById(R.id.listView);
        indexableListView.setFastScrollEnabled(true);
        indexableListView.setOnItemClickListener(this);

        initSearchBox();
    }

    private void initSearchBox() {
        final EditText etSearch = (EditText) findViewById(R.id.etSearch);
        final View ivDeleteText = findViewById(R.id.ivDeleteText);
        ivDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which refilters with an empty string
                // and hides this icon.
                etSearch.setText(null);
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an ArrayAdapter is filtered; any other adapter leaves the list unchanged
                // while typing. The filter runs asynchronously and updates the adapter when it
                // finishes.
                if(indexableListView.getAdapter() instanceof ArrayAdapter) {
                    ((ArrayAdapter) indexableListView.getAdapter()).getFilter().filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the box contains text.
                if (s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                } else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
