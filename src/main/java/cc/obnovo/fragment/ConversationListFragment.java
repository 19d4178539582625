/*
 * The Messages page: every IM conversation with its name, avatar, last message (or draft), time
 * and unread count. System peers 9998 (likes) and 9997 (new fans) open their own screens; the
 * rest open ConversationActivity. A long press deletes a conversation.
 */
package cc.obnovo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.FansListActivity;
import cc.obnovo.activity.TopicLikeActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.im.model.MessageElement;
import cc.obnovo.im.model.TopicLikeMessageElement;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.ProfileManager;

import com.bumptech.glide.Glide;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private ListView listView;
    private ConversationAdapter adapter;
    private List<TIMConversation> conversations = new ArrayList<>();

    // Looked up once per peer; rows show them as they arrive
    private Map<String, String> titles = new HashMap<>();
    private Map<String, String> avatars = new HashMap<>();
    private Map<String, MessageElement> lastMessages = new HashMap<>();
    private Map<String, String> drafts = new HashMap<>();

    public static Fragment newInstance() {
        return new ConversationListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.conversation_list_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.conversation_list);
        listView.setEmptyView(rootView.findViewById(R.id.conversation_empty));
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MessageManager.NewMessagesEvent event) {
        refresh();
    }

    public void onEventMainThread(MessageManager.UpdateTotalUnreadMessageCountEvent event) {
        refresh();
    }

    private void refresh() {
        if (listView == null) {
            return;
        }
        conversations.clear();
        conversations.addAll(MessageManager.getInstance().getConversationList());
        for (TIMConversation conversation : conversations) {
            loadLastMessage(conversation);
            loadDraft(conversation);
            loadTitle(conversation);
        }
        adapter.notifyDataSetChanged();
    }

    private static String sessionType(TIMConversation conversation) {
        return TIMConversationType.Group.equals(conversation.getType()) ? "Group" : "C2C";
    }

    private static String key(TIMConversation conversation) {
        return sessionType(conversation) + conversation.getPeer();
    }

    private void loadLastMessage(final TIMConversation conversation) {
        conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                if (messages != null && messages.size() > 0) {
                    final MessageElement last = MessageElement.fromMessage(messages.get(0));
                    lastMessages.put(key(conversation), last);
                    if (last instanceof TopicLikeMessageElement) {
                        // the preview names who liked once the user is known
                        ProfileManager.getInstance().loadUserOrFetch(((TopicLikeMessageElement) last).getFromAccount(), new DataCallBack<User>() {
                            @Override
                            public void onSuccess(User user) {
                                ((TopicLikeMessageElement) last).setUser(user);
                                notifyChanged();
                            }

                            @Override
                            public void onError(String error) {
                            }
                        });
                    }
                    notifyChanged();
                }
            }
        });
    }

    private void loadDraft(final TIMConversation conversation) {
        DataHelper.getInstance().getDraft(sessionType(conversation), conversation.getPeer(), new DatabaseCallBack<String>() {
            @Override
            public void onSuccess(String draft) {
                drafts.put(key(conversation), draft);
                notifyChanged();
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void loadTitle(final TIMConversation conversation) {
        final String peer = conversation.getPeer();
        final String key = key(conversation);
        if (titles.containsKey(key)) {
            return;
        }
        if (TIMConversationType.Group.equals(conversation.getType())) {
            ProfileManager.getInstance().loadGroupOrFetch(peer, new DataCallBack<Group>() {
                @Override
                public void onSuccess(Group group) {
                    titles.put(key, group.getGroup_name());
                    avatars.put(key, group.getIcon_small());
                    notifyChanged();
                }

                @Override
                public void onError(String error) {
                }
            });
        } else if ("9998".equals(peer)) {
            titles.put(key, getString(R.string.received_topic_like));
        } else if ("9997".equals(peer)) {
            titles.put(key, getString(R.string.new_fans));
        } else if ("10000".equals(peer)) {
            titles.put(key, getString(R.string.official_notification));
        } else {
            ProfileManager.getInstance().loadUser(peer, new DataCallBack<User>() {
                @Override
                public void onError(String error) {
                }

                @Override
                public void onSuccess(User user) {
                    titles.put(key, user.getFull_name());
                    avatars.put(key, user.getAvatar_small());
                    notifyChanged();
                }
            });
        }
    }

    // Callbacks may arrive on worker threads
    private void notifyChanged() {
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TIMConversation conversation = conversations.get(position);
        String peer = conversation.getPeer();
        Intent intent;
        if (TIMConversationType.C2C.equals(conversation.getType()) && "9998".equals(peer)) {
            intent = new Intent(getActivity(), TopicLikeActivity.class);
        } else if (TIMConversationType.C2C.equals(conversation.getType()) && "9997".equals(peer)) {
            intent = new Intent(getActivity(), FansListActivity.class);
        } else {
            intent = new Intent(getActivity(), ConversationActivity.class);
            intent.putExtra("conversation_type", sessionType(conversation));
            intent.putExtra("peer", peer);
        }
        ((BaseActivity) getActivity()).startIntentSlideRight(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final TIMConversation conversation = conversations.get(position);
        ((BaseActivity) getActivity()).showConfirmDialog(getString(R.string.tip),
                getString(R.string.delete_conversation_confirm), new MessageDialog.MessageDialogListener() {
                    @Override
                    public void confirm() {
                        MessageManager.getInstance().deleteConversation(conversation.getType(), conversation.getPeer());
                        lastMessages.remove(key(conversation));
                        refresh();
                        MessageManager.getInstance().updateTotalUnreadCount();
                    }

                    @Override
                    public void cancel() {
                    }
                });
        return true;
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.conversation_list_item, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.conversation_item_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.conversation_item_name);
                holder.message = (TextView) convertView.findViewById(R.id.conversation_item_message);
                holder.time = (TextView) convertView.findViewById(R.id.conversation_item_time);
                holder.unread = (TextView) convertView.findViewById(R.id.conversation_item_unread);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TIMConversation conversation = conversations.get(position);
            String key = key(conversation);

            String title = titles.get(key);
            holder.name.setText(TextUtils.isEmpty(title) ? conversation.getPeer() : title);

            // The default head also stands in until the avatar loads, so a recycled row never
            // shows another conversation's picture
            holder.avatar.setImageResource(R.mipmap.default_head);
            String avatar = avatars.get(key);
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(ConversationListFragment.this).load(avatar).dontAnimate()
                        .placeholder(R.mipmap.default_head).into(holder.avatar);
            }

            MessageElement last = lastMessages.get(key);
            String draft = drafts.get(key);
            if (!TextUtils.isEmpty(draft)) {
                holder.message.setText(AndroidUtilities.buildDraftSpannable(draft));
            } else if (last != null) {
                holder.message.setText(AndroidUtilities.buildMessageSpannable(last));
            } else {
                holder.message.setText("");
            }
            // TIM timestamps are in seconds
            holder.time.setText(last == null ? "" : DateUtil.formatChatTime(last.getTimeStamp() * 1000));

            long unread = conversation.getUnreadMessageNum();
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView message;
        TextView time;
        TextView unread;
    }
}
