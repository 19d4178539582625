/*
 * Drives a group settings screen. It fetches a group and its member list over HTTP, hands each
 * result to the View, then mirrors it into the local database through DataHelper. It also posts a
 * request to leave the group, and toggles whether the group conversation is blocked, both locally
 * and in the push settings. Every network call appends the access token from the app's cache data,
 * so a signed-in session is needed first. Results arrive in callbacks that call view, so setView
 * must run before any load or quit request.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.ConversationAttrs;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.GsonManager;
import cc.obnovo.utils.PushUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMConversationType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSetPresenter implements LifecycleCallbacks {
    /**
     * Receiver of every result. It is set only through setView, which refuses null.
     */
    private View view;
    private BaseActivity activity;
    private Group group;
    /**
     * Starts empty until setGroupId runs.
     */
    private String groupId = "";

    public interface View {
        void showQuitSuccess();
        void showQuitFailure();
        void showGroup(Group group);
        void showMembers(List<GroupMember> groupMembers);
    }

    public GroupSetPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void setView(View view) {
        if(view == null) {
            throw new IllegalArgumentException("View must not be null!");
        }
        this.view = view;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * Requests the group by id. On failure nothing happens and the View is not told.
     */
    public void loadGroup(String groupId) {
        String url = HttpConstants.GROUP + "/" + groupId + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
            @Override
            public void onFailure(int statusCode, String errorMessage) {

            }

            @Override
            public void onSuccess(String data) {
                final Group group = GsonManager.getInstance().createGson().fromJson(data, Group.class);
                view.showGroup(group);
                // The group is shown first, then stored. The id check chooses between update and
                // insert, so one write happens either way, and neither write passes a callback.
                DataHelper.getInstance().hasGroup("" + group.getId(), new DatabaseCallBack<Boolean>() {
                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onSuccess(Boolean obj) {
                        if (obj) {
                            DataHelper.getInstance().updateGroup(group, null);
                        } else {
                            DataHelper.getInstance().insertGroup(group, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * groupId is final because the response callback uses it to key the local member sync, not any
     * id taken from the response.
     */
    public void loadGroupMembers(final String groupId) {
        String url = HttpConstants.GROUP_USER_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken() + "&group_id=" + groupId;
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject jsonObject) {

            }

            @Override
            public void onSuccess(int statusCode, String status, JSONArray data) {
                Gson gson = GsonManager.getInstance().createGson();
                // An anonymous TypeToken subclass keeps the List<GroupMember> element type that
                // erasure would otherwise drop, so Gson builds GroupMember objects instead of
                // generic maps.
                Type listType = new TypeToken<List<GroupMember>>() {
                }.getType();
                final List<GroupMember> groupMembers = gson.fromJson(data.toString(), listType);
                view.showMembers(groupMembers);
                // The View gets the list before the local sync starts.
                DataHelper.getInstance().syncGroupMembers(groupId, groupMembers);
            }
        });
    }


    /**
     * The request sends the groupId parameter. A loading
     * indicator is shown before the post.
     */
    public void quitGroup(String groupId) {
        activity.showLoading("");
        String url = HttpConstants.QUIT_GROUP_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("group_id", groupId);
        // The user id comes from the cached session and is sent as text. Success and failure go
        // straight to the View.
        fields.put("user_id", "" + activity.getLangLandApp().getCacheData().getUserId());
        NetworkManager.getInstance().compatAsyncHttpPostText(url, fields, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                view.showQuitSuccess();
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                view.showQuitFailure();
            }
        });
    }

    public void setConversationBlocked(final String groupId, final boolean blocked) {
        // Looks up the stored attributes of the group conversation, keyed by the conversation
        // type's enum name and the group id. A lookup error is ignored.
        DataHelper.getInstance().getConversationAttrs(TIMConversationType.Group.name(), groupId, new DatabaseCallBack() {
            @Override
            public void onSuccess(Object obj) {
                ConversationAttrs attrs = (ConversationAttrs) obj;
                // Blocked maps to 2 and unblocked to 0. The same value goes to the local row and
                // to the push setting, so the two match.
                attrs.setIs_block(blocked ? 2 : 0);
                DataHelper.getInstance().updateConversationAttrs(attrs);
                // groupId must be a decimal integer here. Otherwise parseInt throws
                // NumberFormatException inside the callback, after the local row has already been
                // updated.
                PushUtil.updateGroupNotifyState(Integer.parseInt(groupId), blocked ? 2 : 0);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
