/*
 * Lists order chats for one direction, type and keyword, in pages loaded through
 * OrderRecordFragmentPresenter. onDataRefreshed takes a fresh first page, and onMoreDataLoaded
 * takes a further page. Paging uses as its cursor the id of the last row held. The loading flag
 * keeps list gestures from starting a second request while one runs. The first load is posted 500
 * ms after the first view creation, and an UpdateEvaluationEvent from EventBus forces a reload.
 */
package cc.obnovo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.obnovo.R;
import cc.obnovo.activity.OrderInfoActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.OrderListAdapter;
import cc.obnovo.component.MyListView;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.presenter.OrderRecordFragmentPresenter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor with arguments is what sets the adapter and presenter; the no-arg one leaves
 * them to onCreateView.
 */
@SuppressLint("ValidFragment")
public class OrderRecordFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

	private View noDataView;
	private MyListView listView;
	private boolean isRefresh = false;
	private String lastOrderSn;
	/**
	 * While true, initData makes no request; cleared once the first view schedules its delayed
	 * refresh, or by an UpdateEvaluationEvent.
	 */
	private boolean pendingInitialLoad = true;
	private List<OrderChat> data = new ArrayList<OrderChat>();
	/**
	 * Cursor for the next request: 0 for the first page, then the id of the last row in data.
	 */
	private int offset = 0;
	/**
	 * Set before each gesture-started request and cleared when results arrive; refresh and
	 * load-more are ignored while it is set.
	 */
	private boolean loading = false;
	private boolean firstPage = true;
	private OrderListAdapter orderAdapter;
	private BaseActivity context;
	private int type, direction;
	private String keyword = null;
	private OrderRecordFragmentPresenter presenter;

	public OrderRecordFragment() {
	}

	public OrderRecordFragment(BaseActivity context, int type, int direction, String keyword) {
		this.keyword = keyword;
		this.context = context;
		this.type = type;
		this.direction = direction;
		orderAdapter = new OrderListAdapter(context, data, this);
		// pendingInitialLoad is still true here, so initData makes no request and the presenter,
		// set on the next line, is not yet needed.
		initData();
		presenter = new OrderRecordFragmentPresenter(context, this);

	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart repeats on every start, and EventBus rejects registering the same subscriber
		// twice; unregistering happens only in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initData() {
		if (!pendingInitialLoad) {  // 不是第一次加载数据
			loading = true;
			isRefresh = true;
			offset = 0;
			presenter.loadOrderRecords(direction, offset, type, keyword);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_list_fragment, container,
				false);
		listView = (MyListView) view.findViewById(R.id.list);
		noDataView = view.findViewById(R.id.no_data);
		listView.setEmptyView(noDataView);
		listView.setOnItemClickListener(this);
		// After the no-arg constructor, the context, adapter and presenter are built here from the
		// host activity.
		if (context == null) {
			context = (BaseActivity) getActivity();
		}
		if (orderAdapter == null) {
			orderAdapter = new OrderListAdapter(context, data, this);
		}
		if (presenter == null){
			presenter = new OrderRecordFragmentPresenter(context,this);
		}
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!loading) {
					loading = true;
					isRefresh = true;
					offset = 0;
					presenter.loadOrderRecords(direction, offset, type, keyword);
				}
			}

			@Override
			public void onLoadingMore() {
				if (!loading) {
					loading = true;
					isRefresh = false;
					// Continues from the current offset cursor rather than resetting it.
					presenter.loadOrderRecords(direction, offset, type, keyword);
				}
			}
		});
		listView.setAdapter(orderAdapter);

		// Only the first view creation schedules a load; later view creations keep the rows
		// already held.
		if (pendingInitialLoad) {
			pendingInitialLoad = false;
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setState(MyListView.REFRESHING);
					listView.onLvRefresh();
				}
			}, 500L);

		}
		return view;
	}

	public void onDataRefreshed(List<OrderChat> orderChatList) {
		firstPage = false;
		loading = false;

		// A null or empty refresh result keeps the old rows instead of clearing them.
		if (orderChatList != null && orderChatList.size() > 0) {
			data.clear();
			data.addAll(orderChatList);
			orderAdapter.notifyDataSetChanged();
		}

		// Runs in every case, so the indicators stop and the cursor follows the last row.
		finishLoading();
	}

	public void onMoreDataLoaded(List<OrderChat> orderChatList) {
		loading = false;
		if (orderChatList != null && orderChatList.size() > 0) {
			data.addAll(orderChatList);
			orderAdapter.notifyDataSetChanged();
		}

		finishLoading();
	}

	private void finishLoading() {
		listView.onRefreshComplete();
		listView.hideFooterView();
		if (data.size() > 0) {
			lastOrderSn = data.get(data.size() - 1).getOrder_sn();
			// For example, if the last row has id 120, the next load-more sends offset 120.
			offset = data.get(data.size() - 1).getId();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted by one: list row 1 shows data[0].
		OrderChat order = data.get(position - 1);
		Intent intent = new Intent(context, OrderInfoActivity.class);
		intent.putExtra("order", order);
		context.startIntentSlideRight(intent);

	}

	public int getDirection() {
		return direction;
	}

	/**
	 * Clears rows and cursor. A refresh starts only once the first load has been scheduled; before
	 * that, the pending first load uses the new direction.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
		data.clear();
		offset = 0;
		initData();
		orderAdapter.notifyDataSetChanged();
	}

	public static class UpdateEvaluationEvent {

	}

	/**
	 * Clearing the flag makes initData run a full reload from offset 0.
	 */
	public void onEventMainThread(UpdateEvaluationEvent event) {
		pendingInitialLoad = false;
		initData();
	}
}
