package cc.obnovo.utils;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.CacheData;
import cc.obnovo.datacenter.model.OrderStatusTips;
import cc.obnovo.http.HttpResponseJSONObjectCompatSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.MessageElement;
import cc.obnovo.im.model.NewAuthMessageElement;
import cc.obnovo.im.model.OrderOperationMessageElement;
import cc.obnovo.im.model.OrderStatusTipsMessageElement;
import cc.obnovo.im.model.SoundMessageElement;

import com.google.gson.JsonObject;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMNetworkStatus;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;
import com.tencent.imcore.CustomElem;
import com.tencent.imcore.Elem;
import com.tencent.imcore.MsgElemType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class MessageManager {

    private static MessageManager instance = new MessageManager();

    // IM SDK app id and account type
    private static final int SDK_APP_ID = 0;

    private static final String ACCOUNT_TYPE = "YOUR_ACCOUNT_TYPE";

    private TIMUser loginUser;

    private boolean loggedOut = true;

    private TIMConnListener connListener = new TIMConnListener() {
        @Override
        public void onConnected() {
            EventBus.getDefault().post(new TIMOnConnectedEvent());
        }

        @Override
        public void onDisconnected(int i, String s) {
            EventBus.getDefault().post(new TIMOnDisconnectedEvent(i, s));
        }

        @Override
        public void onWifiNeedAuth(String s) {

        }
    };

    private TIMUserStatusListener userStatusListener = new TIMUserStatusListener() {
        @Override
        public void onForceOffline() {
            AccountManager.getInstance().logout();
            EventBus.getDefault().post(new TIMOnForceOfflineEvent(loginUser));
            loginUser = null;
        }
    };

    public static MessageManager getInstance() {
        return instance;
    }

    public void initIm(String identifier, String userSig) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && LangLandApp.instance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            TIMManager.getInstance().init(LangLandApp.instance, SDK_APP_ID, String.valueOf(ACCOUNT_TYPE));
            // 设置当前用户身份
            TIMUser user = new TIMUser();
            user.setAccountType(ACCOUNT_TYPE);
            user.setAppIdAt3rd(Integer.toString(SDK_APP_ID));
            user.setIdentifier(identifier);

            TIMManager.getInstance().initStorage(SDK_APP_ID, user, userSig, new TIMCallBack() {
                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(new UpdateTotalUnreadMessageCountEvent(true));
                }

                @Override
                public void onError(int i, String s) {
                }
            });

            registerListeners();

            loginIm(user, userSig);
        } else {
            Toast.makeText(LangLandApp.instance, R.string.tim_permission_error, Toast.LENGTH_LONG).show();
        }
    }

    private void registerListeners() {
        registerConnListener(connListener);

        setUserStatusListener(userStatusListener);

        addNewMessageListener();
    }

    private void setUserStatusListener(TIMUserStatusListener listener) {
        TIMManager.getInstance().setUserStatusListener(listener);
    }

    private void registerConnListener(TIMConnListener listener) {
        TIMManager.getInstance().setConnectionListener(listener);
    }

    private void addNewMessageListener() {
        TIMManager.getInstance().addMessageListener(messageListener);
    }

    private TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> messages) {
            List<MessageElement> list = new ArrayList<MessageElement>();
            for (TIMMessage message : messages) {
                if (TIMConversationType.System.equals(message.getConversation().getType())) {
                    continue;
                }
                if (TIMConversationType.C2C.equals(message.getConversation().getType()) && TextUtils.equals("9999", message.getSender())) {
                    continue;
                }
                MessageElement element = MessageElement.fromMessage(message);
                list.add(element);
                if (element instanceof OrderStatusTipsMessageElement) {
                    OrderStatusTipsMessageElement osme = (OrderStatusTipsMessageElement) element;
                    if (TextUtils.equals(osme.getOperation(), "update_order")) {
                        OrderStatusTips tips = (OrderStatusTips) osme.getTipsData();
                        OrderChatManager.getInstance().updateOrderChat(tips.getOrder());
                    }
                } else if (element instanceof OrderOperationMessageElement) {
                    OrderOperationMessageElement oome = (OrderOperationMessageElement) element;
                    OrderChatManager.getInstance().updateOrderChat(oome.getOrder());
                } else if (element instanceof SoundMessageElement) {
                    SoundMessageElement sme = (SoundMessageElement) element;
                    sme.setState(0);
                    List<String> uuids = new ArrayList<String>();
                    uuids.add(sme.getUuid());
                    DataHelper.getInstance().insertUnlistenedSounds(sme.getConversationType().name(), sme.getPeer(), LangLandApp.instance.getCurrentUser().getUser_id(), uuids, null);
                } else if (element instanceof NewAuthMessageElement) {
                    EventBus.getDefault().post(new NewAuthEvent());
                }
            }
            PushUtil.notifyNewMessages(list);
            EventBus.getDefault().post(new NewMessagesEvent(list));
            EventBus.getDefault().post(new UpdateTotalUnreadMessageCountEvent(true));
            return true;
        }
    };

    public void loginIm(final TIMUser user, final String userSig) {
        loggedOut = false;
        TIMManager.getInstance().login(SDK_APP_ID, user, userSig, new TIMCallBack() {
            @Override
            public void onSuccess() {
                loginUser = user;
                EventBus.getDefault().post(new TIMLoginSuccessEvent());
                EventBus.getDefault().post(new UpdateTotalUnreadMessageCountEvent(true));

                TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
                    @Override
                    public void onSuccess(List<String> strings) {
                        ProfileManager.getInstance().setContactIds(strings);
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                if (!loggedOut) {
                    if (i == 70001) {
                        String url = HttpConstants.USER_SIG_PATH + "?access_token=" + LangLandApp.instance.getCacheData().getAccessToken();
                        try {
                            NetworkManager.getInstance().compatAsyncHttpGetJSONObject(url, new HttpResponseJSONObjectCompatSubscriber<JsonObject>() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    try {
                                        String user_sig = response.getString("user_sig");
                                        if (!TextUtils.isEmpty(user_sig)) {
                                            CacheData cacheData = LangLandApp.instance.getCacheData();
                                            cacheData.setUserSig(user_sig);
                                            SharedPreferences sharedPreferences = LangLandApp.instance.getSharedPreferences("SP", 0);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();

                                            editor.putString("user_sig", cacheData.getUserSig());

                                            editor.apply();

                                            loginIm(user, user_sig);
                                        }
                                    } catch (Exception e) {
                                        Timber.e(e, "TIM update user sig");
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Throwable error, JSONObject response) {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        loginIm(user, userSig);
                    }
                }
            }
        });
    }

    public void logoutIm() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onSuccess() {
                loginUser = null;
                loggedOut = true;
            }

            @Override
            public void onError(int i, String s) {
                registerListeners();
            }
        });
        EventBus.getDefault().post(new UpdateTotalUnreadMessageCountEvent(false));
    }

    public void updateTotalUnreadCount() {
        long conversationCount = TIMManager.getInstance().getConversationCount();
        SetTotalUnreadMessageCountEvent e = new SetTotalUnreadMessageCountEvent(0);
        for (long i = 0; i < conversationCount; i++) {
            TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
            long unread = conversation.getUnreadMessageNum();
            if (TIMConversationType.System.equals(conversation.getType())) {
                continue;
            }
            if (TIMConversationType.C2C.equals(conversation.getType()) && (TextUtils.equals("9999", conversation.getPeer()) || TextUtils.equals("9997", conversation.getPeer()))) {
                continue;
            }
            boolean ignore = false;
            if (TIMConversationType.Group.equals(conversation.getType())) {
                ignore = PushUtil.isGroupNotifyBlocked(Integer.parseInt(conversation.getPeer()), new DataCallBack<Boolean>() {
                    @Override
                    public void onError(String msg) {
                    }

                    @Override
                    public void onSuccess(Boolean object) {
                        if (object) {
                            EventBus.getDefault().post(new UpdateTotalUnreadMessageCountEvent(true));
                        }
                    }
                });
            }
            if (!ignore) {
                e.unreadCount += unread;
            }
        }
        EventBus.getDefault().post(e);
    }

    public static class NewAuthEvent {

    }

    public static class TIMLoginSuccessEvent {

    }

    public static class TIMOnForceOfflineEvent {

        public TIMUser user;

        public TIMOnForceOfflineEvent(TIMUser user) {
            this.user = user;
        }
    }

    public static class NewMessagesEvent {

        public List<MessageElement> list;

        public NewMessagesEvent(List<MessageElement> list) {
            this.list = list;
        }
    }

    public static class UpdateTotalUnreadMessageCountEvent {

        public boolean visible;

        public UpdateTotalUnreadMessageCountEvent(boolean visible) {
            this.visible = visible;
        }
    }

    public static class SetTotalUnreadMessageCountEvent {

        public double unreadCount;

        public SetTotalUnreadMessageCountEvent(double unreadCount) {
            this.unreadCount = unreadCount;
        }
    }

    public List<TIMConversation> getConversationList() {
        long conversationCount = TIMManager.getInstance().getConversationCount();
        List<TIMConversation> list = new ArrayList<TIMConversation>();
        for (long i = 0; i < conversationCount; i++) {
            TIMConversation item = TIMManager.getInstance().getConversationByIndex(i);
            if (!(TIMConversationType.C2C.equals(item.getType()) && (
                    TextUtils.equals(item.getPeer(), "9999") || TextUtils.equals(item.getPeer(), "9998") || TextUtils.equals(item.getPeer(), "9997")
            ))) {
                list.add(item);
            }
        }
        list.add(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "9997"));
        list.add(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "9998"));
        return list;
    }

    public void deleteConversation(TIMConversationType type, String peer) {
        TIMManager.getInstance().deleteConversationAndLocalMsgs(type, peer);
    }

    public static class MessageElementContentNeedRefreshEvent {

        public MessageElement element;

        public MessageElementContentNeedRefreshEvent(MessageElement element) {
            this.element = element;
        }
    }

    public static class DeleteMessageElementEvent {

        public MessageElement element;

        public DeleteMessageElementEvent(MessageElement element) {
            this.element = element;
        }
    }

    public static class SendMessageElementSuccessEvent {

        public MessageElement element;

        public SendMessageElementSuccessEvent(MessageElement element) {
            this.element = element;
        }
    }

    public static class SendMessageElementErrorEvent {

        public MessageElement element;

        public int errorCode;

        public String errorMessage;

        public SendMessageElementErrorEvent(MessageElement element, int errorCode, String errorMessage) {
            this.element = element;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    public static class SendMessageElementEvent {

        public MessageElement element;

        public SendMessageElementEvent(MessageElement element) {
            this.element = element;
        }
    }

    public static class StopPlayingSoundMessageElementEvent {

        public MessageElement element;

        public StopPlayingSoundMessageElementEvent(MessageElement element) {
            this.element = element;
        }
    }

    public static class TIMOnDisconnectedEvent {

        int errorCode;

        String errorMessage;

        public TIMOnDisconnectedEvent(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    public static class TIMOnConnectedEvent {

    }

    public TIMNetworkStatus getNetworkStatus() {
        return TIMManager.getInstance().getNetworkStatus();
    }

    public MessageElement sendNewMessage(TIMConversationType type, String peer, TIMElem timElem, TIMValueCallBack<TIMMessage> callback) {
        MessageElement element = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && LangLandApp.instance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            if ((TIMConversationType.C2C.equals(type) || TIMConversationType.Group.equals(type)) && !TextUtils.isEmpty(peer)) {
                TIMMessage message = MessageManager.buildCustomMessage(type, peer, timElem);
                if (message != null) {
                    element = MessageElement.fromMessage(message);
                    if (callback == null) {
                        final MessageElement messageElement = element;
                        callback = new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int i, String s) {
                                Toast.makeText(LangLandApp.instance, TextUtils.isEmpty(s) ? "" : s, Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new SendMessageElementErrorEvent(messageElement, i, s));
                            }

                            @Override
                            public void onSuccess(TIMMessage msg) {
                                onMessageSent(msg);
                            }

                            private void onMessageSent(TIMMessage msg) {
                                messageElement.setMessage(msg);
                                EventBus.getDefault().post(new SendMessageElementSuccessEvent(messageElement));
                            }
                        };
                    }
                    TIMManager.getInstance().getConversation(type, peer).sendMessage(message, callback);
                    EventBus.getDefault().post(new SendMessageElementEvent(element));
                }
            }
        } else {
            Toast.makeText(LangLandApp.instance, R.string.tim_permission_error, Toast.LENGTH_LONG).show();
        }
        return element;
    }

    public MessageElement resendMessage(MessageElement element, TIMValueCallBack<TIMMessage> callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && LangLandApp.instance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && LangLandApp.instance.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            if (TIMMessageStatus.SendFail.equals(element.getStatus())) {
                final MessageElement messageElement = element;
                if (callback == null) {
                    callback = new TIMValueCallBack<TIMMessage>() {
                        @Override
                        public void onError(int i, String s) {
                            Toast.makeText(LangLandApp.instance, TextUtils.isEmpty(s) ? "" : s, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new SendMessageElementErrorEvent(messageElement, i, s));
                        }

                        @Override
                        public void onSuccess(TIMMessage msg) {
                            onMessageSent(msg);
                        }

                        private void onMessageSent(TIMMessage msg) {
                            messageElement.setMessage(msg);
                            EventBus.getDefault().post(new SendMessageElementSuccessEvent(messageElement));
                        }
                    };
                }
                TIMManager.getInstance().getConversation(element.getConversationType(), element.getPeer()).sendMessage(element.getMessage(), callback);
                EventBus.getDefault().post(new SendMessageElementEvent(element));
            }
        } else {
            Toast.makeText(LangLandApp.instance, R.string.tim_permission_error, Toast.LENGTH_LONG).show();
        }
        return element;
    }

    public MessageElement sendMessage(TIMConversation conversation, TIMElem elem, TIMValueCallBack<TIMMessage> callback) {
        return sendNewMessage(conversation.getType(), conversation.getPeer(), elem, callback);
    }

    public static TIMMessage buildCustomMessage(TIMConversationType type, String peer, TIMElem timElem) {
        if (timElem == null || TextUtils.isEmpty(LangLandApp.instance.getCurrentUser().getUser_id())) {
            return null;
        }
        CustomElem data = new CustomElem();

        String ext = null;
        if (TIMConversationType.C2C.equals(type)) {
            ext = "{\"conversation_type\":\"C2C\",\"peer\":\"" + LangLandApp.instance.getCurrentUser().getUser_id() + "\"}";
        } else if (TIMConversationType.Group.equals(type)) {
            ext = "{\"conversation_type\":\"Group\",\"peer\":\"" + peer + "\"}";
        }
        try {
            data.setExt(ext.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Elem elem = new Elem();
        elem.setType(MsgElemType.kCustom);
        elem.setCustom(data);

        TIMMessage message = new TIMMessage();
        message.msg.addElem(elem);
        if (message.addElement(timElem) == 0) {
            return message;
        }
        return null;
    }

    public MessageElement deleteMessage(MessageElement element) {
        boolean deleted = element.remove();
        if (deleted) {
            EventBus.getDefault().post(new DeleteMessageElementEvent(element));
        }
        return element;
    }
}
