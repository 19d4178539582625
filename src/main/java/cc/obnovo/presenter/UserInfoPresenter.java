/*
 * Drives a user profile screen. It loads a user, report-reason labels, the block list and pages of
 * topics over HTTP, hands the results to its View, and keeps local database rows for users and
 * hidden topics in step. It also reports users and topics, hides topics on this device, shares a
 * topic or the current user's card into a messaging conversation, and adds or removes block-list
 * entries on both the server and the messaging SDK. Most requests need a logged-in cache for the
 * access token; loadUser and loadTopicsByUser switch to other URLs without one.
 */
package cc.obnovo.presenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.SelectUserOrGroupActivity;
import cc.obnovo.activity.base.NotToolbarBaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.ReportResonDialog;
import cc.obnovo.component.ShareDialog;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.Label;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.ListResult;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.TopicMessageElement;
import cc.obnovo.im.model.VCardMessageElement;
import cc.obnovo.utils.GsonManager;
import cc.obnovo.utils.JsonUtils;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.ProfileManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;

public class UserInfoPresenter implements ReportResonDialog.SelectReportResonListener,
        ShareDialog.SelectShareModeListener, LifecycleCallbacks {

    /**
     * Screen callbacks. Each load or change method reports its result through one of these.
     */
    public interface View {

        void showUser(User user);

        void setFollowShip(FollowShip checkFollowShip);

        void showLabels(List<Label> data);

        void showBlackList(List<User> data);

        void showTopics(List<Topic> data);

        void onTopicHidden(Topic topic);
    }

    private View view;
    private User user;
    /**
     * Topic last passed to hideTopic, the only place this field is set. OnSelectReson and
     * sendTopicMessage read it, so hideTopic must have run before either of them.
     */
    private Topic topic;
    private int[] levelIcons = {R.mipmap.level_zero};
    /**
     * Host activity. It provides the app cache with the access token, the loading indicator,
     * toasts and startActivityForResult.
     */
    private NotToolbarBaseActivity activity;

    public UserInfoPresenter(NotToolbarBaseActivity activity) {
        this.activity = activity;
    }

    public void setView(View view) {
        if (view == null)
            throw new IllegalArgumentException("View must not be null!");
        this.view = view;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public interface AddFollowListener {
    }

    /**
     * Reports how addToBlackList ended. onFailure covers missing permissions and messaging SDK
     * errors, but a server error does not reach the listener.
     */
    public interface AddBlackListListener {

        void onSuccess();

        void onFailure();
    }

    public interface RemoveBlackListListener {

        void onSuccess();

        void onFailure();
    }

    /**
     * When logged in, the URL is the user prefix plus the token; otherwise it is the base user URL
     * with no token. The parsed user is shown first and then saved: its row is updated if one with
     * the same id exists, and inserted if not. Parse errors are only printed and request failures
     * are ignored, so in those cases the view receives nothing.
     */
    public void loadUser(String userId) {
        String url = HttpConstants.USER_PREFIX_URL + userId;
        if (activity.getLangLandApp().getCacheData() != null) {
            url = url + "?access_token=" + activity.getLangLandApp().getCacheData
                    ().getAccessToken();

        } else {
            url = HttpConstants.USER_BASE_URL + userId;

        }
        NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    final User user = GsonManager.getInstance().createGson().fromJson(t,
                            User.class);
                    view.showUser(user);
                    DataHelper.getInstance().hasUser(user.getUser_id(),new DatabaseCallBack<Boolean>() {
                        @Override
                        public void onError(String errMsg) {

                        }

                        @Override
                        public void onSuccess(Boolean isExist) {
                            if (isExist){
                                DataHelper.getInstance().updateUserProfile(user);
                            }else {
                                DataHelper.getInstance().insertUser(user);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Fetches report reasons with type=2, the same type value that reportUser sends for user
     * reports. The returned JSON array is parsed into Label objects for the view.
     */
    public void loadLabels() {
        String url = HttpConstants.REPORT_REASON_URL + "?access_token=" + activity.getLangLandApp().getCacheData
                ().getAccessToken() + "&type=2";
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new
                HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                    @Override
                    public void onSuccess(int statusCode, String msg, JSONArray data) {
                        try {
                            List<Label> labels = JsonUtils.parseList(data.toString(), Label.class);
                            view.showLabels(labels);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, Throwable e, JSONObject errorResponse) {

                    }
                });
    }

    /**
     * The block list comes from NetworkManager's own getBlackList observable, and the resp_data
     * list of each emitted item is shown. Errors and completion are ignored.
     */
    public void loadBlackList() {
        String url = HttpConstants.BLACKLIST_URL + "?access_token=" + activity.getLangLandApp().getCacheData()
                .getAccessToken();


        NetworkManager.getInstance().getBlackList().subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // The raw Subscriber receives Object, hence the unchecked cast. An item of any
                // other type would throw ClassCastException here.
                handleBlackList((ListResult<User>) o);
            }

            public void handleBlackList(ListResult<User> o) {
                view.showBlackList(o.getResp_data());
            }
        });
    }

    /**
     * Reports a user with type 2 and the id of the chosen reason label. The loading indicator
     * stays until either callback runs, and only success shows a toast.
     */
    public void reportUser(String userId, Label label) {
        activity.showLoading("");
        String url = HttpConstants.REPORTS_URL + "?access_token=" + activity.getLangLandApp().getCacheData
                ().getAccessToken();
        Map<String, String> map = new HashMap<>();
        map.put("reason", String.valueOf(label.getId()));
        map.put("type", String.valueOf(2));
        map.put("reported_user_id", userId);


        NetworkManager.getInstance().compatAsyncHttpPostText(url, map, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                activity.dismissLoading();
                activity.showToast(activity.getString(R.string.report_success));
            }

            @Override
            public void onFailure(int code, String msg) {
                activity.dismissLoading();
            }
        });
    }

    /**
     * Pages the signed-in user's own topics. id is the last topic id already shown; a value of 0
     * or less asks for the first page. Each callback path ends in showTopics, and a parse error or
     * request failure shows an empty list.
     */
    public void loadTopics(int id) {
        String url = HttpConstants.TOPIC_SELF_URL + "?access_token=" + activity.getLangLandApp().getCacheData()
                .getAccessToken();
        if (id > 0) {
            url = url + "&last_id=" + id;
        }
        NetworkManager.getInstance().compatAsyncHttpGetText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    JSONObject object = new JSONObject(t);
                    // The topic array is read from the resp_data field of the reply object.
                    String data = object.getString("resp_data");
                    List<Topic> topics = JsonUtils.parseList(data, Topic.class);
                    view.showTopics(topics);
                } catch (Exception e) {
                    view.showTopics(new ArrayList<Topic>());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                view.showTopics(new ArrayList<Topic>());
            }
        });
    }

    public void loadTopicsByUser(final String userId, int lastId) {
        // Without a cached login the public topic root URL is used with no token; with one, the
        // topic URL plus the token is used.
        String unLogUrl = HttpConstants.TOPIC_ROOT_URL + "/" + userId;
        String logUrl = HttpConstants.TOPIC_URL + "/" + userId;
        String url = unLogUrl;
        if (activity.getLangLandApp().getCacheData() != null) {
            url = logUrl + "?access_token=" + activity.getLangLandApp().getCacheData().getAccessToken();

        }
        if (lastId > 0) {
            // Uses ? or & depending on whether a token query is already present. For example,
            // logged out with lastId 7 gives <root>/<userId>?last_id=7, while logged in gives
            // <topic url>/<userId>?access_token=…&last_id=7.
            url = url + (url.contains("?") ? "&" : "?") + "last_id=" + lastId;
        }
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
            @Override
            public void onSuccess(int statusCode, String msg, JSONArray data) {
                try {
                    List<Topic> topics = new Gson().fromJson(data.toString(),
                            new TypeToken<List<Topic>>() {
                            }.getType());
                    // Topics hidden on this device for this user are removed before display: each
                    // stored HideTopic drops every topic whose id equals its broadcast_id. If the
                    // hidden-topic lookup reports an error, the view gets no list at all.
                    DataHelper.getInstance().getHideTopics(userId, new DatabaseCallBack<List<HideTopic>>() {
                        @Override
                        public void onSuccess(List<HideTopic> o) {
                            if (null != o && o.size() > 0) {
                                for (HideTopic hideTopic : o) {
                                    // An explicit Iterator lets topics be removed during the scan
                                    // without a ConcurrentModificationException.
                                    for (Iterator<Topic> iter = topics.listIterator(); iter.hasNext(); ) {
                                        Topic topic = iter.next();
                                        if (topic.getId() == hideTopic.getBroadcast_id()) {
                                            iter.remove();
                                        }
                                    }
                                }
                            }
                            view.showTopics(topics);
                        }

                        @Override
                        public void onError(String errMsg) {

                        }
                    });

                } catch (Exception e) {
                    view.showTopics(new ArrayList<Topic>());
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, Throwable e, JSONObject errorResponse) {
                view.showTopics(new ArrayList<Topic>());
            }
        });
    }


    /**
     * Reports the topic held in the topic field, with type 1 and its topic_id. On success the
     * topic is also hidden locally, which removes it from the view and from later loadTopicsByUser
     * results.
     */
    @Override
    public void OnSelectReson(Label label) {
        activity.showLoading("");
        String url = HttpConstants.REPORTS_URL + "?access_token=" + activity.getLangLandApp().getCacheData()
                .getAccessToken();
        Map<String, String> map = new HashMap<>();
        map.put("reason", String.valueOf(label.getId()));
        map.put("type", String.valueOf(1));
        map.put("topic_id", String.valueOf(topic.getId()));
        NetworkManager.getInstance().compatAsyncHttpPostText(url, map, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                activity.dismissLoading();
                activity.showToast(activity.getString(R.string.report_success));
                hideTopic(topic);
            }

            @Override
            public void onFailure(int code, String msg) {
                activity.dismissLoading();
            }
        });
    }

    /**
     * Saves a HideTopic row holding the author's id and the topic id; these are the rows
     * loadTopicsByUser filters by. It then tells the view to drop the topic. It also makes this
     * the topic that later report and share calls use.
     */
    public void hideTopic(final Topic topic) {
        this.topic = topic;
        final HideTopic hideTopic = new HideTopic();
        hideTopic.setUser_id(topic.getUser_id() + "");
        hideTopic.setBroadcast_id(topic.getId());
        DataHelper.getInstance().insertHideTopic(hideTopic);
        view.onTopicHidden(topic);
    }

    /**
     * Only flag 8 does anything here: it opens the user-or-group picker for a result, with request
     * code 13.
     */
    @Override
    public void selectMode(int flag) {
        if (8 == flag) {
            Intent intent = new Intent(activity, SelectUserOrGroupActivity.class);
            activity.startActivityForResult(intent, 13);
        }
    }

    /**
     * Sends the stored topic's id, show type, content, image and cover URLs as a custom message. A
     * "group" type expects a Group item and uses a group conversation; a "friend" type expects a
     * User and uses a one-to-one conversation. The success toast is shown right after sendMessage
     * is called, without waiting for delivery.
     */
    public void sendTopicMessage(String type, Parcelable item) {
        TIMConversation con = null;
        int id = topic.getId();
        int show_type = topic.getShow_type();
        String content = topic.getContent();
        String imageUrl = topic.getImage_url();
        String coverUrl = topic.getCover_url();
        if ("group".equals(type)) {
            // 群
            Group group = (Group) item;
            con = TIMManager.getInstance().getConversation(TIMConversationType.Group, group.getId() + "");
        } else if ("friend".equals(type)) {
            User user = (User) item;
            con = TIMManager.getInstance().getConversation(TIMConversationType.C2C, user.getUser_id());
        }

        MessageManager.getInstance().sendMessage(con, TopicMessageElement.buildCustomElem(id, show_type, content, imageUrl, coverUrl), null);
        Toast.makeText(activity, activity.getString(R.string.share_success), Toast.LENGTH_LONG).show();
    }

    /**
     * The card always describes currentUser; the picked item only chooses the conversation. Both
     * branches fill the same name, avatar and id from currentUser.
     */
    public void shareUserCard(String type, Parcelable item, User currentUser) {
        TIMConversation con = null;
        String nickname = "";
        String headUrl = "";
        String userId = "";
        if ("group".equals(type)) {
            // 群
            Group group = (Group) item;
            con = TIMManager.getInstance().getConversation(TIMConversationType.Group, group.getId() + "");
            nickname = currentUser.getFull_name();
            headUrl = currentUser.getAvatar_original();
            userId = currentUser.getUser_id();

        } else if ("friend".equals(type)) {
            User user = (User) item;
            con = TIMManager.getInstance().getConversation(TIMConversationType.C2C, user.getUser_id());
            nickname = currentUser.getFull_name();
            headUrl = currentUser.getAvatar_original();
            userId = currentUser.getUser_id();
        }
        MessageManager.getInstance().sendMessage(con, VCardMessageElement.buildCustomElem(type, nickname, headUrl, userId), null);
        Toast.makeText(activity, activity.getString(R.string.share_success), Toast.LENGTH_LONG).show();
    }

    /**
     * Blocks a user. On Android 6 and later it first requires read-storage, write-storage and
     * phone-state permissions; if any is missing it shows a toast and reports failure without
     * making a request. The server call runs first. Only after it succeeds is the follow removed
     * locally, the view's follow state cleared, and the whole identifiers list added to the
     * messaging SDK's block list. The SDK result decides the listener call and the toast.
     */
    public void addToBlackList (final List<String> identifiers, final
    AddBlackListListener listener) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = LangLandApp.instance.checkSelfPermission(Manifest.permission
                    .READ_EXTERNAL_STORAGE);
            int writePermission = LangLandApp.instance.checkSelfPermission(Manifest.permission
                    .WRITE_EXTERNAL_STORAGE);
            int readPhoneState = LangLandApp.instance.checkSelfPermission(Manifest.permission
                    .READ_PHONE_STATE);
            if (PackageManager.PERMISSION_GRANTED != readPermission || PackageManager
                    .PERMISSION_GRANTED != writePermission || PackageManager.PERMISSION_GRANTED
                    != readPhoneState) {
                Toast.makeText(LangLandApp.instance, R.string.tim_permission_error, Toast
                        .LENGTH_LONG).show();
                listener.onFailure();
                return;
            }
        }

        this.activity.showLoading("");

        Map< String, String > map = new HashMap<>();
        // Only the first identifier is sent to the server, so an empty list throws
        // IndexOutOfBoundsException here.
        map.put("black_user_id", identifiers.get(0));
        final String url = new StringBuilder(HttpConstants.BLACKLIST_URL).append("?access_token=")
                .append(activity.getLangLandApp().getCacheData().getAccessToken()).toString();
        NetworkManager.getInstance().compatAsyncHttpPostText(url, map, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // The local follow row from the current user to the blocked id is removed before
                // the SDK call runs, so it stays removed even if the SDK call fails.
                DataHelper.getInstance().unfollow(activity.getLangLandApp().getCacheData()
                        .getUserId() + "", identifiers.get(0));
                view.setFollowShip(null);
                TIMFriendshipManager.getInstance().addBlackList(identifiers, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int i, String s) {
                        if (null != listener) {
                            listener.onFailure();
                        }
                        activity.dismissLoading();
                        activity.showToast(activity.getString(R.string.add_blacklist_failed));
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> results) {
                        // The blocked identifiers are handed to ProfileManager before the listener
                        // is told of success.
                        ProfileManager.getInstance().addContactIds(identifiers);
                        if (null != listener) {
                            listener.onSuccess();
                        }
                        activity.dismissLoading();
                        activity.showToast(activity.getString(R.string.add_blacklist_succeeded));
                    }
                });
            }

            // A server failure only dismisses loading and shows a toast; neither the SDK nor the
            // listener is involved.
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissLoading();
                activity.showToast(activity.getString(R.string.add_blacklist_failed));
            }
        });
    }

    /**
     * Unblocks a user through the same permission check as addToBlackList. It sends a DELETE for
     * the first identifier and then, once the server succeeds, removes the whole identifiers list
     * from the messaging SDK's block list. The SDK result decides the listener call, the toast and
     * the ProfileManager update.
     */
    public void removeFromBlackList(final List<String> identifiers, final
    RemoveBlackListListener
            listener) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = LangLandApp.instance.checkSelfPermission(Manifest.permission
                    .READ_EXTERNAL_STORAGE);
            int writePermission = LangLandApp.instance.checkSelfPermission(Manifest.permission
                    .WRITE_EXTERNAL_STORAGE);
            int readPhoneState = LangLandApp.instance.checkSelfPermission(Manifest.permission
                    .READ_PHONE_STATE);
            if (PackageManager.PERMISSION_GRANTED != readPermission || PackageManager
                    .PERMISSION_GRANTED != writePermission || PackageManager.PERMISSION_GRANTED
                    != readPhoneState) {
                Toast.makeText(LangLandApp.instance, R.string.tim_permission_error, Toast
                        .LENGTH_LONG).show();
                listener.onFailure();
                return;
            }
        }

        // The first identifier becomes the path segment. For example, id 17 gives <blacklist
        // url>/17?access_token=….
        final String blackUserId = identifiers.get(0);
        final String url = new StringBuilder(HttpConstants.BLACKLIST_URL).append("/").append
                (blackUserId).append("?access_token=").append(activity.getLangLandApp()
                .getCacheData().getAccessToken()).toString();
        NetworkManager.getInstance().compatAsyncHttpDeleteText(url, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                TIMFriendshipManager.getInstance().delBlackList(identifiers, new
                        TIMValueCallBack<List<TIMFriendResult>>() {


                            @Override
                            public void onError(int i, String s) {
                                if (null != listener) {
                                    listener.onFailure();
                                }
                                activity.dismissLoading();
                                activity.showToast(activity.getString(R.string
                                        .remove_blacklist_failed));
                            }

                            @Override
                            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                // ProfileManager drops the identifiers only after the SDK confirms
                                // the removal.
                                ProfileManager.getInstance().removeContactIds(identifiers);
                                if (null != listener) {
                                    listener.onSuccess();
                                }
                                activity.dismissLoading();
                                activity.showToast(activity.getString(R.string
                                        .remove_blacklist_succeeded));
                            }
                        });
            }

            // A server failure shows the failure toast but never calls the listener.
            @Override
            public void onFailure(int code, String msg) {
                activity.dismissLoading();
                activity.showToast(activity.getString(R.string.remove_blacklist_failed));
            }
        });
    }

}
