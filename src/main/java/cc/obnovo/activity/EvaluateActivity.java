/*
 * Shows a paged vertical list of evaluations for the "userid" intent extra, fetched through
 * EvaluatePresenter. The activity is the presenter's View, so showEvaluations receives each page.
 * The evaluates list is handed to the adapter and then grown in place. lastId is the paging
 * cursor: it holds the id of the last item received and is sent with each request. The scroll
 * listener asks for the next page when scrolling stops on the last row while the footer is shown.
 * showEvaluations appends the page, shows or hides the footer and moves the cursor forward.
 */
package cc.obnovo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.EveluateAdapter;
import cc.obnovo.component.DividerItemDecoration;
import cc.obnovo.datacenter.model.Evaluate;
import cc.obnovo.presenter.EvaluatePresenter;

import java.util.ArrayList;
import java.util.List;

public class EvaluateActivity extends BaseActivity implements EvaluatePresenter.View {

    private RecyclerView   recyclerView;
    private LinearLayoutManager  layoutManager;
    private EveluateAdapter adapter;
    private EvaluatePresenter  presenter;
    private String userid=null;
    List<Evaluate> evaluates = new ArrayList<>();
    /**
     * 0 means no page has arrived yet; showEvaluations uses this to tell the first page from later
     * ones.
     */
    private int lastId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_recyclerview);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.title_activity_evaluate));
        userid = getIntent().getStringExtra("userid");

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        //使RecyclerView保持固定的大小
        recyclerView.setHasFixedSize(true);
        //创建一个线性布局管理器
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //创建并设置Adapter
        adapter = new EveluateAdapter(this);
// 添加分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(scrollListener);
        adapter.setmData(evaluates);
        presenter=new EvaluatePresenter();
        presenter.setView(this);
        // The first request sends lastId 0, so its result goes through the first-page branch of
        // showEvaluations.
        presenter.loadEvaluations(userid,lastId);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Refreshed on every scroll event, so the idle check below sees the position where scrolling
     * stopped.
     */
    private int lastVisiblePosition;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
           lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        }
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            //当停止滑动时，并且最后一项可见时
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1==adapter.getItemCount()&& adapter.isShowFooter()) {
                presenter.loadEvaluations(userid,lastId);
            }

        }
    };



    @Override
    public void showEvaluations(List<Evaluate> data) {
        adapter.setShowFooter(true);
        if(evaluates==null) {
            evaluates=new ArrayList<>();
        }
        evaluates.addAll(data);
        if(lastId==0){
            adapter.setmData(evaluates);
            // The footer stays visible only when the page had items, which allows another load at
            // the bottom.
            adapter.setShowFooter(data != null && data.size() > 0);
        }else {
            if (data == null || data.size() == 0) {
                adapter.setShowFooter(false);

            }
            adapter.setShowFooter(data != null && data.size() > 0);
            adapter.notifyDataSetChanged();
        }
        if (data != null && data.size() > 0) {
            // The cursor moves only when the page had items. A page ending with id 42 makes the
            // next request loadEvaluations(userid, 42); an empty page leaves the cursor where it
            // was.
            lastId=data.get(data.size()-1).getId();
        }
    }


}
