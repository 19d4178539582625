/*
 * Renders a group-tips row as one line of text. A hidden tip collapses the view, and a join tip
 * lists the members' names followed by the localized joined text. bindView first checks
 * ProfileManager's group-member cache for every joined id. If any are unknown, it loads them,
 * fetches ids still missing from the network, and posts a refresh event so the element is bound
 * again. showJoinedMembers only reads that cache.
 */
package cc.obnovo.im.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@MessageElementProviderLayoutRule(showAvatar = false, showName = false, showTime = false, showTips = true, showStatus = false)
public class GroupTipsMessageElementProvider implements MessageElementProvider {

    private TextView textView;

    @Override
    public View createView(LayoutInflater layoutInflater, Context context, ViewGroup parent) {
        textView = (TextView) layoutInflater.inflate(R.layout.tips_message_item, parent, false);
        return textView;
    }

    @Override
    public void bindView(final MessageElement messageElement, ConversationDelegate itemDelegate) {
        final GroupTipsMessageElement groupTipsMessageElement = (GroupTipsMessageElement) messageElement;
        // isHidden is false only for Join, so the switch below needs just that case.
        if (groupTipsMessageElement.isHidden()) {
            textView.setVisibility(View.GONE);
        } else {
            switch (groupTipsMessageElement.getTipsType()) {
                case Join: {
                    final List<String> unknownUsers = new ArrayList<>();
                    final List<String> userList = groupTipsMessageElement.getUserList();
                    final String selfUserId = String.valueOf(LangLandApp.instance.getCacheData().getUserId());

                    // 自己的系统消息放最前面
                    Collections.sort(userList, new Comparator<String>() {
                        @Override
                        public int compare(String s1, String s2) {
                            if (selfUserId.equals(s1))
                                return -1;
                            else if (selfUserId.equals(s2))
                                return 1;
                            else
                                return 0;
                        }
                    });

                    // The cache lookup here uses the peer of the message's own conversation, while
                    // showJoinedMembers uses the delegate's peer.
                    for (String userId : userList) {
                        GroupMember groupMember = ProfileManager.getInstance().getGroupMember(groupTipsMessageElement.getMessage().getConversation().getPeer(), userId);
                        if (groupMember == null) {
                            // 如果有未知的联系人，则先获取
                            unknownUsers.add(userId);
                        }
                    }
                    // With every member cached, the text is drawn at once; otherwise this bind
                    // draws nothing and waits for the refresh event.
                    if (unknownUsers.isEmpty()) {
                        showJoinedMembers(userList, itemDelegate.getPeer());
                    } else {
                        // 获取未知的联系人
                        ProfileManager.getInstance().loadGroupMembers(groupTipsMessageElement.getMessage().getConversation().getPeer(), unknownUsers, new DataCallBack<List<GroupMember>>() {
                            @Override
                            public void onSuccess(List<GroupMember> data) {
                                // Compares each requested id with the returned members' user ids
                                // to find the ids the load did not resolve. For example, asking
                                // for [a, b] and getting back only a member with id a leaves
                                // missingUserIds as [b].
                                List<String> missingUserIds = new ArrayList<>();
                                for (String userId : unknownUsers) {
                                    boolean exists = false;
                                    for (GroupMember groupMember : data) {
                                        if (userId.equals(groupMember.getUser_id())) {
                                            exists = true;
                                        }
                                    }
                                    if (!exists) {
                                        missingUserIds.add(userId);
                                    }
                                }
                                // All ids were resolved, so the refresh makes bindView run again
                                // and take the cached path.
                                if (missingUserIds.isEmpty()) {
                                    EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(groupTipsMessageElement));
                                } else {
                                    // 网络获取到的信息可能有部分仍然是未知的
                                    String userIds = StringUtil.listToString(missingUserIds);
                                    ProfileManager.getInstance().fetchGroupMembersFromNetwork(groupTipsMessageElement.getMessage().getConversation().getPeer(), userIds, new DataCallBack<List<GroupMember>>() {
                                        @Override
                                        public void onSuccess(List<GroupMember> data) {
                                            EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(groupTipsMessageElement));
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            // A refresh is posted whether the network fetch
                                            // succeeds or fails, so the element is rebound either
                                            // way.
                                            EventBus.getDefault().post(new MessageManager.MessageElementContentNeedRefreshEvent(groupTipsMessageElement));
                                        }
                                    });
                                }
                            }

                            // If the cache load fails, no refresh is posted and this bind draws
                            // nothing.
                            @Override
                            public void onError(String errorMessage) {

                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * Joins the entries with the ideographic comma, then adds a space and the join text. The
     * current user is shown with the self label, a cached member by user name, and any other id as
     * the raw id. For example, ids [self, 5, 9], where only 5 is cached with user name N, give the
     * self label、N、9 followed by a space and the join text.
     */
    private void showJoinedMembers(List<String> userList, String peer) {
        int userCount = userList.size();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < userCount; i++) {
            String userId = userList.get(i);
            GroupMember groupMember = ProfileManager.getInstance().getGroupMember(peer, userId);
            if (String.valueOf(LangLandApp.instance.getCacheData().getUserId()).equals(userId)) {
                stringBuilder.append(LangLandApp.instance.getString(R.string.grouptips_self));
            } else if (groupMember != null) {
                stringBuilder.append(groupMember.getUser_name());
            } else {
                stringBuilder.append(userId);
            }
            // 分隔
            if (i < userCount - 1) {
                stringBuilder.append("、");
            }
        }
        stringBuilder.append(" ").append(LangLandApp.instance.getString(R.string.grouptips_join_group));
        textView.setText(stringBuilder.toString());
        // Visibility is set back here because a hidden tip bound earlier may have left this view
        // GONE.
        textView.setVisibility(View.VISIBLE);
    }
}
