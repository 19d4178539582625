/*
 * Fetches the logged-in user's tag categories, shows them and copies them into the local database.
 * loadCategories() builds a URL with the access token. Its anonymous subscriber parses the array,
 * stamps each category with the current user id and passes the list to the View. It then asks the
 * database for the user's stored categories to decide whether to update-or-insert each one or
 * insert them all. setView() must be called before a response arrives, because the view is used
 * without a check.
 */
package cc.obnovo.presenter;

import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.TagCategory;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择分类
 */

public class SelectTagCatagoryPresenter implements LifecycleCallbacks {

    public interface View {
        void showCategories(List<TagCategory> categories);
    }

    private View view;
    private BaseActivity activity;

    public SelectTagCatagoryPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Rejects null so the response handler can call the view without checking.
     */
    public void setView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("View must not be null!");
        }
        this.view = view;
    }

    /**
     * 加载分类
     */
    public void loadCategories() {
        // Reads the access token from cached login data without a null check, so this needs a
        // logged-in session.
        String url = HttpConstants.TAG_SORT_URL + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();

        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String responseBody, JSONArray responseList) {
                try {
                    List<TagCategory> categories = JsonUtils.parseList(responseList.toString(), TagCategory.class);

                    // Holds the same category objects as categories, after the user id is set. It
                    // is final so the database callbacks below can read it.
                    final List<TagCategory> memCategories = new ArrayList<>();

                    for (TagCategory item : categories) {
                        item.setUserid("" + activity.getLangLandApp().getCacheData().getUserId());
                        memCategories.add(item);
                    }

                    // The view receives the list before any database work starts; storage runs
                    // afterwards through asynchronous callbacks and does not change what is shown.
                    view.showCategories(categories);

                    //保存到数据库
                    DataHelper.getInstance().getTagCategories("" + activity.getLangLandApp().getCacheData().getUserId(), new DatabaseCallBack<List<TagCategory>>() {
                        // Database errors are ignored; nothing is stored or retried.
                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onSuccess(List<TagCategory> data) {
                            // If the user already has stored categories, each fetched one is
                            // looked up by id and updated if present or inserted if not; with 3
                            // stored and 4 fetched, 4 lookups run. With none stored, every fetched
                            // category is inserted without lookups.
                            if (data != null && data.size() > 0) {
                                for (int i = 0; i < memCategories.size(); i++) {
                                    // Captured per iteration so each asynchronous lookup writes
                                    // its own category.
                                    final TagCategory categoryItem = memCategories.get(i);
                                    //检查分类是否存在，存在更新，不存在插入
                                    DataHelper.getInstance().hasTagCategory("" + categoryItem.getId(), new DatabaseCallBack<Boolean>() {
                                        @Override
                                        public void onError(String error) {

                                        }

                                        @Override
                                        public void onSuccess(Boolean data) {
                                            if (data) {
                                                DataHelper.getInstance().updateTagCategory(categoryItem);
                                            } else {
                                                DataHelper.getInstance().insertTagCategory(categoryItem);
                                            }
                                        }
                                    });
                                }
                            } else {
                                for (TagCategory item : memCategories) {
                                    DataHelper.getInstance().insertTagCategory(item);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Request failures are ignored, and the view is not told.
            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {

            }
        });
    }
}
