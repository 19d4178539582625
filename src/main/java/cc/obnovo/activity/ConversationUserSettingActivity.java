/*
 * Shows the settings screen for one chat partner, whose id comes from the "targetId" intent extra.
 * The screen covers the partner's profile summary and tags, the follow and star relation, a
 * blacklist toggle and a report action. onCreate loads both the user and the follow relation
 * twice, once from a local source and once from the network. The two pending flags make the
 * network result win whichever arrives first. Every programmatic switch update detaches the
 * listener first, so only user taps reach onCheckedChanged and send requests. Each action ends by
 * updating followShip or the blacklist set and redrawing through refreshFollowState or
 * refreshBlacklistSwitch.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.component.FlowLayout;
import cc.obnovo.component.ReportResonDialog;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.Label;
import cc.obnovo.datacenter.model.Tag;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.AddFollowPresenter;
import cc.obnovo.presenter.BlackListPresenter;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.JsonUtils;
import cc.obnovo.utils.ProfileManager;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

/**
 * Handles its own clicks, switch changes and report-reason selections, so all view listeners and
 * the report dialog call back into this instance.
 */
public class ConversationUserSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ReportResonDialog.SelectReportResonListener {

    /**
     * Created in onCreate and used by showUserTags to inflate one tag view per Tag.
     */
    private LayoutInflater mInflater;

    private CircleImageView user_avatar;

    private RelativeLayout userInfoContainer;
    private TextView user_name;
    private TextView userIntro;
    private FlowLayout userTagsContainer;
    private RelativeLayout ordersContainer;

    /**
     * Only meaningful while a follow relation exists; refreshFollowState hides its row and divider
     * otherwise.
     */
    private SwitchCompat friendStarSwitch;
    private RelativeLayout starFriendContainer;
    private View starFriendDivider;

    private SwitchCompat blacklistSwitch;

    private RelativeLayout reportContainer;

    private Button deleteFollowButton;

    private Button addFollowButton;

    /**
     * Target user's id from the "targetId" extra; used as the key for every lookup, request and
     * intent in this screen.
     */
    private String user_id;
    private User user;
    /**
     * Null, or lacking either id, means "not following": refreshFollowState then shows the Add
     * button instead of Delete and the star row.
     */
    private FollowShip followShip;

    // Cleared once fresh network data arrives, so late cached results don't overwrite it
    private boolean userLoadPending = true;
    /**
     * Plays the same role for the follow relation: the network followWithCheck result clears it,
     * so a later DataHelper result is ignored.
     */
    private boolean followLoadPending = true;

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public void initData() {

    }

    /**
     * Only sets the toolbar title; view lookup and data loading happen in onCreate.
     */
    @Override
    public void initView2() {
        setToolbarTitle(getString(R.string.conversation_setting));
    }

    /**
     * Routes clicks by view id. Every inflated tag view shares the id R.id.tagName and carries its
     * Tag object via setTag, set in showUserTags.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_info_container:
                Intent intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("userid", user_id);
                startActivity(intent);
                break;
            case R.id.go_to_orders_with_this_user:
                Intent orders = new Intent(this, OrderListActivity.class);
                orders.putExtra("filter_user_id", user_id);
                startIntentSlideRight(orders);
                break;
            case R.id.report_container:
                showReportDialog();
                break;
            case R.id.tagName:
                Intent tagUsers = new Intent(this, TagSearchUserActivity.class);
                // The Tag cast relies on showUserTags having stored a Tag on every clickable
                // tagName view.
                tagUsers.putExtra("tag_id", ((Tag) view.getTag()).getId());
                tagUsers.putExtra("tag_name", ((Tag) view.getTag()).getTag_name());
                startIntentSlideRight(tagUsers);
                break;
            case R.id.delete_follow:
                // Unfollows on the server; on success the relation is cleared so the Add button
                // returns and the star row hides. Failures leave the screen unchanged.
                NetworkManager.getInstance().followWithCancel(user_id, showLoadingAction, dismissLoadingAction)
                        .subscribe(new HttpResponseSubscriber<JsonElement>() {
                            @Override
                            public void onSuccess(JsonElement dataElement) {
                                ConversationUserSettingActivity.this.followShip = null;
                                refreshFollowState();
                                showToast(getResources().getString(R.string.delete_follow_succeeded));
                            }

                            @Override
                            public void onFailure(ApiException ae) {

                            }
                        });
                break;
            case R.id.add_follow:
                // A blacklisted target is first removed from the IM blacklist, and only then
                // followed. If that removal fails, the loading indicator is dismissed and no
                // follow request is sent.
                if (ProfileManager.getInstance().containsContact(user_id)) {
                    final List<String> userIds = new ArrayList<>();
                    userIds.add(user_id);

                    showLoading("");
                    TIMFriendshipManager.getInstance().delBlackList(userIds, new TIMValueCallBack<List<TIMFriendResult>>() {
                        @Override
                        public void onError(int i, String s) {
                            dismissLoading();
                        }

                        @Override
                        public void onSuccess(List<TIMFriendResult> timFriendResults) {
                            // The local set is updated before refreshBlacklistSwitch, which reads
                            // containsContact, so the switch turns off to match.
                            ProfileManager.getInstance().removeContactIds(userIds);
                            refreshBlacklistSwitch();
                            dismissLoading();
                            addFollow();
                        }
                    });
                } else {
                    addFollow();
                }
                break;
        }
    }

    /**
     * Created in onCreate and released in onDestroy.
     */
    AddFollowPresenter addFollowPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFollowPresenter = new AddFollowPresenter(this);

