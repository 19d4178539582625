/*
 * Loads a page of buy or sell order records for OrderRecordFragment, passes it to the fragment and
 * stores non-empty results locally through DataHelper. A type of 1 selects the buy list and any
 * other value selects the sell list; status, lastId and an optional filter user id become query
 * parameters. lastId also chooses the reply path: a positive value means a further page, and zero
 * or less means a refresh. Each request's Subscription is added to the activity's subscriptions
 * collection.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.fragment.OrderRecordFragment;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;

public class OrderRecordFragmentPresenter {
    private BaseActivity baseActivity;
    private OrderRecordFragment fragment;

    public OrderRecordFragmentPresenter(BaseActivity baseActivity, OrderRecordFragment fragment) {
        this.baseActivity = baseActivity;
        this.fragment = fragment;

    }

    public void loadOrderRecords(int type, final int lastId, int status, String userId) {
        //如果lastId大于0则是加载更多
        String url;
        if (1 == type) {
            url = HttpConstants.MY_BUYLIST_URL;
            // last_id is sent even on a refresh; for example, lastId 0 gives &last_id=0.
            url += "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken() + "&status=" + status + "&last_id=" + lastId;
        } else {
            url = HttpConstants.MY_SALELIST_URL;
            url += "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken() + "&status=" + status + "&last_id=" + lastId;
        }
        // A null userId omits the filter_user_id parameter entirely.
        if (null != userId) {
            url += "&filter_user_id=" + userId;
        }

        Subscription subscription = NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String result, JSONArray object) {
                try {
                    List<OrderChat> orderChats = JsonUtils.parseList(object.toString(), OrderChat.class);
                    //设置更多显示
                       if(lastId>0){
                           fragment.onMoreDataLoaded(orderChats);
                       }else{
                           fragment.onDataRefreshed(orderChats);
                       }
                    if (null != orderChats && orderChats.size() > 0) {
                        //插入orderChats
                        DataHelper.getInstance().insertOrderChats(orderChats);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                //设置刷新或者加载更多的错误显示
                if(lastId>0){
                    // A failure passes null to the same fragment method that a success with this
                    // lastId would have used.
                    fragment.onMoreDataLoaded(null);
                }else{
                    fragment.onDataRefreshed(null);
                }
            }
        });
        // The subscription is registered with the activity, which holds it beyond this method.
        baseActivity.subscriptions.add(subscription);
    }
}
