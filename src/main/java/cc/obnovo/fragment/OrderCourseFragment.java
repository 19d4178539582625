/*
 * Shows a paged list of course orders for one type and status, fetched through NetworkManager.
 * Creating the view starts a refresh through the list's refresh state. A refresh replaces the rows
 * and stores the next-page token. Loading more appends the page that token names, and an empty
 * token ends paging. setBaseActivity must be called before the view is created, because the
 * adapter is built with that activity and each request's subscription is added to its
 * subscriptions.
 */
package cc.obnovo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.CourseOrderDetailActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.OrderCourseAdapter;
import cc.obnovo.component.MyListView;
import cc.obnovo.datacenter.model.OrderCourse;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.ListResult;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import timber.log.Timber;

public class OrderCourseFragment extends Fragment implements AdapterView.OnItemClickListener {
    private List<OrderCourse> data = new ArrayList<>();
    private MyListView listView;
    private OrderCourseAdapter courseAdapter;
    /**
     * Sent with status on every first-page request; setType changes it and reloads.
     */
    private int type = 1;
    /**
     * Token from the last response; empty means no further page to load.
     */
    private String nextPage;
    private BaseActivity baseActivity;
    private int status = 0;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_course_fragment, null);
        listView = (MyListView) view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.no_data));
        courseAdapter = new OrderCourseAdapter(baseActivity, data);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadCourses();
            }

            @Override
            public void onLoadingMore() {
                // With no next page the footer is just hidden and no request is sent.
                if (StringUtil.isEmpty(nextPage)) {
                    listView.hideFooterView();
                } else {
                    loadMoreCourses();
                }
            }
        });
        listView.setAdapter(courseAdapter);
        // Enters the refreshing state and runs the list's refresh, so the first page loads as soon
        // as the view is created.
        listView.setState(MyListView.REFRESHING);
        listView.onLvRefresh();
        listView.setOnItemClickListener(this);
        return view;
    }

    public void setType(int type) {
        this.type = type;
        // Before the view exists, only the type is stored; the refresh in onCreateView then uses
        // it.
        if (listView != null) {
            listView.setState(MyListView.REFRESHING);
            listView.onLvRefresh();
        }
    }

    private void loadCourses() {
        Subscription subscription = NetworkManager.getInstance().getOrderCourses(type, status).subscribe(new HttpResponseSubscriber() {
            @Override
            public void onSuccess(Object result) {
                handleResult((ListResult<OrderCourse>) result);
            }

            public void handleResult(ListResult<OrderCourse> result) {
                listView.onRefreshComplete();
                // Rows are cleared before the null check, so a response without resp_data leaves
                // the list empty.
                data.clear();
                if (result != null && result.getResp_data() != null) {
                    data.addAll(result.getResp_data());
                    nextPage = result.getNext_page();
                }
                courseAdapter.notifyDataSetInvalidated();
            }

            @Override
            public void onFailure(ApiException e) {
                // The rows already shown stay; only the refresh indicator is stopped.
                Timber.e(e.getMessage(), "getOrderCourses");
                listView.onRefreshComplete();
            }
        });
        baseActivity.subscriptions.add(subscription);
    }

    //分页获取数据
    private void loadMoreCourses() {
        // Requests the page named by the token from the previous successful load.
        Subscription subscription = NetworkManager.getInstance().getMoreOrderCourses(nextPage).subscribe(new HttpResponseSubscriber() {
            @Override
            public void onSuccess(Object result) {
                handleResult((ListResult<OrderCourse>) result);
            }

            public void handleResult(ListResult<OrderCourse> result) {
                listView.hideFooterView();
                if (result != null && result.getResp_data() != null) {
                    data.addAll(result.getResp_data());
                    // Once the server sends no next page, the next onLoadingMore hides the footer
                    // instead of loading.
                    nextPage = result.getNext_page();
                    courseAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(ApiException e) {
                // nextPage is unchanged, so a later load-more asks for the same page again.
                listView.hideFooterView();
            }
        });
        baseActivity.subscriptions.add(subscription);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through the parent's adapter, and a null item is ignored.
        OrderCourse course = (OrderCourse) parent.getAdapter().getItem(position);
        if (course != null) {
            Intent intent = new Intent(baseActivity, CourseOrderDetailActivity.class);
            intent.putExtra("order_model", course);
            baseActivity.startActivity(intent);
        }
    }
}