        setContentView(R.layout.conversation_user_setting);
        mInflater = LayoutInflater.from(this);

        user_avatar = (CircleImageView) findViewById(R.id.user_avatar);
        userInfoContainer = (RelativeLayout) findViewById(R.id.user_info_container);
        userInfoContainer.setOnClickListener(this);
        user_name = (TextView) findViewById(R.id.user_name);
        userIntro = (TextView) findViewById(R.id.user_intro);
        userTagsContainer = (FlowLayout) findViewById(R.id.user_tags_container);
        ordersContainer = (RelativeLayout) findViewById(R.id.go_to_orders_with_this_user);
        ordersContainer.setOnClickListener(this);

        friendStarSwitch = (SwitchCompat) findViewById(R.id.friend_star_switch);
        starFriendContainer = (RelativeLayout) findViewById(R.id.star_friend_container);
        starFriendDivider = findViewById(R.id.star_friend_divider);

        blacklistSwitch = (SwitchCompat) findViewById(R.id.blacklist_switch);

        reportContainer = (RelativeLayout) findViewById(R.id.report_container);
        reportContainer.setOnClickListener(this);

        deleteFollowButton = (Button) findViewById(R.id.delete_follow);
        deleteFollowButton.setOnClickListener(this);

        addFollowButton = (Button) findViewById(R.id.add_follow);
        addFollowButton.setOnClickListener(this);
        // Read after the listeners are attached but before any load, since every lookup below
        // needs it.
        user_id = getIntent().getStringExtra("targetId");

        // Binds the cached user at once if present. Otherwise it loads asynchronously and binds
        // only if the network result has not already arrived, checked via userLoadPending.
        user = ProfileManager.getInstance().getCachedUser(user_id);
        if (user == null) {
            ProfileManager.getInstance().loadUser(user_id, new DataCallBack<User>() {
                @Override
                public void onError(String s) {

                }

                @Override
                public void onSuccess(User user) {
                    if (userLoadPending) {
                        ConversationUserSettingActivity.this.user = user;
                        ConversationUserSettingActivity.this.bindUserInfo(user);
                    }
                }
            });
        } else {
            bindUserInfo(user);
        }

        // Always runs, even when a cached user was bound. It clears userLoadPending before
        // binding. For example, if the network answers first, a later loadUser result sees the
        // flag false and is dropped.
        ProfileManager.getInstance().fetchUserFromNetwork(user_id, new DataCallBack<User>() {
            @Override
            public void onError(String s) {

            }

            @Override
            public void onSuccess(User user) {
                userLoadPending = false;
                ConversationUserSettingActivity.this.user = user;
                ConversationUserSettingActivity.this.bindUserInfo(user);
            }
        });

        // The local relation lookup needs the current user's id, so it is skipped when no one is
        // logged in. The network check below runs either way.
        if (LangLandApp.instance.getCurrentUser() != null) {
            DataHelper.getInstance().getFollowShip(LangLandApp.instance.getCurrentUser().getUser_id(),
                    user_id,
                    new DatabaseCallBack<FollowShip>() {
                        @Override
                        public void onError(String s) {

                        }

                        @Override
                        public void onSuccess(FollowShip followShip) {
                            if (followLoadPending) {
                                ConversationUserSettingActivity.this.followShip = followShip;
                                refreshFollowState();
                            }
                        }
                    });
        }

        // Authoritative relation check: clears followLoadPending so a slower database result can't
        // overwrite it.
        Subscription followShipSubscription = NetworkManager.getInstance().followWithCheck(user_id)
                .subscribe(new HttpResponseSubscriber<FollowShip>() {
                    @Override
                    public void onSuccess(FollowShip result) {
                        followLoadPending = false;
                        ConversationUserSettingActivity.this.followShip = result;
                        refreshFollowState();
                    }

                    @Override
                    public void onFailure(ApiException ae) {

                    }
                });
        // Kept in the base class's subscriptions list, as is the follow-add subscription.
        subscriptions.add(followShipSubscription);

