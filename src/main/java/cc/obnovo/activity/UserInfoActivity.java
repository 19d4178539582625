/*
 * Shows one user's profile, the viewer's own or another user's, with avatar, counts, badges,
 * intimacy list, the newest topic and follow, chat, share and report actions. initData reads the
 * user id from the intent, then initView2 binds the views, creates a UserInfoPresenter and starts
 * loading, choosing between an own-profile layout and a visitor layout. The presenter calls back
 * through the View methods such as showUser, showTopics, setFollowShip and showLabels. The shown
 * User, the follow state and the topic list are fields shared by those callbacks, the click
 * handlers and the share menu. EventBus registration in onStart lets a finished profile edit
 * redraw the page.
 */
package cc.obnovo.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.NotToolbarBaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.Constants;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.IntimacyMessageDialog;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.component.ReportResonDialog;
import cc.obnovo.component.SelectReportDialog;
import cc.obnovo.component.SelectionDialog;
import cc.obnovo.component.ShareDialog;
import cc.obnovo.component.TopicView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.Label;
import cc.obnovo.datacenter.model.Share;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.UserInfoPresenter;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.DensityUtil;
import cc.obnovo.utils.ImageUtils;
import cc.obnovo.utils.IntimacyUtil;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.ReleaseUtil;
import cc.obnovo.utils.ToolsUtils;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import timber.log.Timber;

/**
 * Acts as the listener for its own share, report, selection and topic dialogs and as the
 * presenter's view, so most user choices come back into this class as callbacks.
 */
