/*
 * Loads the tags of a category, loads the user's own tags and saves the user's choice, both
 * locally and on the server. Every request carries the cached access token, so a logged-in session
 * is needed. loadTags() passes the parsed list straight to View.showTags. loadSelectedTags()
 * passes all tags to View.showSelectedTags and stores in the database those flagged as set,
 * updating or inserting each. saveTags() stores the selected tags the same way, updates the
 * current user's profile and posts their ids. setView() must come before any response, since the
 * handlers call the view without a check.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Tag;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择标签
 */

public class SelectTagPresenter implements LifecycleCallbacks {

    public interface View {
        void showTags(List<Tag> tags);

        void showSelectedTags(List<Tag> tags);
    }

    private View view;
    private BaseActivity activity;

    public SelectTagPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Rejects null so the response handlers can use the view without a check.
     */
    public void setView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("View must not be null!");
        }
        this.view = view;
    }

    /**
     * 加载标签
     *
     * @param catagoryid
     */
    public void loadTags(String catagoryid) {
        // The category id is appended as given, without URL encoding.
        String url = HttpConstants.TAG_LIST_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken() + "&id=" + catagoryid;

        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String responseBody, JSONArray responseList) {
                try {
                    List<Tag> tags = JsonUtils.parseList(responseList.toString(), Tag.class);

                    view.showTags(tags);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {

            }
        });
    }

    /**
     * 保存标签
     *
     * @param selectedTags
     */
    public void saveTags(List<Tag> selectedTags) {
        // Only ids are sent; tags with ids 4 and 9 give the body {"tag_ids":[4,9]}. An empty
        // selection still posts an empty array.
        String url = HttpConstants.TAG_SYNC_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();

        JSONObject jsonObject = new JSONObject();
        JSONArray tagIds = new JSONArray();
        for (Tag item : selectedTags) {
            tagIds.put(item.getId());
        }

        try {
            // If put throws, the body is sent as an empty object.
            jsonObject.put("tag_ids", tagIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //保存标签到数据库
        if (selectedTags.size() > 0) {
            for (int i = 0; i < selectedTags.size(); i++) {
                final Tag selectedTag = selectedTags.get(i);
                // Each selected tag's tag id is set to the current user's id before the tag is
                // stored.
                selectedTag.setTagId(activity.getLangLandApp().getCacheData().getUserId());

                // The lookup is asynchronous; the captured tag is updated if its id already exists
                // and inserted otherwise.
                DataHelper.getInstance().hasTag("" + selectedTag.getId(), new DatabaseCallBack<Boolean>() {
                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onSuccess(Boolean data) {
                        if (data) {
                            DataHelper.getInstance().updateTag(selectedTag);
                        } else {
                            DataHelper.getInstance().insertTag(selectedTag);
                        }
                    }
                });
            }

            //保存个人信息到数据库
            activity.getLangLandApp().getCurrentUser().setUser_tag(selectedTags);
            // The current user object is changed in memory first, then written to the database.
            DataHelper.getInstance().updateUserProfile(activity.getLangLandApp().getCurrentUser());
        }

        final RequestBody enBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        // The server reply, success or failure, is ignored.
        NetworkManager.getInstance().compatAsyncHttpPostText(url, enBody, new HttpCallBack(){

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(int statusCode, String message) {
            }
        });
    }

    /**
     * 加载自己的标签
     *
     * @param catagoryid
     */
    public void loadSelectedTags(String catagoryid) {
        // Same query shape as loadTags, against the sync list URL.
        String url = HttpConstants.TAG_SYNC_LIST_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken() + "&id=" + catagoryid;

        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String responseBody, JSONArray responseList) {
                try {
                    List<Tag> tags = JsonUtils.parseList(responseList.toString(), Tag.class);

                    // The view gets every parsed tag, whatever its set flag.
                    view.showSelectedTags(tags);

                    final List<Tag> memTags = new ArrayList<>();

                    for (Tag item : tags) {
                        // Only tags whose isset is 1 are written to the database; of five tags
                        // with two set, two lookups run and the other three are not stored.
                        if (1 == item.getIsset()) {
                            memTags.add(item);
                        }
                    }

                    //保存到数据库
                    if (memTags.size() > 0) {
                        for (int i = 0; i < memTags.size(); i++) {
                            final Tag selectedTag = memTags.get(i);
                            //检查标签是否存在，存在更新，不存在插入
                            DataHelper.getInstance().hasTag("" + selectedTag.getId(), new DatabaseCallBack<Boolean>() {
                                @Override
                                public void onError(String error) {

                                }

                                @Override
                                public void onSuccess(Boolean data) {
                                    if (data) {
                                        DataHelper.getInstance().updateTag(selectedTag);
                                    } else {
                                        DataHelper.getInstance().insertTag(selectedTag);
                                    }
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {

            }
        });
    }
}
