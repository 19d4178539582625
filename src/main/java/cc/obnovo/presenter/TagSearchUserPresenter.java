/*
 * Finds users who carry a tag and saves the current user's chosen tag, both over HTTP with the
 * cached access token in the URL. loadUsersByTag pages results with last_id, passes the parsed
 * users to the view, and then updates or inserts each one in the local database after checking
 * whether it exists. saveUserTags posts one tag id, stores the returned tag list on the current
 * user, shows it and writes the profile to the database. Both success paths call the view field,
 * so setView should come before any load.
 */
package cc.obnovo.presenter;

import android.text.TextUtils;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Tag;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索用户的时候和保存用户所选择的标签的时候的Presenter
 */
public class TagSearchUserPresenter {

    private View view;

    private BaseActivity activity;

    public TagSearchUserPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * 根据标签ID查询用户; page is the id of the last user already shown, sent as last_id (0 for
     * the first page).
     */
    public void loadUsersByTag(int tag_id, int page) {
        StringBuilder builder = new StringBuilder();
        // Parameters are appended by plain concatenation; for example, tag 5 and page 0 give
        // &tag_id=5&last_id=0.
        builder.append(HttpConstants.TAG_SEARCH_URL).append("?access_token=")
                .append(activity.getLangLandApp().getCacheData().getAccessToken()).append("&tag_id=" + tag_id).append("&last_id=" + page);
        NetworkManager.getInstance().compatAsyncHttpGetText(builder.toString(),
                new HttpCallBack() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            List<User> users = JsonUtils.parseList(
                                    content, User.class);
                            // Users are shown before the database work starts. If parsing or the
                            // view throws, the exception is swallowed and no users are stored.
                            view.showUsers(users);

                            //update data in local database;
                            for (int k = 0; k < users.size(); k++) {
                                final User user = users.get(k);

                                // Each user is captured by its own callback, which chooses between
                                // update and insert once hasUser answers.
                                DataHelper.getInstance().hasUser(user.getUser_id(), new DatabaseCallBack<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean result) {
                                        if (result) {
                                            DataHelper.getInstance().updateUser(user);
                                        } else {
                                            DataHelper.getInstance().insertUser(user);
                                        }
                                    }

                                    // A failed lookup skips this user without retrying.
                                    @Override
                                    public void onError(String error) {

                                    }
                                });
                            }
                        } catch (Exception ignored) {

                        }
                    }

                    // Search errors are not shown to the user.
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                    }
                });
    }

    /**
     * 保存用户所选择的标签
     */
    public void saveUserTags(List<Tag> selectTags,String user_id,int selectTagId) {
        // selectTagId is posted as the tag_id form field, and the loading indicator is shown just
        // before the request is sent.
        try {
            String url = HttpConstants.TAG_SINGLE_URL + "?access_token="
                    + activity.getLangLandApp().getCacheData().getAccessToken();
            Map<String, String> params = new HashMap<>();
            params.put("tag_id",String.valueOf(selectTagId));
            activity.showLoading("");
            NetworkManager.getInstance().compatAsyncHttpPostText(url, params,
                    new HttpCallBack() {

                        @Override
                        public void onSuccess(String content) {
                            try {
                                List<Tag> tags = JsonUtils.parseList(
                                        content, Tag.class);
                                // The returned list replaces the current user's tags in memory
                                // before the view shows it and the profile is saved, so the
                                // database write carries the new tags.
                                activity.getLangLandApp().getCurrentUser().setUser_tag(tags);
                                view.showTags(tags);
                                DataHelper.getInstance().updateUserProfile(
                                        activity.getLangLandApp().getCurrentUser());
                            } catch (Exception ignored) {

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            activity.dismissLoading();
                            // The dialog appears only when the failure has an error text, and it
                            // shows the status code rather than that text, for example "500".
                            if (!TextUtils.isEmpty(error_msg)) {
                                activity.showMessageDialog(
                                        activity.getString(R.string.fail_msg),
                                        statusCode + "", null);
                            }
                        }

                    });
        } catch (Exception ex) {
        }
    }


    /**
     * Receives the search results and the updated tag list from the two requests.
     */
    public interface View {
        void showUsers(List<User> users);
        void showTags(List<Tag> tags);
    }


}
