/*
 * Wraps the order-chat actions (opening an invitation, answering one, finishing and refunding an
 * order) plus a wallet balance query. Each order action calls the server and turns the reply into
 * an OrderChat. In the cases the method selects, it sends a custom C2C IM message describing the
 * action to the other party, stores the order in OrderChatManager and tells the listener. The
 * other party is found by comparing the current user's id with the order's buyer id: the buyer
 * messages the seller, and anyone else messages the buyer. The Rx-based calls report an
 * ApiException, while the JSON-based calls report a status code and message.
 */
package cc.obnovo.presenter;

import android.text.TextUtils;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.HttpResponseJSONObjectCompatSubscriber;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.OrderOperationMessageElement;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.OrderChatManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.TIMConversationType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatOperationPresenter {

    /**
     * A null listener throws IllegalArgumentException before any request is made.
     */
    public void openInvitation(int topicId,double chatTime,final ChatOperationPresenterNewsListener listener){
        if(listener==null){
            throw new IllegalArgumentException(
                    "CallBack of invitationHandle method must not be null!");
        }
        NetworkManager.getInstance().openInvitation(topicId,chatTime).subscribe(new HttpResponseSubscriber(){

            @Override
            public void onSuccess(Object obj) {
                OrderChat order = (OrderChat) obj;
                // When the topic's pay type is 2, no invite message is sent and the order is not
                // stored in OrderChatManager, yet the listener still gets onSuccess.
                if (order.getTopic().getPay_type() != 2)
                {
                    String peerId;
                    // Ids are compared as strings, so a buyer id of 15 matches a current user id
                    // of "15" and the message goes to the seller.
                    if (TextUtils.equals(LangLandApp.instance.getCurrentUser().getUser_id(), order.getBuyer_user_id()+""))
                    {
                        // send to seller
                        peerId = order.getSeller_user_id()+"";
                    }
                    else
                    {
                        // send to buyer
                        peerId = order.getBuyer_user_id()+"";
                    }
                    MessageManager.getInstance().sendNewMessage(
                            TIMConversationType.C2C,
                            peerId,
                            OrderOperationMessageElement.buildCustomElem(order, "invite"),
                            null);
                    OrderChatManager.getInstance().updateOrderChat(order);
                }
                listener.onSuccess();
            }

            @Override
            public void onFailure(ApiException apiException) {
                listener.onFailure(apiException);
            }
        });
    }

    public void invitationHandle(final String orderSn,final int handleType,
                                  final ChatOperationPresenterNewsListener listener){
        if(listener==null){
            throw new IllegalArgumentException(
                    "CallBack of invitationHandle method must not be null!");
        }
        NetworkManager.getInstance().invitationHandle(orderSn,handleType).subscribe(new HttpResponseSubscriber(){

            @Override
            public void onSuccess(Object obj) {
                OrderChat order = (OrderChat) obj;
                // Only handleType 2 sends the "invite" message. The returned order is stored for
                // every handle type.
                if (handleType == 2) {
                    String peerId;
                    if (TextUtils.equals(
                            LangLandApp.instance.getCurrentUser().getUser_id(), order.getBuyer_user_id()+""))
                    {
                        // send to seller
                        peerId = order.getSeller_user_id()+"";
                    }
                    else
                    {
                        // send to buyer
                        peerId = order.getBuyer_user_id()+"";
                    }
                    MessageManager.getInstance().sendNewMessage(
                            TIMConversationType.C2C,
                            peerId,
                            OrderOperationMessageElement.buildCustomElem(order, "invite"),
                            null);
                }
                OrderChatManager.getInstance().updateOrderChat(order);
                listener.onSuccess();
            }

            @Override
            public void onFailure(ApiException apiException) {
                if(listener!=null) {
                    listener.onFailure(apiException);
                }
            }
        });
    }

    /**
     * Posts order_sn to the checkout URL and parses the JSON reply into an OrderChat. It then
     * sends a finish or settle-up message to the other party, stores the order and calls the
     * listener.
     */
    public void finishOrder(String orderSn,
                                  final ChatOperationPresenterListener listener){
        if(listener==null){
            throw new IllegalArgumentException(
                    "CallBack of invitationHandle method must not be null!");
        }

        String url = HttpConstants.CHAT_CHECKOUT_URL
                +
                "?access_token="
                +
                LangLandApp.instance.getCacheData().getAccessToken();

        Map<String, String> map = new HashMap<String, String>();
        map.put("order_sn",orderSn);

        NetworkManager.getInstance().compatAsyncHttpPostJSONObject(url,map, new HttpResponseJSONObjectCompatSubscriber<JsonObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject resp) {
                // A plain Gson is used here rather than the one from GsonManager.
                Gson gson = new Gson();
                OrderChat order = gson.fromJson(resp.toString(), OrderChat.class);
                // A reply that parses to null becomes a failure with the status code and an empty
                // message; nothing is sent or stored.
                if (order != null) {
                    String peerId;
                    boolean isBuyer = false;
                    if (TextUtils.equals(
                            LangLandApp.instance.getCurrentUser().getUser_id(),
                            order.getBuyer_user_id()+""))
                    {
                        isBuyer = true;
                        // send to seller
                        peerId = order.getSeller_user_id()+"";
                    }
                    else
                    {
                        // send to buyer
                        peerId = order.getBuyer_user_id()+"";
                    }
                    String action_type = "finish";
                    // The buyer always sends "settleup", and so does the seller when the pay type
                    // is 3. Otherwise the seller sends "finish".
                    if (isBuyer || order.getTopic().getPay_type() == 3) {
                        action_type = "settleup";
                    }
                    MessageManager.getInstance().sendNewMessage(
                            TIMConversationType.C2C,
                            peerId,
                            OrderOperationMessageElement.buildCustomElem(order, action_type),
                            null);
                    OrderChatManager.getInstance().updateOrderChat(order);
                    listener.onSuccess();
                }else{
                    listener.onFailure(statusCode,"");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable t, JSONObject resp) {
                try {
                    // Passes on the server's "message" field. If resp is null or lacks that field,
                    // the exception's own message is used instead.
                    String message = resp.getString("message");
                    listener.onFailure(statusCode,message);
                }catch (Exception e){
                    e.printStackTrace();
                    listener.onFailure(statusCode,e.getMessage());
                }
            }
        });
    }

    /**
     * Posts a refund request with the pay status and any given reasons. The returned order is
     * stored, and only a pay status of 4 also sends a "refund" message to the other party.
     */
    public void refundOrder(String orderSn,
                                  final int payStatus,
                                  String mainReason,
                                  String otherReason,
                            final ChatOperationPresenterListener listener){
        if(listener==null){
            throw new IllegalArgumentException(
                    "CallBack of invitationHandle method must not be null!");
        }
        String url = HttpConstants.CHAT_REFUND_URL
                +
                "?access_token="
                +
                LangLandApp.instance.getCacheData().getAccessToken();

        Map<String, String> map = new HashMap<String, String>();
        map.put("order_sn",orderSn);
        map.put("pay_status",String.valueOf(payStatus));

        // Reasons are only added when non-empty, so a null or blank reason is left out of the
        // body.
        if (!TextUtils.isEmpty(mainReason)) {
            map.put("main_reason",mainReason);
        }
        if (!TextUtils.isEmpty(otherReason)) {
            map.put("other_reason",otherReason);
        }

        NetworkManager.getInstance().compatAsyncHttpPostJSONObject(url,map, new HttpResponseJSONObjectCompatSubscriber<JsonObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject resp) {
                Gson gson = new Gson();
                try {
                    OrderChat order = gson.fromJson(resp.toString(), OrderChat.class);
                    // Only payStatus 4 sends the "refund" IM message. The order is stored for
                    // every status.
                    if (payStatus == 4) {
                        // send IM message
                        String peerId;
                        if (TextUtils.equals(LangLandApp.instance.getCurrentUser().getUser_id(),order.getBuyer_user_id()+""))
                        {
                            // send to seller
                            peerId = order.getSeller_user_id()+"";
                        }
                        else
                        {
                            // send to buyer
                            peerId = order.getBuyer_user_id()+"";
                        }
                        MessageManager.getInstance().sendNewMessage(TIMConversationType.C2C,peerId,OrderOperationMessageElement.buildCustomElem(order,"refund"),null);
                    }
                    OrderChatManager.getInstance().updateOrderChat(order);
                    listener.onSuccess();
                }catch (Exception e){
                    // Any exception during parsing, messaging or storing becomes a failure with
                    // the text "Failed", even though the server call itself succeeded.
                    listener.onFailure(statusCode, "Failed");
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable t, JSONObject resp) {
                try {
                    String message = resp.getString("message");
                    listener.onFailure(statusCode,message);
                }catch (Exception e){
                    e.printStackTrace();
                    listener.onFailure(statusCode,e.getMessage());
                }
            }
        });
    }


    /**
     * Callback for the JSON-based calls, finishOrder and refundOrder, which report a status code
     * and message on failure.
     */
    public interface ChatOperationPresenterListener {

        void onSuccess();

        void onFailure(int statusCode, String errorMessage);
    }

    /**
     * Callback for the Rx-based calls, openInvitation and invitationHandle, which report failure
     * as an ApiException.
     */
    public interface ChatOperationPresenterNewsListener{

        void onSuccess();

        void onFailure(ApiException e);
    }

    /**
     * Callback for loadWalletBalance. It receives the balance and the frozen amount as two
     * doubles.
     */
    public interface MyWallPresenterListener {

        void onBalanceLoaded(double balance, double freeze);

        void onFailure(int statusCode, String errorMessage);
    }

    /**
     * Unlike the order methods, a null listener is allowed here. A reply missing balance or
     * freeze_cash throws inside the try and reaches no listener.
     */
    public void loadWalletBalance(final MyWallPresenterListener listener) {
        String url = HttpConstants.USER_WALLET_URL + "?access_token=" + LangLandApp.instance.getCacheData().getAccessToken();

        NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject resp = new JSONObject(responseString);
                    double balance = resp.getDouble("balance");
                    double freezeCash = resp.getDouble("freeze_cash");
                    if (listener != null) {
                        listener.onBalanceLoaded(balance, freezeCash);
                    }
                }catch (Exception ignored){
                }
            }
            @Override
            public void onFailure(int statusCode, String responseString) {
                if(listener!=null){
                    listener.onFailure(statusCode,responseString);
                }
            }
        });

    }
}
