/*
 * Shows a feed of followed users' topics under a header card that recommends one user to follow. A
 * refresh fetches recommended topics and the first page of followed topics in parallel, and later
 * pages continue from lastTopicId. When a user is logged in, each batch goes through a database
 * lookup of hidden topics in TopicListCallback before it reaches the shared data list. Otherwise
 * the batch is written to that list directly. Each time the list changes, the stored recommended
 * topics are spliced in at fixed indices. EventBus events and onResume add or remove an
 * upload-draft header and trigger a refresh, and the header card starts the follow, profile and
 * verification flows.
 */
package cc.obnovo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.AccountSecurityActivity;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.DiscoverFriendActivity;
import cc.obnovo.activity.FilterLanguageActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.activity.WebActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicAdapter;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.component.MyListView;
import cc.obnovo.component.SelectAuthTypeDialog;
import cc.obnovo.component.UploadDraftLayout;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.AttentionEventBusResult;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.IndexMode;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.TopicRecommand;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.ListResult;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.StatisticsPresenter;
import cc.obnovo.upload.LLUploadManager;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class AttentionFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, MyListView.OnMyListScroll, SelectAuthTypeDialog.SelectAuthDialogListener {
    private View rootView;
    private MyListView listView;
    private TopicAdapter adapter;
    /**
     * Backing list of the adapter, holding Topic, TopicRecommand and IndexMode placeholder items,
     * which is why the element type is Parcelable. The adapter keeps this same reference, so every
     * handler changes it in place and never reassigns it.
     */
    private List<Parcelable> data;

    /**
     * Paging cursor passed to loadAttentionTopics. It is 0 for the first page and is then set to
     * the id of the last topic in the most recent server batch.
     */
    private int lastTopicId;
    private String reset_time;
    /**
     * Updated on every scroll. Values 0 or 1 count as "at top" in isAtTop and onResume.
     */
    private int firstVisibleItem = 0;
    /**
     * Set to true just before a load-more request and back to false when it finishes.
     * TopicListCallback reads it to decide between replacing the list and appending to it, so
     * onRefresh clears it first.
     */
    private boolean loadingMore;
    private UploadDraftLayout uploadDraftLayout;
    /**
     * Recommended user shown in the header card, or null when none is shown. Click handlers check
     * it before acting.
     */
    private User user;
    private ImageView followIcon;
    private ProgressBar progressBar;
    private View failedIcon;
    private View sendStatusView;
    private BaseActivity baseActivity;
    /**
     * Recommended topics from the latest non-empty refresh response. They are read only by
     * insertRecommends.
     */
    private List<TopicRecommand> recommendList;
    /**
     * Set from outside through setPendingRefresh and used up once by the next onResume.
     */
    private boolean pendingRefresh;
    //标记是否已初始fragemnt
    private boolean initialized = false;

    /**
     * The list is created here so the adapter can be built on it before any network result
     * arrives.
     */
    public AttentionFragment() {
        data = new ArrayList<>();
        loadingMore = false;
        lastTopicId = 0;
        reset_time = "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registration is needed for the onEventMainThread handlers to receive events, and
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(baseActivity, FilterLanguageActivity.class);
            startActivityForResult(intent, 2000);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root view is reused when the fragment's view is created again, so list and
        // header state survive. baseActivity is captured only on the first inflate.
        if (rootView == null) {
            baseActivity = (BaseActivity) getActivity();
            rootView = inflater.inflate(R.layout.fragment_attention, null);
        } else {
            rootView.requestLayout();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first time, the full list and header are built. On later recreations, the header is
        // re-bound from the cached user, and when no user is cached a recommendation is requested
        // immediately.
        if (!initialized) {
            initialized = true;
            initView(view);
        } else {
            if (view != null) {
                bindUser(user);
                if (user == null) {
                    loadRecommend(0);
                }
                view.requestLayout();
            }
        }
    }

    private void initView(View view) {
        try {
            listView = (MyListView) view.findViewById(R.id.list);
            listView.setHeaderDividersEnabled(false);
            adapter = new TopicAdapter(baseActivity, data);
            View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.attention_blank_page, null);
            adapter.setEmpView(emptyView);
            listView.setOnMyListScroll(this);
            listView.setOnItemClickListener(this);
            // A refresh resets the paging state and sends two independent requests. The
            // recommended-topic response only replaces recommendList, so it reaches the list the
            // next time a topic result calls insertRecommends. If the topics of this same refresh
            // arrive first, they are merged with the previous recommendList.
            listView.setonRefreshListener(new MyListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadingMore = false;
                    lastTopicId = 0;
                    reset_time = "";

                    NetworkManager.getInstance().loadRecAttentionTopics()
                            .subscribe(new HttpResponseSubscriber() {
                                @Override
                                public void onSuccess(Object obj) {
                                    ListResult<TopicRecommand> ret = (ListResult<TopicRecommand>) obj;
                                    handleRecommendResult(ret);
                                }

                                @Override
                                protected boolean isShowToast() {
                                    return false;
                                }

                                public void handleRecommendResult(ListResult<TopicRecommand> ret) {
                                    // An empty response is skipped, which keeps the previous
                                    // recommendList.
                                    if (ret != null && ret.getResp_data().size() > 0) {
                                        List<TopicRecommand> topicRecommands = ret.getResp_data();
                                        for (int i = 0; i < topicRecommands.size(); i++) {
                                            TopicRecommand topicRecommand = topicRecommands.get(i);
                                            // Each label is stamped with the id of its parent
                                            // topic, so a label alone identifies its topic.
                                            List<TopicLabel> labels = topicRecommand.getTopic().getTopic_poly();
                                            if (labels != null && labels.size() > 0) {
                                                for (TopicLabel label : labels) {
                                                    label.setTopic_id(topicRecommand.getTopic().getId());
                                                }
                                            }
                                        }
                                        setRecommendList(topicRecommands);
                                    }
                                }
                            });

                    // lastTopicId was just reset to 0, so this call requests the first page.
                    NetworkManager.getInstance().loadAttentionTopics(lastTopicId)
                            .subscribe(new HttpResponseSubscriber() {
                                @Override
                                public void onSuccess(Object obj) {
                                    ListResult<Topic> ret = (ListResult<Topic>) obj;
                                    handleTopicResult(ret);
                                }

                                @Override
                                public void onFailure(ApiException e) {
                                    super.onFailure(e);
                                    // A null list signals failure: handleRefreshResult shows a
                                    // network toast, stops the indicator and leaves the current
                                    // items in place.
                                    handleRefreshResult(null);
                                }

                                public void handleTopicResult(ListResult<Topic> ret) {
                                    handleRefreshResult(ret.getResp_data());
                                }
                            });
                }

                @Override
                public void onLoadingMore() {
                    // Set before the request so that TopicListCallback appends the batch instead
                    // of replacing the list.
                    loadingMore = true;
                    NetworkManager.getInstance().loadAttentionTopics(lastTopicId)
                            .subscribe(new HttpResponseSubscriber() {
                                @Override
                                public void onSuccess(Object obj) {
                                    ListResult<Topic> ret = (ListResult<Topic>) obj;
                                    handleTopicResult(ret);
                                }

                                @Override
                                public void onFailure(ApiException e) {
                                    super.onFailure(e);
                                    handleLoadMoreResult(null);
                                }

                                public void handleTopicResult(ListResult<Topic> ret) {
                                    handleLoadMoreResult(ret.getResp_data());
                                }
                            });

                }
            });
            // Headers are added here, before setAdapter, because older Android ListView versions
            // require headers before the adapter is set. The same call also locates the header
            // views that bindUser and followUser use.
            setupDraftLayout();
            listView.setAdapter(adapter);
            // The same state call followed by onLvRefresh is used in onResume to force a reload
            // from the top.
            listView.setState(MyListView.REFRESHING);
            listView.onLvRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupDraftLayout() {
        // The draft layout is inflated hidden and is not attached yet. onResume and the upload
        // event attach it as a header only when an upload is active.
        uploadDraftLayout = (UploadDraftLayout) LayoutInflater.from(baseActivity).inflate(R.layout.layout_upload_draft, null);
        uploadDraftLayout.setListView(listView);
        uploadDraftLayout.setVisibility(View.GONE);
        setupHeaderViews();
    }

    private void setupHeaderViews() {
        // The header holds the recommended-user card. The progress, failure and status views are
        // found through getView(), so this method only works after onCreateView has returned the
        // root, which is why it runs from onViewCreated.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_reco_friend, null);
        listView.addHeaderView(headerView);
        headerView.findViewById(R.id.tv_more).setOnClickListener(this);
        progressBar = (ProgressBar) getView().findViewById(R.id.message_sending_progressbar);
        failedIcon = getView().findViewById(R.id.message_sending_failed_icon);
        failedIcon.setOnClickListener(this);
        sendStatusView = getView().findViewById(R.id.message_send_status);


        loadRecommend(0);

    }

    /**
     * Replaces the user card with a placeholder whose tv_to_know link leads to the verification
     * flow. It does nothing while the fragment has no view.
     */
    public void showNoRecommend() {
        if (getView() != null) {
            getView().findViewById(R.id.layout_no_reco).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layout_item_discover_friend).setVisibility(View.GONE);
            getView().findViewById(R.id.tv_to_know).setOnClickListener(this);
        }
    }

    public void bindUser(User user) {
        // A missing user or user id shows the placeholder and clears the cached user, so the click
        // handlers ignore the card.
        if (user == null || user.getUser_id() == null) {
            showNoRecommend();
            this.user = null;
            return;
        }

        this.user = user;
        if (getView() != null) {
            getView().findViewById(R.id.layout_no_reco).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_item_discover_friend).setVisibility(View.VISIBLE);
            TextView name = (TextView) getView().findViewById(R.id.name);
            name.setText(user.getFull_name());
            ((TextView) getView().findViewById(R.id.tv_certify_info)).setText(user.getAuth_name());

            {
                ImageView authFlag = (ImageView) getView().findViewById(R.id.auth_identity);
                UserUtil.setAuthBadge(getContext(), user, authFlag);
            }
            {
                ImageView countryFlag = (ImageView) getView().findViewById(R.id.country_icon);
                UserUtil.loadCountryFlag(getContext(), user, countryFlag);
            }
            followIcon = (ImageView) getView().findViewById(R.id.iv_add_attention);
            followIcon.setVisibility(View.VISIBLE);
            // Hiding the status view resets any progress or failure state left by an earlier
            // follow attempt.
            sendStatusView.setVisibility(View.GONE);

            // A null followship means the user is not followed yet. onClick starts a follow only
            // in that case.
            if (user.getFollowship() == null) {
                followIcon.setImageResource(R.drawable.follow_icon1);
            } else {
                followIcon.setImageResource(R.drawable.following_icon2);
            }

            getView().findViewById(R.id.layout_add_attention).setOnClickListener(this);

            ImageView userPic = (ImageView) getView().findViewById(R.id.user_head_pic);
            Glide.with(getContext())
                    .load(user.getAvatar_small())
                    .dontAnimate()
                    .error(R.mipmap.default_head)
                    .into(userPic);
            userPic.setOnClickListener(this);
        }
    }

    /**
     * Shows the spinner and puts a FollowShip on the user before the request is sent. That
     * non-null followship makes further taps on the card do nothing while the request runs. On
     * success the cached user is cleared and the next recommendation is requested after a
     * one-second delay. On failure the icon is restored and followship is reset to null, but only
     * while the view exists, so the user can try again.
     */
    public void followUser(final User user) {
        if (user != null) {
            followIcon.setVisibility(View.GONE);
            sendStatusView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            failedIcon.setVisibility(View.GONE);

            FollowShip followship = new FollowShip();
            followship.setFollowship(0);
            user.setFollowShip(followship);
            List<User> mToFollow = new ArrayList<User>();
            mToFollow.add(user);
            Subscription sub = NetworkManager.getInstance().followWithAsy(mToFollow, null, null)
                    .subscribe(new HttpResponseSubscriber<JsonElement>() {

                        @Override
                        public void onSuccess(JsonElement obj) {

                            if (AttentionFragment.this.getView() != null) {
                                sendStatusView.setVisibility(View.GONE);
                                followIcon.setImageResource(R.drawable.following_icon1);
                                followIcon.setVisibility(View.VISIBLE);
                            }
                            AttentionFragment.this.user = null;
                            loadRecommend(1);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            if (AttentionFragment.this.getView() != null) {
                                sendStatusView.setVisibility(View.GONE);
                                followIcon.setImageResource(R.drawable.follow_icon1);
                                followIcon.setVisibility(View.VISIBLE);
                                user.setFollowship(null);
                            }
                        }

                        @Override
                        protected boolean isShowToast() {
                            return false;
                        }
                    });

            // Kept in BaseFragment's composite, which is unsubscribed in onDestroy so these
            // callbacks stop after the fragment is destroyed.
            subscriptions.add(sub);
        }
    }

    public void loadRecommend(int delay) {
        // The delay, in seconds, postpones the subscription itself. Success goes through bindUser,
        // so a null user or a user without an id still ends in the placeholder.
        Subscription sub = NetworkManager.getInstance()
                .recoFriend()
                .delaySubscription(delay, TimeUnit.SECONDS)
                .subscribe(new HttpResponseSubscriber<User>() {
                    @Override
                    protected boolean isShowToast() {
                        return false;
                    }

                    @Override
                    public void onSuccess(User user) {
                        bindUser(user);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        super.onFailure(e);
                        showNoRecommend();
                    }
                });
        subscriptions.add(sub);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_pic:
                if (user != null) {
                    MobclickAgentEvent.onEvent(getContext(), "following_recommend_avatar");
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    intent.putExtra("userid", user.getUser_id());
                    baseActivity.startIntentSlideRight(intent);
                }
                break;
            // Tapping the failure icon follows the same path as the follow button, so it works as
            // a retry.
            case R.id.message_sending_failed_icon:
            case R.id.layout_add_attention:
                if (user != null) {
                    if (user.getFollowship() == null) {
                        MobclickAgentEvent.onEvent(getContext(), "following_recommend_button");
                        followUser(user);
                    }
                }
                break;
            case R.id.tv_more:
                if (checkLoggedIn()) {
                    MobclickAgentEvent.onEvent(getContext(), "following_recommend_more");
                    startActivity(new Intent(getActivity(), DiscoverFriendActivity.class));
                }

                break;
            case R.id.tv_to_know:
                // This branch casts the host to MainActivity. Without a current user it opens
                // login; otherwise it asks the server for the verification status.
                if (((MainActivity) getActivity()).getLangLandApp().getCurrentUser() == null) {
                    ((BaseActivity) getActivity()).startActivitySlideUp(LoginActivity.class);
                    break;
                }
                checkAuthStatus();

                break;
        }
    }

    public boolean checkLoggedIn() {
        // Logged in means the session has login info. As a side effect, this method opens
        // LoginActivity when there is none.
        Boolean isLoggedIn = baseActivity.getLangLandApp().getCacheData() != null;
        //没有登陆则跳转到LoginActivity
        if (!isLoggedIn) {
            baseActivity.startActivitySlideUp(LoginActivity.class);
        }
        return isLoggedIn;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            this.firstVisibleItem = firstVisibleItem;
            // The header count is passed on so the adapter can map list positions, which include
            // headers, to its own items.
            adapter.onScroll(firstVisibleItem, visibleItemCount, listView.getHeaderViewsCount());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.stop();
        }
    }

    /**
     * Three outcomes. A non-empty batch either goes to TopicListCallback (logged in), which then
     * finishes the refresh, or replaces the list here. An empty batch replaces the list with a
     * single "no_data" IndexMode placeholder. A null batch keeps the current items and only
     * reports failure. Example for the logged-out path: 10 topics replace the list, lastTopicId
     * becomes the id of the tenth, and recommendations go in at indices 3 and 7, since the list
     * has 11 items after the first insert.
     */
    public void handleRefreshResult(List<Topic> data) {
        if (data != null) {
            if (data.size() > 0) {
                if (baseActivity.getLangLandApp().getCurrentUser() != null) {
                    DataHelper.getInstance().getHideTopics(baseActivity.getLangLandApp().getCurrentUser().getUser_id(), new TopicListCallback(data));
                } else {
                    this.data.clear();
                    this.data.addAll(data);
                    lastTopicId = data.get(data.size() - 1).getId();
                    insertRecommends();
                    adapter.notifyDataSetChanged();


                    listView.onRefreshComplete();
                    listView.hideFooterView();
                }
            } else {
                this.data.clear();
                IndexMode indexMode = new IndexMode();
                indexMode.setInfoType("no_data");
                this.data.add(indexMode);
                adapter.notifyDataSetChanged();

                listView.onRefreshComplete();
                listView.hideFooterView();
            }
        } else {
            // isAdded guards getString, which needs an attached fragment.
            if (isAdded()) {
                baseActivity.showToast(getString(R.string.network_fail));
            }
            listView.onRefreshComplete();
            listView.hideFooterView();
        }
    }

    /**
     * Appends instead of replacing. An empty page only ends the loading state and leaves the items
     * and the cursor as they were.
     */
    public void handleLoadMoreResult(List<Topic> data) {
        if (data != null) {
            if (data.size() > 0) {
                // For a logged-in user, appending, cursor update and completion all happen in
                // TopicListCallback, which reads loadingMore as true here.
                if (baseActivity.getLangLandApp().getCurrentUser() != null) {
                    DataHelper.getInstance().getHideTopics(baseActivity.getLangLandApp().getCurrentUser().getUser_id(), new TopicListCallback(data));
                } else {
                    this.data.addAll(data);
                    insertRecommends();
                    adapter.notifyDataSetChanged();
                    lastTopicId = data.get(data.size() - 1).getId();
                    loadingMore = false;
                    listView.onRefreshComplete();
                    listView.hideFooterView();
                }
            } else {
                loadingMore = false;
                listView.onRefreshComplete();
                listView.hideFooterView();
            }
        } else {
            if (isAdded()) {
                baseActivity.showToast(getString(R.string.network_fail));
            }
            loadingMore = false;
            listView.onRefreshComplete();
            listView.hideFooterView();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Positions include header rows. The ListView's own adapter wraps TopicAdapter, so
            // getItem already accounts for the headers. Items that are not Topic, such as
            // recommendations and placeholders, are ignored.
            Parcelable obj = (Parcelable) parent.getAdapter().getItem(position);
            if (obj instanceof Topic) {
                Topic topic = (Topic) obj;
                if (baseActivity.getLangLandApp().getCacheData() == null) {
                    baseActivity.startActivitySlideUp(LoginActivity.class);
                } else if (!baseActivity.getLangLandApp().getCurrentUser().getUser_id().equals("" + topic.getUser_id())) {
                    Intent intent = new Intent(baseActivity, ConversationActivity.class);
                    intent.putExtra("conversation_type", "C2C");
                    intent.putExtra("peer", topic.getUser_id() + "");
                    intent.putExtra("topic", topic);
                    baseActivity.startIntentSlideRight(intent);
                    StatisticsPresenter.postTopicView(topic.getId());
                } else {
                    Intent intent = new Intent(baseActivity, UserInfoActivity.class);
                    intent.putExtra("userid", topic.getUser_id() + "");
                    baseActivity.startIntentSlideRight(intent);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingRefresh is used up once. The list scrolls to the top and reloads in two cases:
        // when it is near the top and the upload's review status is 3, or when the status is 5 or
        // 1 and the publish-failed view is not showing.
        if (pendingRefresh) {
            pendingRefresh = false;
            UploadModel uploadModel = LLUploadManager.getInstance().getCurrentModel();
            boolean refreshAtTop = firstVisibleItem <= 1
                    && uploadModel != null
                    && uploadModel.getReviewStatus() == 3;
            boolean isFailed = uploadDraftLayout == null ? false :
                    uploadDraftLayout.getLayoutPublishFailed().getVisibility() == View.VISIBLE;
            boolean refreshAfterUpload = uploadModel != null
                    && (uploadModel.getReviewStatus() == 5
                    || uploadModel.getReviewStatus() == 1)
                    && !isFailed;
            if (refreshAtTop || refreshAfterUpload) {
                listView.setSelection(0);
                listView.setState(MyListView.REFRESHING);
                listView.onLvRefresh();
            }
        }

        // The draft header is attached only when it has no parent, is not marked as having one,
        // and an upload is active. These checks keep it from being added twice.
        if (uploadDraftLayout != null
                && uploadDraftLayout.getParent() == null
                && !uploadDraftLayout.isHasParent()
                && LLUploadManager.getInstance().hasActiveUpload()) {
            listView.addHeaderView(uploadDraftLayout);
            uploadDraftLayout.init();
        }
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public boolean isAtTop() {
        // The threshold of 1 matches the one onResume uses for refreshAtTop.
        return firstVisibleItem <= 1;
    }

    /**
     * The new list only takes effect at the next insertRecommends call.
     */
    public void setRecommendList(List<TopicRecommand> recommendList) {
        this.recommendList = recommendList;
    }

    @Override
    public void onSelectType(int type) {
        switch (type) {
            case 0:
                String personAuthUrl = HttpConstants.AUTH_EXPERT_URL + "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken() + "&is_redirect=0";
                Intent userIntent = new Intent(baseActivity, WebActivity.class);
                userIntent.putExtra("url", personAuthUrl);
                baseActivity.startIntentSlideRight(userIntent);
                break;
            case 1:
                String orgAuthUrl = HttpConstants.AUTH_ORGANIZATION_URL + "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken() + "&is_redirect=0";
                Intent orgIntent = new Intent(baseActivity, WebActivity.class);
                orgIntent.putExtra("url", orgAuthUrl);
                baseActivity.startIntentSlideRight(orgIntent);
                break;
        }
    }

    // Interleaves up to five recommended topics into the feed at fixed positions
    private void insertRecommends() {
        // Each insert needs the list to be longer than its target index and skips a recommendation
        // already present, so calling this again after every page does not duplicate items. The
        // inserts run in ascending order, and each one shifts later items, so index 7 counts the
        // item placed at index 3. Example: 5 topics give a single insert at 3; 20 topics give
        // inserts at 3, 7, 11, 15 and 19, for 25 items.
        if (recommendList != null && recommendList.size() > 0) {
            if (data.size() > 3 && !data.contains(recommendList.get(0)))
                data.add(3, recommendList.get(0));
            if (data.size() > 7 && recommendList.size() > 1 && !data.contains(recommendList.get(1)))
                data.add(7, recommendList.get(1));
            if (data.size() > 11 && recommendList.size() > 2 && !data.contains(recommendList.get(2)))
                data.add(11, recommendList.get(2));
            if (data.size() > 15 && recommendList.size() > 3 && !data.contains(recommendList.get(3)))
                data.add(15, recommendList.get(3));
            if (data.size() > 19 && recommendList.size() > 4 && !data.contains(recommendList.get(4)))
                data.add(19, recommendList.get(4));
        }
    }

    /**
     * Holds one server batch while the hidden-topic lookup runs, then merges it into the list,
     * replacing or appending depending on loadingMore at the moment of the callback.
     */
    private class TopicListCallback implements DatabaseCallBack<List<HideTopic>> {

        private List<Topic> list;

        public TopicListCallback(List<Topic> list) {
            this.list = list;
        }

        @Override
        public void onError(String s) {

        }

        @Override
        public void onSuccess(List<HideTopic> hideList) {
            if (!loadingMore) {
                data.clear();
                data.addAll(list);

                insertRecommends();
                if (hideList != null && hideList.size() > 0) {
                    for (HideTopic h : hideList
                            ) {
                        for (Topic t : list
                                ) {
                            if (t.getId() == h.getBroadcast_id())
                                data.remove(t);
                        }
                    }

                }
                // The cursor comes from the last topic of the unfiltered batch, so paging moves
                // forward even when that topic was hidden.
                lastTopicId = list.get(list.size() - 1).getId();
            } else {
                data.addAll(list);
                insertRecommends();
                if (hideList != null && hideList.size() > 0) {
                    for (HideTopic h : hideList
                            ) {
                        for (Topic t : list
                                ) {
                            if (t.getId() == h.getBroadcast_id())
                                data.remove(t);
                        }
                    }
                }
                lastTopicId = list.get(list.size() - 1).getId();

            }
            // Whichever branch ran, loading ends and the indicator and footer are cleared here.
            loadingMore = false;
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            listView.hideFooterView();

        }
    }

    /**
     * Review status 5 attaches the draft header if it is not attached yet. Status 6 detaches it,
     * hides it and clears it. Other statuses and null are ignored.
     */
    public void onEventMainThread(UploadModel uploadModel) {
        if (uploadModel != null
                && uploadModel.getReviewStatus() == 5) {
            if (uploadDraftLayout.getParent() == null) {
                listView.addHeaderView(uploadDraftLayout);
                uploadDraftLayout.init();
            }
        } else if (uploadModel != null
                && uploadModel.getReviewStatus() == 6) {
            listView.removeHeaderView(uploadDraftLayout);
            uploadDraftLayout.setVisibility(View.GONE);
            uploadDraftLayout.clear();
        }
    }

    /**
     * Reruns the onResume logic, meaning the pending-refresh check and the draft-header attach.
     */
    public void onEventMainThread(AttentionEventBusResult event) {
        onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void checkAuthStatus() {

        // Uses the activity's auth key and secret and reads the integer "status" field of the
        // response. The subscription goes into the activity's composite, so it lives as long as
        // the activity, not the fragment. Failures are ignored.
        Subscription sub = NetworkManager.getInstance().userAuthStatus(baseActivity.showLoadingAction, baseActivity.dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {

                    @Override
                    public void onSuccess(JsonElement obj) {
                        int authStatus = obj.getAsJsonObject().get("status").getAsInt();
                        handleAuthStatus(authStatus);
                    }

                    @Override
                    public void onFailure(ApiException e) {

                    }

                });
        baseActivity.subscriptions.add(sub);

    }


    /**
     * Status 1 offers to open AccountSecurityActivity. Status 2 shows SelectAuthTypeDialog, whose
     * choice returns through onSelectType. Status 3 opens the organization page, 4 the expert
     * page, and 5 or 6 the result page. Any other value does nothing.
     */
    private void handleAuthStatus(int result) {
        switch (result) {
            case 1:
                baseActivity.showMessageDialogWithButtons(getString(R.string.tip), getString(R.string.bind_phone), getString(R.string.bind_canel), getString(R.string.bind_cubmit), new MessageDialog.MessageDialogListener() {
                    @Override
                    public void confirm() {
                        baseActivity.startActivitySlideRight(AccountSecurityActivity.class);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
            case 2:
                SelectAuthTypeDialog dialog = new SelectAuthTypeDialog();
                dialog.setSelectAuthDialogListener(this);
                dialog.show(baseActivity.getSupportFragmentManager(), "selectAuthTypeDialog");
                break;
            case 3:
                String orgAuthUrl = HttpConstants.AUTH_ORGANIZATION_URL + "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken() + "&is_redirect=0";
                Intent orgIntent = new Intent(baseActivity, WebActivity.class);
                orgIntent.putExtra("url", orgAuthUrl);
                baseActivity.startIntentSlideRight(orgIntent);
                break;
            case 4:
                String personAuthUrl = HttpConstants.AUTH_EXPERT_URL + "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken() + "&is_redirect=0";
                Intent userIntent = new Intent(baseActivity, WebActivity.class);
                userIntent.putExtra("url", personAuthUrl);
                baseActivity.startIntentSlideRight(userIntent);
                break;
            case 5:
            case 6:
                String resultUrl = HttpConstants.AUTH_RESULT_URL + "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken() + "&is_redirect=0";
                Intent resultIntent = new Intent(baseActivity, WebActivity.class);
                resultIntent.putExtra("url", resultUrl);
                baseActivity.startIntentSlideRight(resultIntent);
                break;

        }
    }

}
