/*
 * Backs a group detail screen: it loads a group and keeps the local database copy current, loads
 * the member list and syncs it locally, and handles two ways of joining, a direct join that
 * returns the new member and an application that returns a status. Results reach the screen only
 * through the View interface, so setView must be called before any response arrives. Requests read
 * the token from the activity's cached app data, and the lifecycle hooks are empty.
 */
package cc.obnovo.presenter;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.GsonManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoPresenter implements LifecycleCallbacks {
    private BaseActivity activity;
    /**
     * Receiver for every result; the callbacks call it without a null check, relying on setView
     * having rejected null.
     */
    private View groupView;
    private Group group;

    /**
     * Contract the screen implements: one method per result, with showMember for a direct join,
     * showJoinSuccess or showJoinFailure for an application, and showError for a failed join
     * request.
     */
    public interface View {
        void showGroup(Group group);

        void showMembers(List<GroupMember> groupMembers);

        void showMember(GroupMember groupMember);

        void showError();

        void showJoinFailure();

        void showJoinSuccess();
    }

    public GroupInfoPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setView(View groupView) {
        // Rejecting null here lets the response callbacks use groupView without checks.
        if (groupView == null)
            throw new IllegalArgumentException("View must not be null!");
        this.groupView = groupView;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void loadGroupInfo(final String gid) {
        // For gid 12 this requests GROUP + /12?access_token=T.
        String getUrl = HttpConstants.GROUP + "/" + gid  + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();
        NetworkManager.getInstance().compatAsyncHttpGetText(getUrl, new HttpCallBack() {
            @Override
            public void onSuccess(String content) {
                try {
                    Gson gson = GsonManager.getInstance().createGson();
                    Group group = gson.fromJson(content, Group.class);
                    // The screen is updated before storage, which happens later in the hasGroup
                    // callback.
                    groupView.showGroup(group);
                    final Group fetchedGroup = group;
                    // The id is looked up as text; an existing row is updated and a missing one
                    // inserted, with no callback for the write and nothing done if the lookup
                    // fails.
                    DataHelper.getInstance().hasGroup("" + group.getId(), new DatabaseCallBack<Boolean>() {

                        @Override
                        public void onError(String message) {

                        }

                        @Override
                        public void onSuccess(Boolean data) {
                            if (data) {
                                DataHelper.getInstance().updateGroup(fetchedGroup, null);
                            } else {
                                DataHelper.getInstance().insertGroup(fetchedGroup, null);
                            }
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String content) {
                // Any failure shows a generic network_fail toast; the server's message is not
                // read.
                activity.showToast(activity.getString(R.string.network_fail));
            }
        });
    }

    public void loadGroupMembers(final String gid) {

        // Members are selected by the group_id query parameter after the token.
        String getUrl = HttpConstants.GROUP_USER_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken() + "&group_id=" + gid;
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(getUrl, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String responseString, JSONArray response) {
                try {
                    Gson gson = GsonManager.getInstance().createGson();
                    // TypeToken keeps the generic List<GroupMember> type so Gson builds
                    // GroupMember elements rather than maps.
                    Type listType = new TypeToken<List<GroupMember>>() {
                    }.getType();
                    String jsonString = response.toString();
                    List<GroupMember> list = gson.fromJson(jsonString, listType);
                    try {
                        for (int i = 0; i < list.size(); i++) {
                            GroupMember groupMember = list.get(i);
                        }
                        groupView.showMembers(list);
                        // The sync is keyed by the gid this method was called with.
                        DataHelper.getInstance().syncGroupMembers(gid, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed member request leaves the screen as it was.
            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
            }
        });
    }

    /**
     * Posts group_id to the join endpoint; the reply body is parsed as the new GroupMember and
     * handed to showMember.
     */
    public void joinGroupDirectly(final String gid) {
        activity.showLoading("");
        String url = HttpConstants.JOIN_GROUP_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();
        Map<String, String> map = new HashMap<>();
        map.put("group_id", gid);
        NetworkManager.getInstance().compatAsyncHttpPostText(url, map, new HttpCallBack() {

            @Override
            public void onSuccess(String content) {
                activity.dismissLoading();
                Gson gson = GsonManager.getInstance().createGson();
                GroupMember groupMember = gson.fromJson(content, GroupMember.class);
                groupView.showMember(groupMember);
            }

            @Override
            public void onFailure(int errorNo, String content) {
                activity.dismissLoading();
                groupView.showError();
            }
        });
    }

    public void joinGroup(final String gid) {
        activity.showLoading("");
        String url = HttpConstants.APPLY_GROUP_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();
        Map<String, String> map = new HashMap<>();
        map.put("group_id", gid);
        NetworkManager.getInstance().compatAsyncHttpPostText(url, map, new HttpCallBack() {

            @Override
            public void onSuccess(String content) {
                activity.dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    // Only a status of 201 counts as success; any other value shows the join
                    // failure, and a body without status shows nothing after loading is dismissed.
                    if (201 == status) {
                        groupView.showJoinSuccess();
                    } else {
                        groupView.showJoinFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String content) {
                // A failed request, as opposed to a refused application, goes to showError.
                activity.dismissLoading();
                groupView.showError();
            }
        });
    }

    /**
     * The lifecycle hooks have no work; all loading is started by explicit calls.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

}
