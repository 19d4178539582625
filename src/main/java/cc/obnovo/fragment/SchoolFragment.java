/*
 * Lists school topic labels under a recommended header and a popular header, and replaces them
 * with keyword search results when search is called. Both groups are fetched once into static
 * lists on CrashData and reused by later instances. loadCachedLabels appends a header item with id
 * -1, then that group's labels, to data, which the adapter shows. Each search or clear increments
 * index, and SearchPresenter results carrying an older index are ignored. setBaseActivity must be
 * called before the view is created, because initData and the adapter both use baseActivity.
 */
package cc.obnovo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.TopicLabelListActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicLabelFragmentAdapter;
import cc.obnovo.app.CrashData;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.MyListView;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.TopicLabelMulti;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.SearchPresenter;
import cc.obnovo.utils.JsonUtils;
import cc.obnovo.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, SearchPresenter.SearchCallBack {

    /**
     * rootView is kept across view recreation, so the adapter and listeners are set up only once
     * per instance.
     */
    private boolean needsInit = true;
    private View rootView;
    private MyListView listView;
    /**
     * Shared by reference with the adapter; it is changed in place and the adapter is then
     * notified.
     */
    private List<TopicLabel> data = new ArrayList<>();
    private TopicLabelFragmentAdapter labelAdapter;
    private BaseActivity baseActivity;
    /**
     * Id of the last label received, used as the paging cursor for load-more; 0 asks for the first
     * page.
     */
    private int lastLabelId = 0;
    private String searchKeyword;
    /**
     * Generation number of the current search, compared against the index that comes back with
     * each result.
     */
    private int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.topic_label_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (needsInit) {
            needsInit = false;
            // initData runs before the adapter exists. On the cached path, data is already filled
            // when the adapter is built. On the network path, the callback checks that the adapter
            // is set.
            initData();
            listView = (MyListView) view.findViewById(R.id.list);
            // Pull refresh is off, and load-more stays off until showResults enables it for a
            // search.
            listView.setRefreshable(false);
            listView.setIs_load(false);
            labelAdapter = new TopicLabelFragmentAdapter(baseActivity, data);
            listView.setAdapter(labelAdapter);
            listView.setOnItemClickListener(this);
            listView.setonRefreshListener(new MyListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                }
                @Override
                public void onLoadingMore() {
                    // Asks for the page after lastLabelId with the current keyword. The current
                    // index is passed so the page is ignored if a newer search has started.
                    new SearchPresenter(baseActivity, index, 1).search(searchKeyword, lastLabelId, SchoolFragment.this);
                }
            });
        }
    }

    private void initData() {
        // Fetches only when both groups are empty, so if one group arrived empty and the other did
        // not, no new fetch is made.
        if (CrashData.schoolHotTopicLabels.size() == 0 && CrashData.schoolRecommendTopicLabels.size() == 0) {
            String topicPolyUrl = HttpConstants.TOPIC_POLY_URL;
            // Guests use the /visitor path. Signed-in users get ?access_token=<token>&type=1
            // appended to the same base URL.
            if(baseActivity.getLangLandApp().getCacheData()==null){
                topicPolyUrl += "/visitor";
            }else{
                topicPolyUrl += "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken() + "&type=1";
            }
            NetworkManager.getInstance().compatAsyncHttpGetText(topicPolyUrl, new HttpCallBack() {
                @Override
                public void onSuccess(String response) {
                    JSONObject topicPolyJsonObj = null;
                    try {
                        topicPolyJsonObj = new JSONObject(response);
                        List<TopicLabel> tempList = new ArrayList<>();
                        if (topicPolyJsonObj.has("topicPolyRecommend")) {
                            JSONArray t = topicPolyJsonObj.getJSONArray("topicPolyRecommend");
                            tempList.addAll(JsonUtils.parseList(t.toString(), TopicLabel.class));
                            // Appended to the static lists, so the labels outlive this fragment
                            // and are shared with any later instance.
                            CrashData.schoolRecommendTopicLabels.addAll(tempList);
                        }
                        if (topicPolyJsonObj.has("topicPolyPopular")) {
                            JSONArray t = topicPolyJsonObj.getJSONArray("topicPolyPopular");
                            tempList = new ArrayList<>();
                            tempList.addAll(JsonUtils.parseList(t.toString(), TopicLabel.class));
                            CrashData.schoolHotTopicLabels.addAll(tempList);
                        }
                        // Appends rather than replaces, relying on data being empty at this point.
                        loadCachedLabels();
                        if(labelAdapter!=null){
                            labelAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {

                }
            });
        } else {
            //已经有缓存，直接用
            loadCachedLabels();
        }
    }

    /**
     * Appends without clearing. For example, 3 recommended and 5 popular labels add 10 items: a
     * header, 3 labels, a header and 5 labels.
     */
    private void loadCachedLabels(){
        if (CrashData.schoolRecommendTopicLabels.size() > 0) {
            TopicLabel topicLabel = new TopicLabel();
            TopicLabelMulti multi = new TopicLabelMulti();
            // Id -1 marks a header row; onItemClick ignores any id that is not positive.
            topicLabel.setId(-1);
            multi.setTopic_poly_title(baseActivity.getString(R.string.label_recommend));
            topicLabel.setTopic_poly_multi(multi);
            data.add(topicLabel);
            data.addAll(CrashData.schoolRecommendTopicLabels);
        }
        if (CrashData.schoolHotTopicLabels.size() > 0) {
            TopicLabel topicLabel = new TopicLabel();
            TopicLabelMulti multi = new TopicLabelMulti();
            topicLabel.setId(-1);
            multi.setTopic_poly_title(baseActivity.getString(R.string.label_popular));
            topicLabel.setTopic_poly_multi(multi);
            data.add(topicLabel);
            data.addAll(CrashData.schoolHotTopicLabels);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicLabel topicLabel = (TopicLabel) parent.getAdapter().getItem(position);
        // Only real labels with a positive id open the label list.
        if (topicLabel != null && topicLabel.getId() > 0) {
            Intent intent = new Intent(baseActivity, TopicLabelListActivity.class);
            intent.putExtra("topic_label_id", topicLabel.getId());
            baseActivity.startIntentSlideRight(intent);
        }
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void search(String keyword) {
        // Calls made before the view exists are ignored, since listView and the adapter are not
        // built yet.
        if (rootView != null) {
            // An empty keyword restores the grouped labels. Incrementing index also drops any
            // search still in flight, and load-more is switched off again.
            if(StringUtil.isEmpty(keyword)){
                lastLabelId = 0;
                index++;
                listView.setIs_load(false);
                data.clear();
                loadCachedLabels();
                labelAdapter.notifyDataSetChanged();
            }else{
                // The old results stay visible until showResults replaces them. The first page is
                // requested with cursor 0.
                lastLabelId = 0;
                searchKeyword = keyword;
                index++;
                new SearchPresenter(baseActivity, index, 1).search(searchKeyword, 0, SchoolFragment.this);
            }
        }
    }

    @Override
    public void showResults(List<TopicLabel> list, int mIndex) {
        // For example, searching "a" sets index 1 and then "ab" sets index 2; a late reply for 1
        // is ignored.
        if (mIndex == index) {
            data.clear();
            // Load-more is enabled once a first page arrives, even an empty one.
            listView.setIs_load(true);
            if (list != null && list.size() > 0) {
                lastLabelId = list.get(list.size() - 1).getId();
                data.addAll(list);
            }
            labelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void appendResults(List<TopicLabel> list, int mIndex) {
        // The footer is hidden even when the page comes back empty, which ends the loading
        // indicator. A page requested before a newer search or a clear is dropped.
        listView.hideFooterView();
        if (mIndex != index) {
            return;
        }
        if (list != null && list.size() > 0) {
            // Advances the cursor so the next load-more continues after this page.
            lastLabelId = list.get(list.size() - 1).getId();
            data.addAll(list);
            labelAdapter.notifyDataSetChanged();
        }
    }
}