        // Sets the initial blacklist state and attaches the switch listener for the first time.
        refreshBlacklistSwitch();

    }

    /**
     * Syncs the switch to ProfileManager's contact set, which this screen treats as blacklist
     * membership. The listener is detached during setChecked so the update doesn't call
     * onCheckedChanged and send an add or remove request. It also serves to revert the switch
     * after failed requests.
     */
    private void refreshBlacklistSwitch() {
        blacklistSwitch.setOnCheckedChangeListener(null);
        blacklistSwitch.setChecked(ProfileManager.getInstance().containsContact(user_id));
        blacklistSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Can run twice, once for the cached user and once for the network user. Glide loads through
     * the application context and shows default_head until the original avatar arrives.
     */
    private void bindUserInfo(User user) {
        user_name.setText(user.getFull_name());
        userIntro.setText(user.getIntro());
        Glide.with(getApplicationContext())
                .load(user.getAvatar_original())
                .dontAnimate()
                .placeholder(R.mipmap.default_head)
                .into(user_avatar);

        showUserTags(user.getUser_tag());
    }

    /**
     * A relation counts as present only if it is non-null and both user_id and follow_user_id are
     * non-empty. For example, a FollowShip with an empty follow_user_id still shows Add. The star
     * switch is checked only when is_star equals 1, and it is set with the listener detached.
     */
    private void refreshFollowState() {
        if (followShip != null && !TextUtils.isEmpty(followShip.getUser_id()) && !TextUtils.isEmpty(followShip.getFollow_user_id())) {
            deleteFollowButton.setVisibility(View.VISIBLE);
            addFollowButton.setVisibility(View.GONE);
            starFriendContainer.setVisibility(View.VISIBLE);
            starFriendDivider.setVisibility(View.VISIBLE);
            friendStarSwitch.setOnCheckedChangeListener(null);
            friendStarSwitch.setChecked(followShip.getIs_star() == 1);
            friendStarSwitch.setOnCheckedChangeListener(this);
        } else {
            addFollowButton.setVisibility(View.VISIBLE);
            deleteFollowButton.setVisibility(View.GONE);
            starFriendContainer.setVisibility(View.GONE);
            starFriendDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Clears existing views first, so a second bind does not stack duplicate tags. A null or empty
     * list leaves the container empty, tags with empty names are skipped, and one layout-params
     * object is shared by all added views.
     */
    private void showUserTags(List<Tag> tags) {
        userTagsContainer.removeAllViews();
        if (tags != null && tags.size() > 0) {
            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (Tag t : tags) {
                View view = mInflater.inflate(R.layout.userinfo_item_tag, null);
                if (!TextUtils.isEmpty(t.getTag_name())) {
                    ((TextView) view.findViewById(R.id.tagName)).setText(t.getTag_name());
                    view.findViewById(R.id.tagName).setTag(t);
                    view.findViewById(R.id.tagName).setOnClickListener(this);
                    userTagsContainer.addView(view, mlp);
                }
            }
        }
    }

    /**
     * Reached only by user taps, because every programmatic setChecked in this class detaches the
     * listener first.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.friend_star_switch:
                if (b) {
                    try {
                        // Sends 1 to star the relation. On failure the switch is put back to off
                        // without re-triggering this method.
                        NetworkManager.getInstance().followWithStar(user_id, 1, showLoadingAction, dismissLoadingAction)
                                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                                    @Override
                                    public void onSuccess(JsonElement dataElement) {
                                        // The local relation is updated only if one is held, but
                                        // the success toast shows either way.
                                        if (followShip != null) {
                                            followShip.setIs_star(1);
                                            refreshFollowState();
                                        }

                                        showToast(getString(R.string.star_follow_succeeded));
                                    }

                                    @Override
                                    public void onFailure(ApiException ae) {
                                        friendStarSwitch.setOnCheckedChangeListener(null);
                                        friendStarSwitch.setChecked(false);
                                        friendStarSwitch.setOnCheckedChangeListener(ConversationUserSettingActivity.this);
                                        showToast(getString(R.string.star_follow_failed));
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Sends 0 to unstar; on failure the switch is put back to on, mirroring
                        // the star branch.
                        NetworkManager.getInstance().followWithStar(user_id, 0, showLoadingAction, dismissLoadingAction)
                                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                                    @Override
                                    public void onSuccess(JsonElement dataElement) {
                                        if (followShip != null) {
                                            followShip.setIs_star(0);
                                            refreshFollowState();
                                        }

                                        showToast(getString(R.string.unstar_friend_succeeded));
                                    }

                                    @Override
                                    public void onFailure(ApiException ae) {
                                        friendStarSwitch.setOnCheckedChangeListener(null);
                                        friendStarSwitch.setChecked(true);
                                        friendStarSwitch.setOnCheckedChangeListener(ConversationUserSettingActivity.this);
                                        showToast(getString(R.string.unstar_friend_failed));
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // A new presenter is built for each toggle and receives a one-element id list.
            case R.id.blacklist_switch:
                final List<String> userIds = new ArrayList<>();
                userIds.add(user_id);
                BlackListPresenter presenter = new BlackListPresenter(this);
                if (b) {
                    presenter.addToBlackList(userIds, new BlackListPresenter.AddBlackListListener() {
                        @Override
                        public void onSuccess() {
                            // On success, blacklisting also drops the follow relation: it is
                            // removed in the local database and cleared in memory, and both the
                            // follow views and the switch are redrawn.
                            DataHelper.getInstance().unfollow(LangLandApp.instance.getCurrentUser().getUser_id(), user_id);
                            followShip = null;
                            refreshFollowState();
                            refreshBlacklistSwitch();
                        }

                        @Override
                        public void onFailure() {
                            // Resets the switch from the contact set, so a failed add turns it
                            // back off when the set is unchanged.
                            refreshBlacklistSwitch();
                        }
                    });
                } else {
                    presenter.removeFromBlackList(userIds, new BlackListPresenter.RemoveBlackListListener() {
                        @Override
                        public void onSuccess() {
                            // Both outcomes re-read the contact set, so the switch always ends up
                            // matching ProfileManager.
                            refreshBlacklistSwitch();
                        }

                        @Override
                        public void onFailure() {
                            refreshBlacklistSwitch();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Fetches report reasons with the access token and type=2 as query parameters, parses them
     * into Labels, and opens ReportResonDialog. The dialog reports the chosen reason back through
     * OnSelectReson.
     */
    public void showReportDialog() {
        showLoading("");
        String url = HttpConstants.REPORT_REASON_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken() + "&type=2";
        NetworkManager.getInstance().compatAsyncHttpGetJSONArray(
                url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {
                    @Override
                    public void onSuccess(int statusCode, String message, JSONArray data) {
                        // Loading is dismissed before parsing, so a parse error only prints a
                        // stack trace and no dialog appears.
                        dismissLoading();
                        try {
                            String result = data.toString();
                            List<Label> resons = JsonUtils.parseList(result, Label.class);
                            ReportResonDialog dialog = new ReportResonDialog();
                            dialog.setResons(resons);
                            dialog.setReportResonListener(ConversationUserSettingActivity.this);
                            dialog.show(getSupportFragmentManager(), "ReportResonDialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                        dismissLoading();
                    }
                });
    }

    @Override
    public void OnSelectReson(Label reason) {
        reportUser(reason);
    }

    /**
     * Posts the reason id, type 2 (the same type used to fetch the reasons) and the target's id.
     * On failure it only dismisses the loading indicator, with no toast.
     */
    public void reportUser(Label reason) {
        showLoading("");
        String url = HttpConstants.REPORTS_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken();
        Map<String, String> params = new HashMap<>();
        params.put("reason", String.valueOf(reason.getId()));
        params.put("type", String.valueOf(2));
        params.put("reported_user_id", user_id);
        NetworkManager.getInstance().compatAsyncHttpPostText(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String responseString) {
                dismissLoading();
                showToast(getString(R.string.report_success));
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                dismissLoading();
            }
        });
    }

    /**
     * Stores the relation returned by the server, so the Delete button and star row appear with
     * its is_star value. Failures are silent.
     */
    private void addFollow() {
        Subscription addFollowSubscription = NetworkManager.getInstance().followWithAdd(user_id, showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<FollowShip>() {
                    @Override
                    public void onSuccess(FollowShip followShip) {
                        ConversationUserSettingActivity.this.followShip = followShip;
                        refreshFollowState();

                        showToast(getString(R.string.add_follow_succeeded));
                    }

                    @Override
                    public void onFailure(ApiException ae) {
                    }
                });

        subscriptions.add(addFollowSubscription);
    }

    /**
     * Clearing both flags makes any cache or database callback that arrives after destruction skip
     * binding. The network callbacks do not check these flags.
     */
    @Override
    protected void onDestroy() {
        addFollowPresenter.release();
        followLoadPending = false;
        userLoadPending = false;
        super.onDestroy();
    }
}
