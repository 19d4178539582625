/*
 * Fetches the evaluations for one order, identified by order_sn and authorised with the cached
 * access token, and passes the parsed Evaluate list to the activity. The constructor accepts any
 * BaseActivity, but results are delivered by casting it to OrderInfoActivity, so loadEvaluates
 * requires that activity type.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.OrderInfoActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.Evaluate;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfoPresenter {

    private BaseActivity baseActivity;

    public OrderInfoPresenter(BaseActivity baseActivity){
        this.baseActivity=baseActivity;
    }


    public void loadEvaluates(String orderSn){
            String url = HttpConstants.EVALUATE_ORDER_URL + "?" +
                    "access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken() + "&order_sn=" + orderSn;
            NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                @Override
                public void onSuccess(int statusCode, String result, JSONArray object) {
                    // A parse or cast exception is printed and nothing reaches the screen;
                    // onFailure likewise leaves the activity unchanged.
                    try {
                        List<Evaluate> evaluates = JsonUtils.parseList(object.toString(), Evaluate.class);
                        ((OrderInfoActivity)baseActivity).showEvaluates(evaluates);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                }
            });
    }
}
