/*
 * Shows the signed-in user's profile card and entry rows, or a sign-in prompt when no user is
 * held. The user is read from the hosting MainActivity's app object once the view exists.
 * refreshUserView switches between the two layouts and then calls loadUserStats, which fetches the
 * balance, follow count and fan count. The fragment registers with EventBus in onStart and
 * unregisters in onDestroy, and an UpdateProfileEvent swaps in a new user and redraws. Clicks open
 * other activities, most of them sending guests to login first, and onSelectType opens one of two
 * auth web pages carrying the cached access token.
 */
package cc.obnovo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.FansListActivity;
import cc.obnovo.activity.FollowActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.MainActivity;
import cc.obnovo.activity.MyCollectActivity;
import cc.obnovo.activity.MyConcernedTopicActivity;
import cc.obnovo.activity.SettingActivity;
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.activity.WebActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.component.SelectAuthTypeDialog;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 我的页面
 */

public class ProfileFragment extends BaseFragment implements View.OnClickListener, SelectAuthTypeDialog.SelectAuthDialogListener {
    private CircleImageView mAvatar;
    private RelativeLayout accountRowLayout,walletLayout;
    private TextView mName;
    private TextView followCountText,fansCountText,balanceText;
    private TextView accountIdText;
    private TextView toLogonLabel;
    private RelativeLayout feedbackLayout,settingLayout;
    private ImageView userEditIcon;
    private LinearLayout maccountLayout,tipsLoginLayout;
    /**
     * Assigned in refreshUserView and used only by onSelectType, so that dialog callback relies on
     * the view having been drawn at least once.
     */
    private BaseActivity baseActivity;
    /**
     * Null means guest. It is set in initViews and replaced by UpdateProfileEvent, and every
     * redraw and most click branches read it instead of asking the app again.
     */
    User currentUser=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, and EventBus rejects a second
        // registration of the same subscriber, so the check stops repeated starts from failing.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onStop keeps profile events arriving while the
        // fragment is stopped, as long as the instance exists.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        mAvatar = (CircleImageView) view.findViewById(R.id.avatar);
        accountRowLayout= (RelativeLayout) view.findViewById(R.id.accoutRl);
        accountRowLayout.setOnClickListener(this);
        mName = (TextView) view.findViewById(R.id.name);
        followCountText = (TextView) view.findViewById(R.id.follow_count);
        fansCountText = (TextView) view.findViewById(R.id.fans_count);
        accountIdText = (TextView) view.findViewById(R.id.accountId);
        toLogonLabel= (TextView) view.findViewById(R.id.to_logon_label);
        maccountLayout= (LinearLayout) view.findViewById(R.id.maccountlayout);
        tipsLoginLayout= (LinearLayout) view.findViewById(R.id.tipsLogin);
        walletLayout= (RelativeLayout) view.findViewById(R.id.walletlayout);
        userEditIcon= (ImageView) view.findViewById(R.id.user_edit);
        view.findViewById(R.id.collectLayout).setOnClickListener(this);
        view.findViewById(R.id.followLayout).setOnClickListener(this);
        view.findViewById(R.id.fansLayout).setOnClickListener(this);
        view.findViewById(R.id.concernTopicLayout).setOnClickListener(this);
        feedbackLayout= (RelativeLayout) view.findViewById(R.id.feekbacklayout);
        settingLayout= (RelativeLayout) view.findViewById(R.id.settinglayout);
        balanceText= (TextView) view.findViewById(R.id.balance);
        settingLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        // The host is cast to MainActivity, so this fragment can only be placed in that activity.
        currentUser=((MainActivity)getActivity()).getLangLandApp().getCurrentUser();
        // The first draw happens here; onResume draws again right after, so a fresh fragment sends
        // two stats requests.
        refreshUserView();
    }

    private void refreshUserView(){
        // Guest branch: the account block and edit icon are hidden and the avatar is reset, but
        // the name and account id texts keep whatever they last showed.
        if(currentUser==null){
            maccountLayout.setVisibility(View.GONE);
            tipsLoginLayout.setVisibility(View.VISIBLE);
            userEditIcon.setVisibility(View.GONE);
            toLogonLabel.setVisibility(View.VISIBLE);
            mAvatar.setImageResource(R.mipmap.default_head);
        }else{
            maccountLayout.setVisibility(View.VISIBLE);
            tipsLoginLayout.setVisibility(View.GONE);
            userEditIcon.setVisibility(View.VISIBLE);
            toLogonLabel.setVisibility(View.GONE);
            // Glide is tied to this fragment's lifecycle, and default_head replaces the avatar
            // when loading fails.
            Glide.with(this).load(currentUser.getAvatar_small()).error(R.mipmap.default_head).into(mAvatar);
            mName.setText(currentUser.getFull_name());
            accountIdText.setText(currentUser.getService_num());
        }
        baseActivity = (BaseActivity) getActivity();
        // Called on every redraw, so each resume and each profile event fetches fresh counts when
        // a user is held.
        loadUserStats();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the held currentUser without reading the app again, so a login made
        // elsewhere reaches this screen through UpdateProfileEvent.
        refreshUserView();
    }

    private void loadUserStats(){
        // Needs both a user and cached token data; without them the balance and counts keep their
        // previous text.
        if(currentUser!=null&&LangLandApp.instance.getCacheData()!=null){
            NetworkManager.getInstance().getUserExtra().subscribe(new HttpResponseSubscriber<Map<String, String>>() {

                @Override
                public void onSuccess(Map<String, String> m) {
                    // Reads the keys balance, follow_num and fans_num. The balance is prefixed
                    // with the symbol for the user's currency, for example a symbol and "12.50"
                    // shown side by side.
                    balanceText.setText(UserUtil.getCurrencySymbol(currentUser.getCurrency())+m.get("balance"));
                    followCountText.setText(m.get("follow_num"));
                    fansCountText.setText(m.get("fans_num"));
                }

                @Override
                public void onFailure(ApiException e) {
                    // Failure handling is left entirely to the base subscriber.
                    super.onFailure(e);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The account row opens login for guests and the user's own info page otherwise.
            case R.id.accoutRl:
                if(currentUser==null){
                    ((BaseActivity)getActivity()).startActivitySlideUp(LoginActivity.class);
                }else{
                    UserInfoActivity.launch(getActivity(), currentUser.getUser_id());
                }
                break;
            case R.id.tipsLogin:
                ((BaseActivity)getActivity()).startActivitySlideUp(LoginActivity.class);
                break;
            case R.id.walletlayout:
                // The wallet check reads the app's current user rather than the field. The URL
                // becomes WALLET_URL followed by ?access_token= and the cached token.
                if(LangLandApp.instance.getCurrentUser()!=null&&LangLandApp.instance.getCacheData()!=null){
                    String walletUrl=HttpConstants.WALLET_URL+"?access_token="+LangLandApp.instance.getCacheData().getAccessToken();
                    Intent intent1 = new Intent(getActivity(), WebActivity.class);
                    intent1.putExtra("url", walletUrl);
                    ((BaseActivity)getActivity()).startIntentSlideRight(intent1);
                }else{
                    ((BaseActivity)getActivity()).startActivitySlideUp(LoginActivity.class);
                }
                break;
            case R.id.concernTopicLayout:
                // The topic page receives the cached user id as a string, built by appending an
                // empty string to it.
                if(currentUser==null){
                    ((BaseActivity)getActivity()).startActivitySlideUp(LoginActivity.class);
                }else{
                    Intent intent = new Intent(getActivity(), MyConcernedTopicActivity.class);
                    intent.putExtra("userid", LangLandApp.instance.getCacheData().getUserId() + "");
                    ((BaseActivity)getActivity()).startIntentSlideRight(intent);
                }
                break;
            case R.id.collectLayout:
                if(currentUser==null){
                    ((BaseActivity)getActivity()).startActivitySlideUp(LoginActivity.class);
                }else{
                    ((BaseActivity)getActivity()).startActivitySlideRight(MyCollectActivity.class);
                }
                break;
            // Follow and fans lists open without any login check.
            case R.id.followLayout:
                ((BaseActivity)getActivity()).startActivitySlideRight(FollowActivity.class);
                break;
            case R.id.fansLayout:
                ((BaseActivity)getActivity()).startActivitySlideRight(FansListActivity.class);
                break;
            // Feedback opens a fixed web address with no token attached.
            case R.id.feekbacklayout:
                Intent intent=new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", HttpConstants.FEEDBACK_INDEX_URL);
                ((BaseActivity)getActivity()).startIntentSlideRight(intent);
                break;
            case R.id.settinglayout:
                ((BaseActivity)getActivity()).startActivitySlideRight(SettingActivity.class);
                break;
        }
    }

    /**
     * Index 0 opens the personal auth page and index 1 the organisation page; any other index does
     * nothing. Both URLs append the cached access token and is_redirect=0, so cache data must
     * exist.
     */
    @Override
    public void onSelectType(int index) {
        switch (index) {
            case 0://个人
                String url = HttpConstants.AUTH_EXPERT_URL + "?access_token=" + baseActivity.getLangLandApp().getCacheData().getAccessToken()+"&is_redirect=0";
                Intent intent = new Intent(baseActivity, WebActivity.class);
                intent.putExtra("url", url);
                baseActivity.startIntentSlideRight(intent);
                break;
            case 1://教育机构
                String url2 = HttpConstants.AUTH_ORGANIZATION_URL + "?access_token=" +baseActivity.getLangLandApp().getCacheData().getAccessToken()+"&is_redirect=0";
                Intent intent2 = new Intent(baseActivity, WebActivity.class);
                intent2.putExtra("url", url2);
                baseActivity.startIntentSlideRight(intent2);
                break;
        }
    }

    /**
     * EventBus delivers methods with this name on the main thread, so views can be touched
     * directly. A null user switches the screen to the guest layout.
     */
    public void onEventMainThread(UpdateProfileEvent updateProfileEvent){
        currentUser=updateProfileEvent.user;
        refreshUserView();
    }

    /**
     * Carries the new user to onEventMainThread; the field is package-private so the handler can
     * read it.
     */
    public static class UpdateProfileEvent {
        User user;

        public UpdateProfileEvent(User user) {
            this.user = user;
        }
    }
}
