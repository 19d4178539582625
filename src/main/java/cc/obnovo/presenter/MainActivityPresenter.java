/*
 * Runs the main screen's bottom tabs and some start-up data. The code in currentTab (1 home, 2
 * attention, 4 conversations, 5 profile) decides which fragment fills the content frame. Each
 * switch first dims the old tab's icon, then sets the new code, swaps the fragment and highlights
 * the new tab. Attention, conversations and releasing need cache data and open the login screen
 * without it. The class is also the HTTP callback for loadHomeData, whose response refreshes
 * stored advertisements and topic channels and then posts an event on the bus. pendingRefresh
 * carries a reset request into the next home or attention switch.
 */
package cc.obnovo.presenter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cc.obnovo.R;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.Advertisement;
import cc.obnovo.datacenter.model.TopicChannel;
import cc.obnovo.fragment.AttentionFragment;
import cc.obnovo.fragment.ConversationListFragment;
import cc.obnovo.fragment.NewHome;
import cc.obnovo.fragment.ProfileFragment;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.GPSUtil;
import cc.obnovo.utils.GsonManager;
import cc.obnovo.utils.ReleaseUtil;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class MainActivityPresenter extends HttpCallBack {
    private MainActivity mainActivity;
    /**
     * -1 matches no tab code, so the first tab switch is never skipped as a repeat.
     */
    private int currentTab = -1;
    /**
     * Fragments are created lazily and reused, so each tab keeps its instance across switches.
     */
    private NewHome homeFragment;
    private AttentionFragment attentionFragment;
    private Fragment conversationListFragment;
    private ProfileFragment profileFragment;
    /**
     * Set through setPendingRefresh, and cleared by whichever of showHome or showAttention first
     * hands it to its fragment.
     */
    private boolean pendingRefresh = false;

    public MainActivityPresenter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void showHome() {
        // Runs even while on the home tab when a refresh is pending, so the flag reaches the
        // fragment and the fragment is shown again.
        if(currentTab != 1 || pendingRefresh) {
            // Must run before currentTab changes, because resetTabIcons dims the icon of the tab
            // being left.
            resetTabIcons();
            currentTab = 1;
            if(homeFragment == null) {
                homeFragment = new NewHome();
            }
            if(pendingRefresh) {
                homeFragment.setResetOnResume(pendingRefresh);
                pendingRefresh = false;
            }
            showFragment(homeFragment);
            highlightTab();
        }
    }

    public void showAttention() {
        if(checkLogin()) {
            if(attentionFragment == null) {
                attentionFragment = new AttentionFragment();
            }
            // The flag is handed over even when attention is already showing, though the fragment
            // is only replaced when switching to it.
            if(pendingRefresh) {
                attentionFragment.setPendingRefresh(pendingRefresh);
                pendingRefresh = false;
            }
            if(currentTab != 2) {
                resetTabIcons();
                currentTab = 2;
                showFragment(attentionFragment);
                highlightTab();
            }
        } else {
            // The login screen opens here, as in openRelease and showConversations.
            mainActivity.startActivitySlideUp(LoginActivity.class);
        }
    }

    public void openRelease() {
        if(checkLogin()) {
            GPSUtil.refreshLocation(mainActivity);
            ReleaseUtil.releaseWithSchoolCheck(mainActivity, null);
        } else {
            mainActivity.startActivitySlideUp(LoginActivity.class);
        }
    }

    public void showConversations() {
        if(checkLogin()) {
            if(currentTab != 4) {
                resetTabIcons();
                currentTab = 4;
                if(conversationListFragment == null)
                    conversationListFragment = ConversationListFragment.newInstance();
                showFragment(conversationListFragment);
                highlightTab();
            }
        } else {
            mainActivity.startActivitySlideUp(LoginActivity.class);
        }
    }

    /**
     * Opens a one-to-one chat. The extras give the conversation type C2C and the peer identifier.
     */
    public void openConversation(String identifier) {
        Intent intent = new Intent(mainActivity, ConversationActivity.class);
        intent.putExtra("conversation_type", "C2C");
        intent.putExtra("peer", identifier);
        mainActivity.startActivity(intent);
    }

    /**
     * Signed in means the app has cache data. The callers open the login screen otherwise.
     */
    private boolean checkLogin() {
        return mainActivity.getLangLandApp().getCacheData() != null;
    }

    public void showProfile() {
        if(currentTab != 5) {
            resetTabIcons();
            currentTab = 5;
            if(profileFragment == null) {
                profileFragment = new ProfileFragment();
            }
            showFragment(profileFragment);
            highlightTab();
        }


    }

    /**
     * The answer comes back to this object's own onSuccess and onFailure.
     */
    public void loadHomeData() {
        String url = HttpConstants.INIT_FOREGROUND_URL;
        NetworkManager.getInstance().compatAsyncHttpGetText(url, this);
    }

    /**
     * Reads the current code, so it must be called before currentTab is reassigned. -1 matches no
     * case and changes nothing.
     */
    private void resetTabIcons() {
        switch (currentTab) {
            case 1:
                mainActivity.getHomeMenu().setImageResource(R.mipmap.home_1);
                mainActivity.getHomeLabel().setTextColor(mainActivity.getResources().getColor(R.color.text_gray2));
                break;
            case 2:
                mainActivity.getAttentionIcon().setImageResource(R.mipmap.my_followed_icon0);
                break;
            case 3:
                mainActivity.getReleaseMenu().setImageResource(R.mipmap.release);
                break;
            case 4:
                mainActivity.getNewsIcon().setImageResource(R.mipmap.news_1);
                mainActivity.getMessageLabel().setTextColor(mainActivity.getResources().getColor(R.color.text_gray2));
                break;
            case 5:
                mainActivity.getProfileMenu().setImageResource(R.mipmap.profile_1);
                mainActivity.getProfileLabel().setTextColor(mainActivity.getResources().getColor(R.color.text_gray2));
                break;
        }
    }

    /**
     * Only the attention and profile tabs set a toolbar title. On other tabs the title is left as
     * it was.
     */
    private void updateTitle() {
        switch (currentTab) {
            case 2:
                mainActivity.setToolbarTitle(mainActivity.getString(R.string.my_attention));
                break;
            case 5:
                mainActivity.setToolbarTitle(mainActivity.getString(R.string.title_activity_user_info_main));
                break;
        }
    }

    /**
     * Also updates the title, so it must run after currentTab holds the new tab.
     */
    private void highlightTab() {
        switch (currentTab) {
            case 1:
                mainActivity.getHomeMenu().setImageResource(R.mipmap.home);
                mainActivity.getHomeLabel().setTextColor(mainActivity.getResources().getColor(R.color.text_bluec9));
                break;
            case 2:
                mainActivity.getAttentionIcon().setImageResource(R.mipmap.my_followed_icon1);
                break;
            case 3:
                mainActivity.getReleaseMenu().setImageResource(R.mipmap.release);
                break;
            case 4:
                mainActivity.getNewsIcon().setImageResource(R.mipmap.news);
                mainActivity.getMessageLabel().setTextColor(mainActivity.getResources().getColor(R.color.text_bluec9));
                break;
            case 5:
                mainActivity.getProfileMenu().setImageResource(R.mipmap.profile);
                mainActivity.getProfileLabel().setTextColor(mainActivity.getResources().getColor(R.color.text_bluec9));
                break;
        }
        updateTitle();
    }

    /**
     * Each switch replaces the content frame and goes on the back stack under the fragment's class
     * name. commitAllowingStateLoss lets the commit go through even after the activity's state has
     * been saved.
     */
    private void showFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.replace(R.id.content_frame, fragment, fragment.getClass().getName()).commitAllowingStateLoss();

        } catch(Exception e ) {

        }
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject json = new JSONObject(data);
            Gson gson = GsonManager.getInstance().createGson();

            // optJSONArray gives null for a missing or non-array key. A missing or empty
            // advertisement list clears the stored ones; a non-empty list is inserted.
            JSONArray advertisementsJson = json.optJSONArray("advertisement");
            List<Advertisement> advertisements = new ArrayList<>();
            if (advertisementsJson != null && advertisementsJson.length() > 0) {
                for (int i = 0; i < advertisementsJson.length(); i++) {
                    Advertisement advertisement = gson.fromJson(advertisementsJson.getJSONObject(i).toString(), Advertisement.class);
                    advertisements.add(advertisement);
                }
                DataHelper.getInstance().insertAdvertisements(advertisements);
            } else {
                DataHelper.getInstance().clearAdvertisements();
            }

            JSONArray topicChannelsJson = json.optJSONArray("topic_channel_recommend");
            List<TopicChannel> topicChannels = new ArrayList<>();
            // Channels change only when the list is non-empty: the static list is replaced in
            // place, then stored. A missing or empty list leaves both as they were.
            if (topicChannelsJson != null && topicChannelsJson.length() > 0) {
                for (int i = 0; i < topicChannelsJson.length(); i++) {
                    TopicChannel channel = gson.fromJson(topicChannelsJson.getJSONObject(i).toString(), TopicChannel.class);
                    topicChannels.add(channel);
                }
                LangLandApp.topicChannels.clear();
                LangLandApp.topicChannels.addAll(topicChannels);
                DataHelper.getInstance().insertTopicChannels(topicChannels);
            }
            // Posted whenever parsing gets this far, even if channels did not change. A parse
            // error skips the post and is only logged.
            EventBus.getDefault().post(new NewHome.TopicChannelEvent());
        } catch (Exception e) {
            Timber.e(e, "MainActivityPresenter");
        }
    }

    @Override
    public void onFailure(int statusCode, String errorMessage) {

    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * Acts only when the attention tab is showing and scrolled to the top. The pending flag makes
     * showHome switch to home and tell it to reset.
     */
    public void refreshHomeIfNeeded() {
        if(attentionFragment.isAtTop() && currentTab == 2) {
            setPendingRefresh(true);
            showHome();
        }
    }

    public void onUploadStateChanged(UploadModel model) {
        // State 5 restarts MainActivity with CLEAR_TOP and the action upload_start_action. Every
        // other state does nothing.
        if(model.getUploadState() == 5) {
            Intent intent = new Intent(mainActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("upload_start_action");
            mainActivity.startActivity(intent);
        } else if(model.getUploadState() == 3) {
        }
    }

    /**
     * showConversations opens the login screen when signed out, so the chat opens only when the
     * same login check passes.
     */
    public void openConversationWith(String identifier) {
        showConversations();
        if(checkLogin()) {
            openConversation(identifier);
        }
    }
}
