package cc.obnovo.im.model;

import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cc.obnovo.component.MessageListView;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.presenter.IMTopicsPresenter;

import java.io.File;

/**
 * Callbacks a message provider uses to act on its conversation screen, such as sending,
 * refreshing, scrolling and handling order chats.
 */
public interface ConversationDelegate {
    void setTitle(String title);
    void showMessage(String message);

    void showOrderChat(OrderChat orderChat);
    void confirmOrderChat(OrderChat orderChat);
    void cancelOrderChat(OrderChat orderChat);

    String getSessionId();
    String getPeer();

    void registerContextMenu(View view);
    void onMessageItemClick(MessageListView adapterView, int i, MessageElement messageElement);
    void onMessageItemLongClick(MessageListView adapterView, int i, MessageElement messageElement);

    void refreshMessages();
    void scrollToBottom();
    void loadHistory();

    void startActivityFor(Class<?> activityClass, String action, String dataContent);

    Topic getTopic();
    void refreshTopic();

    void hideInput();
    void hideKeyboard();
    boolean isInputVisible();

    OrderChat getOrderChat();

    void sendText(String text);
    void sendCustomElem(int type, String description, Parcelable extra);
    /**
     * audioDuration goes with the file, so one method covers both audio and other file sends.
     */
    void sendFile(File file, long audioDuration);

    FragmentManager getSupportFragmentManager();
    IMTopicsPresenter getTopicsPresenter();
}
