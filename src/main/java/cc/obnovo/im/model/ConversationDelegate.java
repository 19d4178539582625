/*
 * Every provider in this document receives one of these as the second argument of bindView. Of
 * those providers, only the group tips provider uses it, and only to read the peer.
 */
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
 * loading history, opening pickers and handling order chats.
 */
public interface ConversationDelegate {
    void showToast(String msg);
    void sendTextMessage(String text);

    void setOrderChat(OrderChat orderChat);
    void openBill(OrderChat orderChat);
    void openRefund(OrderChat orderChat);

    /**
     * getPeer gives the id that GroupTipsMessageElementProvider passes to ProfileManager to look
     * up group members for the join text.
     */
    String getConversationTypeName();
    String getPeer();

    void registerContextMenu(View view);
    /**
     * Both click callbacks receive the list view, the clicked position and the element shown at
     * that position.
     */
    void onMessageItemClick(MessageListView adapterView, int i, MessageElement messageElement);
    void onMessageItemLongClick(MessageListView adapterView, int i, MessageElement messageElement);

    void takePhoto();
    void selectUserOrGroup();
    void startCall();

    void startActivityWithExtra(Class<?> cls, String name, String value);

    Topic getTopic();
    void dismissLoading();

    void openPresentMoney();
    void loadMoreHistory();
    boolean hasMoreHistory();

    OrderChat getOrderChat();

    void showLoading(String text);
    void openInvitation(int requestCode, String key, Parcelable data);
    void sendFile(File file, long audioDuration);

    FragmentManager getSupportFragmentManager();
    IMTopicsPresenter getTopicsPresenter();
}
