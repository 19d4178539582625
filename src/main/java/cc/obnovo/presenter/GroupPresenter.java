/*
 * Loads the groups the signed-in user owns, shows them, and reconciles the local database with the
 * reply: each fetched group is updated or inserted by id, and each locally stored joined group
 * whose id is absent from the reply is deleted. Every fetched group is stamped with the current
 * user id first, and the deletion pass queries local groups by that same id. On a failed request
 * the view receives an empty list and the database is left alone.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Group;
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

public class GroupPresenter implements LifecycleCallbacks {
    private BaseActivity activity;
    /**
     * setView must be called before loadOwnGroups gets a reply, since both callbacks use view
     * directly and setView accepts null.
     */
    private View view;

    public interface View {
        void showGroups(List<Group> groups);
    }

    public GroupPresenter(BaseActivity context) {
        this.activity = context;
    }

    public void setView(View view) {
        this.view = view;
    }


    /**
     * onStart does nothing; loading starts only when loadOwnGroups is called.
     */
    @Override
    public void onStart() {

    }


    public void loadOwnGroups() {
        // The type=own_group parameter selects which group list the server returns.
        String getUrl = HttpConstants.GROUP_LIST_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken() + "&type=own_group";
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(getUrl, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String responseString, JSONArray response) {
                // A null reply shows nothing and leaves the local groups untouched.
                if (response != null) {
                    Gson gson = GsonManager.getInstance().createGson();
                    Type listType = new TypeToken<List<Group>>() {
                    }.getType();
                    String jsonString = response.toString();
                    final List<Group> groups = gson.fromJson(jsonString, listType);
                    // Stamping the user id before display and storage makes the stored rows match
                    // the user id that getJoinedGroups queries below.
                    for (Group group : groups) {
                        group.setUser_id("" + activity.getLangLandApp().getCacheData().getUserId());
                    }
                    // The view gets the list before any database work, which reports through the
                    // callbacks below.
                    view.showGroups(groups);
                    for (final Group fetchedGroup : groups) {
                        // One existence check per fetched id decides between update and insert; a
                        // lookup error skips that group.
                        DataHelper.getInstance().hasGroup("" + fetchedGroup.getId(), new DatabaseCallBack<Boolean>() {
                            @Override
                            public void onError(String message) {

                            }

                            @Override
                            public void onSuccess(Boolean data) {
                                if (data) {
                                    DataHelper.getInstance().updateGroup(fetchedGroup, new DatabaseCallBack<Integer>() {

                                        @Override
                                        public void onError(String message) {

                                        }

                                        @Override
                                        public void onSuccess(Integer data) {
                                            handleUpdated(data);
                                        }

                                        public void handleUpdated(Integer data) {

                                        }

                                    });
                                } else {
                                    DataHelper.getInstance().insertGroup(fetchedGroup, new DatabaseCallBack<Long>() {

                                        @Override
                                        public void onError(String message) {

                                        }

                                        @Override
                                        public void onSuccess(Long data) {
                                            handleInserted(data);
                                        }

                                        public void handleInserted(Long data) {
                                        }
                                    });
                                }
                            }

                        });
                    }

                    // Issued without waiting for the writes above; it compares the stored groups
                    // with the fetched list in memory, not with what the writes stored.
                    DataHelper.getInstance().getJoinedGroups("" + activity.getLangLandApp().getCacheData().getUserId(), new DatabaseCallBack<List<Group>>() {

                        @Override
                        public void onError(String message) {

                        }

                        @Override
                        public void onSuccess(List<Group> data) {
                            // Delete locally stored groups that the server no longer returns
                            for (Group group : data) {
                                // noneMatched stays true only when no fetched group has the same
                                // id, and only then is the local group deleted.
                                boolean noneMatched = true;
                                for (final Group fetchedGroup : groups) {
                                    if (group.getId() == fetchedGroup.getId()) {
                                        noneMatched = false;
                                        break;
                                    }
                                }
                                // For example, local ids 1, 2 and 3 against fetched ids 2 and 3
                                // leave only group 1 unmatched, so only it is deleted.
                                if (noneMatched) {
                                    DataHelper.getInstance().deleteGroup(group);
                                }
                            }
                        }

                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                // A failed request shows an empty list but does not clear locally stored groups.
                view.showGroups(new ArrayList<Group>());
            }
        });
    }

}
