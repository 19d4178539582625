/*
 * Fetches a group's member list from the server, hands it to the view, then reconciles the local
 * database copy of that group against it. The request URL carries the cached access token and
 * group_id, and the JSON array is parsed with the shared Gson into GroupMember objects. A database
 * lookup of the stored members then sorts each member into an insert, update or delete list,
 * matching by user id. Each non-empty list is written through DataHelper. setView must be called
 * before a successful response arrives, because the callback uses the view field.
 */
package cc.obnovo.presenter;

import android.text.TextUtils;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.GsonManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示所有群成员的Presenter
 */
public class ShowAllGroupMemberPresenter implements LifecycleCallbacks {

    private View view;

    private BaseActivity activity;

    public ShowAllGroupMemberPresenter(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public void setView(View view) {
        // Null is rejected here so that the response handler can call the view without checking
        // it.
        if (view == null) {
            throw new IllegalArgumentException("View must not be null!");
        }
        this.view = view;
    }


    /**
     * group_id goes both into the request URL and into the database query for the stored members.
     * Network failures and parse errors never reach the view.
     */
    public void loadGroupMembers(final String group_id) {
        StringBuilder builder = new StringBuilder();
        builder.append(HttpConstants.GROUP_USER_URL).append("?access_token=")
                .append(activity.getLangLandApp().getCacheData().getAccessToken());
        builder.append("&group_id=").append(group_id);
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(
                builder.toString(), new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                    @Override
                    public void onSuccess(int statusCode, String nextPage, JSONArray jsonArray) {
                        try {
                            Gson gson = GsonManager.getInstance().createGson();
                            Type collection = new TypeToken<List<GroupMember>>() {}.getType();
                            // The view is shown the server list before the database is touched, so
                            // the display does not wait on the reconciliation.
                            List<GroupMember> groupMemberList = gson.fromJson(jsonArray.toString(), collection);
                            view.showGroupMembers(groupMemberList);

                            //查询数据库中该群的成员
                            DataHelper.getInstance().getGroupMembers(group_id, new DatabaseCallBack<List<GroupMember>>() {
                                @Override
                                public void onSuccess(List<GroupMember> result) {
                                    List<GroupMember> needUpdateList = new ArrayList<GroupMember>();
                                    List<GroupMember> needDeleteList = new ArrayList<GroupMember>();
                                    // This starts as a copy of every server member, and each
                                    // member matched in the database is removed from it, so what
                                    // remains is new to this group. Because it is a copy, the list
                                    // already passed to the view is not changed by the removals.
                                    List<GroupMember> needInsertList = new ArrayList<GroupMember>(groupMemberList);

                                    //如果数据库能查到群成员列表
                                    if (result.size() > 0) {
                                        // Worked example: the server has [A, B'] and the database
                                        // has [B, C]. B matches B' by user id and differs from it,
                                        // so B' is updated and dropped from the inserts. C has no
                                        // match and is deleted. A is left to be inserted.
                                        for (GroupMember groupMember : result) {
                                            boolean hasFind = false;
                                            for (GroupMember srcGroupmember : needInsertList) {
                                                String srcId = srcGroupmember.getUser_id();
                                                String dbId = groupMember.getUser_id();
                                                // Members with an empty user id on either side never
                                                // match. An empty-id database entry is therefore
                                                // deleted, and an empty-id server entry is inserted.
                                                if (!TextUtils.isEmpty(srcId) && !TextUtils.isEmpty(dbId)) {
                                                    if (srcId.equals(dbId)) {
                                                        // A matched member is updated only when equals
                                                        // reports a difference; which fields equals compares
                                                        // is decided by GroupMember.
                                                        if (!srcGroupmember.equals(groupMember)) {
                                                            needUpdateList.add(srcGroupmember);
                                                        }
                                                        // The removal is followed at once by break, so the
                                                        // for-each loop does not continue over the list it
                                                        // just modified.
                                                        needInsertList.remove(srcGroupmember);
                                                        hasFind = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!hasFind) {
                                                //该用户存在于数据库列表中，但是源对象列表中不存在，应该删除该用户
                                                needDeleteList.add(groupMember);
                                            }

                                        }
                                    }

                                    // Inserts, updates and deletes are issued in that order, and
                                    // an empty list skips its call.
                                    if (needInsertList.size() > 0) {
                                        DataHelper.getInstance().insertGroupMembers(needInsertList);
                                    }
                                    if (needUpdateList.size() > 0) {
                                        DataHelper.getInstance().updateGroupMembers(needUpdateList);
                                    }
                                    if (needDeleteList.size() > 0) {
                                        DataHelper.getInstance().deleteGroupMembers(needDeleteList);
                                    }

                                }

                                // A failed database lookup writes nothing, so the stored members
                                // stay as they were.
                                @Override
                                public void onError(String error) {

                                }


                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, JSONObject jsonObject) {
                    }

                });
    }

    /**
     * Receives the parsed server list on each successful load.
     */
    public interface View {

        void showGroupMembers(List<GroupMember>  groupMemberList);

    }
}