public class UserInfoActivity extends NotToolbarBaseActivity implements ReportResonDialog.SelectReportResonListener,
        SelectReportDialog.SelectReportDialogListener, SelectionDialog.SelectionDialogListener, ShareDialog.SelectShareModeListener
        ,TopicView.TopicViewOperListener, UserInfoPresenter.View {
    private Toolbar mToolbar;

    /**
     * Entry point for other screens: it only puts the target user id under "userid", which
     * initData reads back; "back_main" is not set here, so navigateUp keeps its default behaviour.
     */
    public static void launch(Context from, String userid) {
        Intent intent = new Intent(from, UserInfoActivity.class);
        intent.putExtra("userid", userid);
        from.startActivity(intent);
    }

    /**
     * Stays null until initData copies the intent extra; it is compared as a string with the
     * logged-in user's id to choose the own-profile layout.
     */
    private String userid = null;
    private AppBarLayout appBarLayout;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView charmText;
    private TextView fansText;
    private TextView followText;
    private TextView toolbarTitle;

    private LinearLayout dialogButton;
    private LinearLayout addFriendButton;
    private LinearLayout editInfoButton;
    private RelativeLayout barLayout;
    private TextView addFriendText;
    private TopicView topicView;
    private TextView teacherText;
    private TextView parentText;
    private TextView noTopicText;
    private TextView introText;
    private TextView allTopicButton;
    private LinearLayout intimacyUserLayout;
    private View intimacyListView;
    /**
     * The User currently drawn; both showUser and the stored-profile callback assign it, and the
     * menu, edit button, auth handling and topic hiding read it.
     */
    private User user;
    /**
     * Read by the app bar offset listener each time it fires, so a collapsed toolbar shows the
     * newest name set by showUser.
     */
    private String fullName = "";
    /**
     * Passed to every topic load and not changed in this class, so only the first page is
     * requested.
     */
    private int pageNum = 0;
    /**
     * Holds every topic page received; its first element is the one shown in topicView, and
     * onTopicHidden removes that head to reveal the next one.
     */
    private List<Topic> topicList = new ArrayList<>();

    private TextView emptyTipsText;
    private Button emptyButton;
    private View emptyFansView;
    private View dividerLine;

    private LinearLayout authLine;
    private TextView auth_name;
    /**
     * A null value means no follow relation; the share menu offers cancel-follow only when it is
     * non-null, and the follow button branches on it.
     */
    private FollowShip followShip;
    /**
     * Becomes true only after the server follow check succeeds, so a slower local database answer
     * cannot overwrite the server state.
     */
    private boolean followShipChecked = false;
    /**
     * Counts topics hidden on this page; subtracted from the server topic count so the topic-count
     * label stays in step without a reload.
     */
    private int hiddenTopicNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout; view binding happens in initView2, which the base activity is
        // expected to call.
        setContentView(R.layout.activity_user_info_activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check keeps a second onStart after onStop from registering twice, because
        // registration is undone only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        // Halts the topic view before the activity leaves the screen, so nothing keeps running
        // while it is hidden.
        stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart; unregistering here means an edit event can still
        // arrive while the activity is stopped in the back stack.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initData() {
        if (getIntent() != null) {
            userid = getIntent().getStringExtra("userid");
        }
        // A missing "back_main" extra gives false, so navigateUp falls back to the base behaviour.
        backToMain = getIntent().getBooleanExtra("back_main", false);
    }

    AnimationDrawable introSoundAnimation;
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void initView2() {
        // isDestroyed exists only from API 17, hence the version guard and the TargetApi
        // annotation; on older devices only isFinishing is checked.
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        intimacyUserLayout = (LinearLayout) findViewById(R.id.user_intimacy_user_lin);
        intimacyListView = findViewById(R.id.user_intimacy_list);
        dividerLine = findViewById(R.id.line);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        authLine = (LinearLayout) findViewById(R.id.auth_line);
        auth_name = (TextView) findViewById(R.id.auth_name);
        noTopicText = (TextView) findViewById(R.id.noTopic);
        teacherText = (TextView) findViewById(R.id.teacher);
        parentText = (TextView) findViewById(R.id.parent);
        introText = (TextView) findViewById(R.id.intro);
        allTopicButton = (TextView) findViewById(R.id.allTopicBtn);
        allTopicButton.setOnClickListener(this);
        auth_icon = (ImageView) findViewById(R.id.auth_icon);
        avatarImage = (ImageView) findViewById(R.id.user_avatar);
        auth_status_icon = (ImageView) findViewById(R.id.what);

        introSoundAnimation = (AnimationDrawable)getResources()
                .getDrawable(R.drawable.intro_sound_animation);

        auth_status_icon.setOnClickListener(this);
        addFriendText = (TextView) findViewById(R.id.addfriedn);
        nameText = (TextView) findViewById(R.id.mName);
        genderIcon = (ImageView) findViewById(R.id.genderIv);
        emptyFansView = findViewById(R.id.empty_fans);
        emptyTipsText = (TextView) findViewById(R.id.empty_tips);
        emptyButton = (Button) findViewById(R.id.empty_button);
        emptyButton.setOnClickListener(this);

        barLayout = (RelativeLayout) findViewById(R.id.barlayout);

        dialogButton = (LinearLayout) findViewById(R.id.dialogBtn);
        dialogButton.setOnClickListener(this);
        addFriendButton = (LinearLayout) findViewById(R.id.addFriendBtn);
        addFriendButton.setOnClickListener(this);
        editInfoButton = (LinearLayout) findViewById(R.id.editInfoBtn);
        editInfoButton.setOnClickListener(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.back);
        mToolbar.setTitle("");
        charmText = (TextView) findViewById(R.id.charm);
        fansText = (TextView) findViewById(R.id.fensi);
        followText = (TextView) findViewById(R.id.follow);
        mToolbar.setOnMenuItemClickListener(menuItemClickListener);

        // Created in code and kept GONE until showTopics has at least one topic to draw.
        topicView = new TopicView(this);
        topicView.setVisibility(View.GONE);
        topicView.setTopicViewOperListener(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset goes negative as the bar collapses: at -150 the name and divider
                // appear in the toolbar, at -50 or 0 the title is cleared and the divider hidden.
                if(i < - 100) {
                    toolbarTitle.setText(fullName);
                    dividerLine.setVisibility(View.VISIBLE);
                } else {
                    toolbarTitle.setText("");
                    dividerLine.setVisibility(View.GONE);
                }
            }
        });

        // The presenter must have its view before any load below, because its results are
        // delivered straight into showUser, showTopics and the other View callbacks.
        presenter = new UserInfoPresenter(this);
        presenter.setView(this);


        // Loaded for every userid, including one's own. The stored copy (without statistics) is
        // drawn only while no user is shown, so it never replaces the presenter's newer copy.
        // Errors are ignored.
        ProfileManager.getInstance().loadUser(userid, new DataCallBack<User>() {
            @Override
            public void onSuccess(User mUser) {
                if (user != null) {
                    return;
                }
                user = mUser;
                showUser(user);
            }

            @Override
            public void onError(String errorMsg) {

            }
        });

        // The logged-in id is turned into a string with "" + so it can be compared with the string
        // extra; for example userid "42" matches a cached id 42.
        if (userid != null
                && app.getCacheData() != null
                && userid.equals("" + app.getCacheData().getUserId())) {
            Drawable drawable = getResources().getDrawable(R.mipmap.online_arrow_right);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Own profile: the edit button replaces the chat and follow buttons.
            editInfoButton.setVisibility(View.VISIBLE);
            barLayout.setVisibility(View.VISIBLE);
            dialogButton.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.GONE);

            // The cached current user is drawn at once, then loadUser asks the server for a fresh
            // copy that arrives through showUser.
            user = app.getCurrentUser();
            showUser(user);

            presenter.setUser(user);
            presenter.loadUser(user.getUser_id() + "");
            presenter.loadTopics(pageNum);
            // The blacklist is requested only for the own profile; the showBlackList callback
            // leaves the result unused.
            presenter.loadBlackList();

            emptyTipsText.setText(getString(R.string.empyt_fans_tips_me));
            emptyButton.setText(getString(R.string.empty_button_me));
        } else { // 我看别人
            emptyTipsText.setText(getString(R.string.empyt_fans_tips_ta));
            emptyButton.setText(getString(R.string.empty_button_ta));
            editInfoButton.setVisibility(View.GONE);

            View nestedScrollView = findViewById(R.id.nestedScrollView);
            // Without cached login data the visitor sees no bottom bar, so the bottom padding is
            // cleared to let content reach the screen edge.
            if (app.getCacheData() == null) {

                nestedScrollView.setPadding(nestedScrollView.getPaddingLeft(), nestedScrollView.getPaddingTop(), nestedScrollView.getPaddingRight(), 0);
                barLayout.setVisibility(View.GONE);
                dialogButton.setVisibility(View.GONE);

            } else {

                // A logged-in visitor gets the bottom bar, and a 45dp bottom padding keeps the
                // last content above it.
                nestedScrollView.setPadding(nestedScrollView.getPaddingLeft(), nestedScrollView.getPaddingTop(),
                        nestedScrollView.getPaddingRight(), DensityUtil.dp2px(this, 45.0F));
                barLayout.setVisibility(View.VISIBLE);
                dialogButton.setVisibility(View.VISIBLE);

                // The follow state comes from two sources. The local database answer gives a quick
                // first value, then checkFollowShip asks the server and overwrites it. Once the
                // server result has arrived, a later local answer is ignored.
                DataHelper.getInstance().getFollowShip(app.getCurrentUser().getUser_id(), userid, new DatabaseCallBack<FollowShip>() {
                    @Override
                    public void onSuccess(FollowShip followShip) {
                        if (!followShipChecked) {
                            setFollowShip(followShip);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });

                checkFollowShip(userid);
            }

            // Both visitor cases load the profile and first topic page by user id, whether or not
            // anyone is logged in.
            presenter.loadUser(userid);
            presenter.loadTopicsByUser(userid, pageNum);
        }
    }

    /**
     * Asks the server for the follow relation with friendId and adds the subscription to the base
     * activity's list.
     */
    private void checkFollowShip(String friendId) {
        Subscription subscription = NetworkManager.getInstance()
                .followWithCheck(friendId)
                .subscribe(new HttpResponseSubscriber<FollowShip>() {
                    @Override
                    public void onSuccess(FollowShip followShip) {
                        // The flag is set before the update so the local database callback in
                        // initView2 is ignored from now on.
                        followShipChecked = true;
                        setFollowShip(followShip);
                    }

                    @Override
                    public void onFailure(final ApiException e) {
                        // Any failure is shown as no relation, which makes the follow button
                        // visible; the flag stays false, so a later local answer can still replace
                        // this.
                        setFollowShip(null);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    protected boolean requiresLogin() {
        // The page also opens for visitors who are not logged in, which is why many branches below
        // test the cached login data.
        return false;
    }

    Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.userinfo_more:
                    // Nothing opens until a user has been drawn, because the share data is built
                    // from it.
                    if (user == null) {
                        break;
                    }
                    // For example a user id 42 gives a link of PROFILE_URL followed by "/42".
                    String share_url = HttpConstants.PROFILE_URL + "/" + user.getUser_id();
                    final ShareDialog dialog = new ShareDialog();
                    dialog.setShowLangland(true);
                    dialog.setSelectShareModeListener(UserInfoActivity.this);
                    dialog.setSelectReportDialogListener(UserInfoActivity.this);

                    Share share = new Share();
                    String title = getString(R.string.share_user_title);
                    String content = getString(R.string.share_user_content);
                    // The share title and text are string-resource templates filled with the shown
                    // user's full name.
                    share.setTitle(String.format(title, user.getFull_name()));
                    share.setContent(String.format(content, user.getFull_name()));
                    share.setShare_url(share_url);
                    share.setData_type(1);
                    share.setShareData(user);

                    // The cancel-follow entry is offered only while a follow relation is known.
                    if (followShip != null) {
                        dialog.setShowCancelFollow(true);
                    }

                    // An original avatar URL is shared as an image path; otherwise a bundled
                    // default head image is shared as a local file.
                    if (user.getAvatar_original() != null) {
                        share.setImagePath(user.getAvatar_original());
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.default_head);
                        String path = AndroidUtilities.createImageFile().getAbsolutePath();
                        // Keeps the directory of the file returned by createImageFile and swaps
                        // the file name: "/a/b/IMG_1.jpg" becomes "/a/b/default_avatar.png", so
                        // every share reuses one file.
                        path=path.substring(0,path.lastIndexOf("/")+1)+"default_avatar.png";
                        File f1 = new File(path);
                        // setFilePath is called when the file is written in this call, or when
                        // default_avatar.png already exists.
                        if (!f1.exists()) {
                            try {
                                ImageUtils.saveImage(path, false, bitmap);
                                share.setFilePath(path);
                            } catch (IOException e) {
                                // If writing fails, neither an image path nor a file path is set
                                // on the share.
                                e.printStackTrace();
                            }
                        } else {
                            share.setFilePath(path);
                        }
                    }

                    dialog.setShare(share);

                    // A logged-in viewer looking at someone else gets the profile option, plus a
                    // remove-from-blacklist option when ProfileManager's contact set holds this
                    // id.
                    if (getLangLandApp().getCurrentUser() != null
                            && !getLangLandApp().getCurrentUser().getUser_id().equals(userid)) {
                        dialog.setShowProfile(true);

                        if (ProfileManager.getInstance().containsContact(userid)) {
                            dialog.setRemoveBlackList(true);
                        }
                    } else if (getLangLandApp().getCurrentUser() != null) {

                    }

                    dialog.show(getSupportFragmentManager(), "ShareDialog");

                    break;
                default:
                    break;
            }
            // Returning false leaves the menu item unconsumed by this listener.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogBtn:
                // Chat needs a login; without one the login page opens and this profile closes.
                if (app.getCacheData() != null) {
                    Intent chatIntent = new Intent(UserInfoActivity.this, ConversationActivity.class);
                    chatIntent.putExtra("conversation_type", "C2C");
                    chatIntent.putExtra("peer", userid);
                    // CLEAR_TOP lets an existing conversation screen further up the stack be
                    // reused instead of stacking a new one.
                    chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startIntentSlideRight(chatIntent);
                } else {
                    startActivitySlideUp(LoginActivity.class);
                    finish();
                }
                break;

            case R.id.addFriendBtn:
                // Follow clicks are ignored entirely when nobody is logged in.
                if (app.getCacheData() != null) {
                    if (followShip == null) {

                        // If this id is in ProfileManager's contact set, it is first removed from
                        // the TIM blacklist; the follow request is sent only after that succeeds.
                        if (ProfileManager.getInstance().containsContact(userid)) {

                            final List<String> deleteIds = new ArrayList<>();
                            deleteIds.add(userid);
                            showLoading("");
                            TIMFriendshipManager.getInstance().delBlackList(deleteIds, new TIMValueCallBack<List<TIMFriendResult>>() {
                                @Override
                                public void onError(int i, String s) {
                                    // On an error only the loading indicator closes; no follow
                                    // request is sent.
                                    dismissLoading();
                                }

                                @Override
                                public void onSuccess(List<TIMFriendResult> timFriendResults) {
                                    // The local contact set is updated only after TIM confirms the
                                    // removal, so the two stay in agreement.
                                    ProfileManager.getInstance().removeContactIds(deleteIds);
                                    dismissLoading();
                                    addFollow();
                                }
                            });
                        } else {
                            addFollow();
                        }
                    } else {
                        // With a relation present, a single-option dialog offers to delete the
                        // follow; its onSelected callback takes no action.
                        SelectionDialog dialog = SelectionDialog.newInstance(deleteFollowOptions, 0, null, false);
                        dialog.show(getSupportFragmentManager(), SelectionDialog.TAG);
                    }
                }
                break;
            case R.id.editInfoBtn:
                // The edit screen gets only a show type; it does not receive the user, and its
                // result comes back through onEventMainThread.
                if (user != null) {
                    Intent intent = new Intent(UserInfoActivity.this, PerfectUserInfo.class);
                    intent.putExtra("show_type", 1);
                    startIntentSlideRight(intent);
                }
                break;
            case R.id.alleveluateBtn:
                Intent evaluateIntent = new Intent(UserInfoActivity.this, EvaluateActivity.class);
                evaluateIntent.putExtra("userid", userid);
                startIntentSlideRight(evaluateIntent);
                break;
            case R.id.courseLayout_view:
            case R.id.allCourseBtn:
                MobclickAgentEvent.onEvent(this, "enter_course_list");
                // For example userid 42 gives COURSE_LIST_URL/42?mode=app, and a logged-in viewer
                // adds &access_token=<token> after it.
                String url = HttpConstants.COURSE_LIST_URL + "/" + userid + "?mode=app";
                if (LangLandApp.instance.getCacheData() != null) {
                    url += "&access_token=" + LangLandApp.instance.getCacheData().getAccessToken();
                }
                startActivityWithExtra(WebActivity.class, "url", url);
                break;

            case R.id.leveldesc:
                Intent levelIntent = new Intent(UserInfoActivity.this, WebActivity.class);
                levelIntent.putExtra("url", HttpConstants.USER_LEVEL + "/" + userid);
                startIntentSlideRight(levelIntent);
                break;
            case R.id.follow_lin:
                // The follow list and fan list open only when the shown profile is the viewer's
                // own; on someone else's page these clicks do nothing.
                if (userid.equals(getLangLandApp().getCurrentUser().getUser_id())) {
                    startActivitySlideRight(FollowActivity.class);
                }
                break;
            case R.id.fensiLin:
                if (userid.equals(getLangLandApp().getCurrentUser().getUser_id())) {
                    startActivitySlideRight(FansListActivity.class);
                }
                break;
            case R.id.what:
                checkAuthStatus();
                break;
            case R.id.user_intimacy_icon:
                IntimacyMessageDialog dialog = new IntimacyMessageDialog();
                dialog.show(getSupportFragmentManager(), "IntimacyMessageDialog");
                break;
            case R.id.empty_button:
                // Three outcomes: no login opens the login page, the own profile starts the
                // publish flow, and any other profile opens the gift screen with the shown user.
                if (getLangLandApp().getCurrentUser() == null) {
                    startActivitySlideUp(LoginActivity.class);
                } else if (userid.equals(getLangLandApp().getCurrentUser().getUser_id())) {
                    ReleaseUtil.releaseWithSchoolCheck(this, null);
                } else {
                    Intent intent = new Intent(UserInfoActivity.this, PresentMoneyActivity.class);
                    intent.putExtra("user", user);
                    startIntentSlideRight(intent);
                }
                break;
            case R.id.allTopicBtn:
                Intent intent = new Intent(UserInfoActivity.this, MyTopicActivity.class);
                intent.putExtra("userid", userid);
                startIntentSlideRight(intent);
                break;
        }
    }

    //检测认证状态然后跳转
    private void checkAuthStatus() {
        // The loading actions wrap the request so a spinner shows while it runs; errors are
        // ignored, so a failed check leaves the screen unchanged.
        NetworkManager.getInstance().userAuthStatus(showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                JsonObject object = jsonElement.getAsJsonObject();
                // The body is expected to be a JSON object whose "status" holds an integer; that
                // number alone decides the next screen.
                int status = object.get("status").getAsInt();
                handleAuthStatus(status);
            }

            @Override
            public void onFailure(ApiException e) {
            }
        });
    }

    //根据认证状态跳转
    private void handleAuthStatus(int status) {
        // Status 1 asks for confirmation before opening account security; statuses 2 to 5 open web
        // pages carrying the access token and is_redirect=0; any other value does nothing.
        switch (status) {
            case 1:
                showMessageDialogWithButtons(getString(R.string.tip), getString(R.string.bind_phone), getString(R.string.bind_canel),
                        getString(R.string.bind_cubmit), new MessageDialog.MessageDialogListener() {
                            @Override
                            public void confirm() {
                                startActivitySlideRight(AccountSecurityActivity.class);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                break;
            case 2: {
                // Under status 2 the choice is made by the auth_identity of the user shown on this
                // page: 1 opens the organization page, 2 the expert page, and any other value
                // nothing.
                switch (user.getAuth_identity()) {
                    case 1:
                        String url = HttpConstants.AUTH_ORGANIZATION_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken()
                                + "&is_redirect=0";
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra("url", url);
                        startIntentSlideRight(intent);
                        break;
                    case 2:
                        url = HttpConstants.AUTH_EXPERT_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken()
                                + "&is_redirect=0";
                        intent = new Intent(this, WebActivity.class);
                        intent.putExtra("url", url);
                        startIntentSlideRight(intent);
                        break;
                }
                break;
            }
            case 3: {
                // Status 3 opens the same organization page as status 2 with auth_identity 1,
                // whatever the identity value is.
                String url = HttpConstants.AUTH_ORGANIZATION_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken()
                        + "&is_redirect=0";
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", url);
                startIntentSlideRight(intent);
                break;
            }
            case 4: {
                // Status 4 opens the same expert page as status 2 with auth_identity 2.
                String url = HttpConstants.AUTH_EXPERT_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken()
                        + "&is_redirect=0";
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", url);
                startIntentSlideRight(intent);
                break;
            }
            case 5: {
                // Status 5 opens a separate result page.
                String url = HttpConstants.AUTH_RESULT_URL + "?access_token=" + getLangLandApp().getCacheData().getAccessToken()
                        + "&is_redirect=0";
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", url);
                startIntentSlideRight(intent);
                break;
            }
        }
    }

    private ImageView auth_icon;
    private ImageView genderIcon;
    private ImageView auth_status_icon;

    @Override
    public void showUser(User user) {
        // The whole body is guarded so that a failure partway through is logged and the views
        // already filled stay as they are.
        try {
            this.user = user;
            // The chat bar is only ever switched on here, for a logged-in viewer looking at
            // another user; it is never hidden by this method.
            if (app.getCacheData() != null
                     && user != null && user.getUser_id() != null
                    && !user.getUser_id().equals("" + app.getCacheData().getUserId())) {
                barLayout.setVisibility(View.VISIBLE);
                dialogButton.setVisibility(View.VISIBLE);
            }
            fullName = user.getFull_name();
            nameText.setText(user.getFull_name());
            if(user != null){
                // Gender 0 hides the icon, 1 shows the male drawable, -1 the female one; any other
                // value leaves the icon as it was.
                if(user.getGender()==0){
                    genderIcon.setVisibility(View.GONE);
                }
                if(user.getGender()==1) {
                    genderIcon.setImageResource(R.drawable.male);
                }
                if(user.getGender()==-1){
                    genderIcon.setImageResource(R.drawable.female);
                }
            }
            // Statistics can be missing, for example in the stored copy; then the earlier counts
            // stay on screen.
            if (user.getUser_statistics() != null) {
                charmText.setText(ToolsUtils.formatCount(user.getUser_statistics().getUser_score()));
                fansText.setText(ToolsUtils.formatCount(user.getUser_statistics().getFans_num()));
                followText.setText(ToolsUtils.formatCount(user.getUser_statistics().getFollow_num()));
            }

            // The topic button shows 0 when statistics are missing; for example a topic_num of 12
            // fills 12 into the viewtopic string.
            int topicNum = 0;
            if (user.getUser_statistics() != null) {
                topicNum = user.getUser_statistics().getTopic_num();
            }
            allTopicButton.setText(String.format(getResources().getString(R.string.viewtopic), topicNum));

            UserUtil.setAuthBadge(getApplicationContext(), user, auth_icon);

            // The auth line is shown only when auth_identity is above 0, and it is never hidden
            // again here.
            if (user.getAuth_identity() > 0) {
                authLine.setVisibility(View.VISIBLE);
                auth_name.setText(user.getAuth_name());
            }
            // A non-empty intimacy list fills its layout and hides the empty view; otherwise the
            // empty view with its fans tip is shown instead.
            if (user.getIntimacy_list() != null && user.getIntimacy_list().getIntimacy_users() != null
                    && user.getIntimacy_list().getIntimacy_users().size() > 0) {
                emptyFansView.setVisibility(View.GONE);
                intimacyListView.setVisibility(View.VISIBLE);
                IntimacyUtil.fillIntimacyLayout(intimacyUserLayout, user.getIntimacy_list(), LayoutInflater.from(this), this, 7);
            } else {
                emptyFansView.setVisibility(View.VISIBLE);
            }


            // Loading through the application context ties the request to the app rather than to
            // this activity's lifecycle.
            Glide.with(getApplicationContext())
                    .load(user.getAvatar_original())
                    .centerCrop().into(avatarImage);


            // Identity 6 shows parentText, 7 shows teacherText, and 8 shows both; every other
            // value hides both.
            if (6 == user.getIdentity() || 8 == user.getIdentity()) {
                parentText.setVisibility(View.VISIBLE);
            } else {
                parentText.setVisibility(View.GONE);
            }

            if (7 == user.getIdentity() || 8 == user.getIdentity()) {
                teacherText.setVisibility(View.VISIBLE);
            } else {
                teacherText.setVisibility(View.GONE);
            }
            // An empty intro leaves any text already shown in place instead of clearing it.
            if (!TextUtils.isEmpty(user.getIntro())) {
                introText.setText(user.getIntro());
            }
        } catch (Exception e) {
            Timber.e(e,"UserInfoActivity");
        }
    }

    @Override
    public void setFollowShip(FollowShip followShip) {
        this.followShip = followShip;
        // The button starts hidden and is shown only when there is no relation, so it appears only
        // as a follow action; with a relation its text and icon are still updated.
        addFriendButton.setVisibility(View.GONE);
        if (followShip == null) {
            addFriendButton.setVisibility(View.VISIBLE);
            addFriendText.setText(R.string.user_add_follow);
            addFriendText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.follow_icon1), null, null, null);
        } else {
            // A followship of 1 gets the mutual-follow text and icon; any other value gets the
            // followed text and icon.
            if (followShip.getFollowship() == 1) {
                addFriendText.setText(R.string.user_mutual_follow);
                addFriendText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.followed_icon1), null, null, null);
            } else {
                addFriendText.setText(R.string.user_followed);
                addFriendText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.following_icon1), null, null, null);
            }
        }
    }

    @Override
    public void showLabels(List<Label> labels) {
        // Closes the loading indicator opened by OnSelectModer before asking for report reasons.
        dismissLoading();
        // Skipped if the activity is finishing, since the labels can come back after the user has
        // left.
        if (!isFinishing()) {
            ReportResonDialog dialog = new ReportResonDialog();
            dialog.setResons(labels);
            dialog.setReportResonListener(this);
            dialog.show(getSupportFragmentManager(), "ReportResonDialog");
        }
    }

    @Override
    public void showBlackList(List<User> blackList) {

    }

    /**
     * Draws a single topic into topicView; any exception is swallowed and the view keeps its
     * previous topic.
     */
    public void showFirstTopic(Topic topic) {
        try {
            if (topic != null) {
                topicView.setT(topic);
                topicView.updateView();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void OnSelectModer(int pos) {
        try {
            if (pos == 0) { // 举报
                showLoading("");
                // The reasons load asynchronously and arrive in showLabels, which opens the reason
                // dialog.
                presenter.loadLabels();
            } else if (1 == pos) {
                List<String> ids = new ArrayList<>();
                ids.add(userid);
                // The presenter result callbacks are empty, so the page does not change after
                // blacklisting.
                presenter.addToBlackList(ids, new UserInfoPresenter.AddBlackListListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else if (2 == pos) {
                List<String> ids = new ArrayList<>();
                ids.add(userid);
                presenter.removeFromBlackList(ids, new UserInfoPresenter.RemoveBlackListListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else if (3 == pos) {
            } else if (9 == pos) {
                // 删除好友
                Subscription subscription = NetworkManager.getInstance()
                        .followWithCancel(userid, showLoadingAction, dismissLoadingAction)
                        .subscribe(new HttpResponseSubscriber<JsonElement>() {
                            @Override
                            public void onSuccess(JsonElement jsonElement) {
                                // After cancelling, the state is cleared locally, which brings the
                                // follow button back without asking the server again.
                                setFollowShip(null);
                                showToast(getResources().getString(R.string.delete_follow_succeeded));
                            }

                            @Override
                            public void onFailure(ApiException e) {
                            }
                        });
                subscriptions.add(subscription);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A one-entry option list for the SelectionDialog opened from the follow button.
     */
    public static final int[] deleteFollowOptions = new int[]{R.string.delete_follow};

    @Override
    public void OnSelectReson(Label label) {
        presenter.reportUser(userid, label);
    }

    UserInfoPresenter presenter;

    /**
     * Set from the "back_main" extra; when true, navigating up opens MainActivity instead of the
     * normal up navigation.
     */
    private boolean backToMain = false;

    @Override
    protected boolean navigateUp() {
        boolean result = true;
        // Opening MainActivity and finishing here gives a way back when this page was started with
        // no main screen beneath it; the result is then always true.
        if (backToMain) {
            startActivitySlideLeft(MainActivity.class);
            finish();
        } else {
            result = super.navigateUp();
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu carries the item that menuItemClickListener turns into the share
        // dialog.
        getMenuInflater().inflate(R.menu.menu_userinfo, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void showTopics(List<Topic> list) {
        // Topics are appended to the running list, while only the head of this page is drawn.
        topicList.addAll(list);
        if (list != null && list.size() > 0) {
            topicView.setVisibility(View.VISIBLE);
            allTopicButton.setVisibility(View.VISIBLE);
            noTopicText.setVisibility(View.GONE);
            // Shows the first topic of the page just received.
            if (list.size() >= 1) {
                showFirstTopic(list.get(0));
            }
        } else {
            noTopicText.setVisibility(View.VISIBLE);
            allTopicButton.setVisibility(View.GONE);
            topicView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTopicHidden(Topic topic) {
        if (topicList != null && topicList.size() > 0) {
            // Halts the topic view before its content is replaced.
            stop();

            HideTopic hideTopic = new HideTopic();
            hideTopic.setUser_id(topic.getUser_id() + "");
            hideTopic.setBroadcast_id(topic.getId());
            // Stores the hidden topic's owner and id in the local database.
            DataHelper.getInstance().insertHideTopic(hideTopic);

            int topicNum = 0;
            // hiddenTopicNum grows only while statistics exist; for example topic_num 5 after two
            // hides shows 3, and Math.max keeps it from going below 0.
            if (user.getUser_statistics() != null) {
                hiddenTopicNum++;
                topicNum = Math.max(0, user.getUser_statistics().getTopic_num() - hiddenTopicNum);
            }
            allTopicButton.setText(String.format(getResources().getString(R.string.viewtopic), topicNum));
            noTopicText.setVisibility(View.GONE);
            allTopicButton.setVisibility(View.VISIBLE);
            topicView.setVisibility(View.VISIBLE);
            // Drops the hidden head; if another topic remains it is drawn, otherwise the no-topic
            // text replaces the topic area.
            topicList.remove(0);
            if (topicList.size() >= 1) {
                showFirstTopic(topicList.get(0));
            } else {
                noTopicText.setVisibility(View.VISIBLE);
                allTopicButton.setVisibility(View.GONE);
                topicView.setVisibility(View.GONE);
            }
        } else {
            noTopicText.setVisibility(View.VISIBLE);
            allTopicButton.setVisibility(View.GONE);
            topicView.setVisibility(View.GONE);
        }
    }

    @Override
    public void selectMode(int which) {
        // Only the in-app share mode is handled here; it asks the user to choose a contact or
        // group, and the result returns under request code 14.
        if (Constants.ShareMode.LangLand.getValue() == which) {
            Intent intent = new Intent(this, SelectUserOrGroupActivity.class);
            startActivityForResult(intent, 14);
        }
    }

    @Override
    public void onSelected(int which, int[] selections, int selectionType, Bundle bundle) {

    }

    @Override
    public void player(Topic t, TopicView topicView) {

    }

    @Override
    public void nowOperView(Topic topic) {

    }

    @Override
    public void removeData(Topic topic) {
        onTopicHidden(topic);
    }

    @Override
    public void updateView() {
        if (topicView != null) {
            topicView.updateView();
        }
    }

    //分享合并相关
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; both request codes read the "type" and "data" extras from
        // the returned intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 13: {
                    String shareMode = data.getStringExtra("type");
                    Parcelable parcelable = data.getParcelableExtra("data");
                    // Request 13 sends the chosen target a topic message through the presenter.
                    presenter.sendTopicMessage(shareMode, parcelable);
                    break;
                }
                case 14:
                    String shareMode = data.getStringExtra("type");
                    Parcelable parcelable = data.getParcelableExtra("data");
                    // Request 14 comes from selectMode and sends the shown user as a card to the
                    // chosen target.
                    presenter.shareUserCard(shareMode, parcelable, user);
                    break;
            }
        }
    }

    // 编辑个人信息完成后更新
    public void onEventMainThread(UserInfoEditActivity.UserInfoEditEvent event) {
        // If the edited user is the one shown, the page switches to its own-profile layout and
        // redraws with the event's user.
        if (TextUtils.equals(event.user.getUser_id(), userid)) {
            editInfoButton.setVisibility(View.VISIBLE);
            barLayout.setVisibility(View.VISIBLE);
            dialogButton.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.GONE);
            showUser(event.user);
        } else {
            barLayout.setVisibility(View.VISIBLE);
            dialogButton.setVisibility(View.VISIBLE);
            // This local answer is applied without checking followShipChecked, then
            // checkFollowShip asks the server again.
            DataHelper.getInstance().getFollowShip(app.getCurrentUser().getUser_id(), userid, new DatabaseCallBack<FollowShip>() {
                @Override
                public void onSuccess(FollowShip followShip) {
                    setFollowShip(followShip);
                }

                @Override
                public void onError(String errorMsg) {

                }
            });

            checkFollowShip(userid);
        }
    }

    /**
     * Shared by onStop and onTopicHidden; it assumes initView2 has created topicView.
     */
    private void stop() {
        topicView.stop();
    }

    /**
     * Sends the follow request with a loading indicator; success stores and shows the returned
     * relation with a toast, and failure resets the state so the follow button is shown again.
     */
    private void addFollow() {
        Subscription subscription = NetworkManager.getInstance()
                .followWithAdd(userid, showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<FollowShip>() {
                    @Override
                    public void onSuccess(FollowShip followShip) {
                        setFollowShip(followShip);
                        showToast(getString(R.string.add_follow_succeeded));
                    }

                    @Override
                    public void onFailure(final ApiException e) {
                        setFollowShip(null);
                    }
                });
        subscriptions.add(subscription);
    }
}
