/*
 * Shows an opened present: the sender in the PresentTopFragment header, and the recipient's name,
 * avatar, gender icon, amount and time in this layout. The PresentModule comes from the
 * "PresentModule" parcelable extra. When that extra is missing, it comes from a checkOpenPresent
 * request for present_id, whose result is passed to loadPresent. initView2 finds the text views
 * and then calls loadPresent with whatever presentModule holds at that moment. If the module has
 * not arrived yet, the first call on it throws, the catch only prints the trace, and the network
 * callback fills the views later.
 */
package cc.obnovo.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.OpenPresentDialog;
import cc.obnovo.component.ProfitShareTipDialog;
import cc.obnovo.datacenter.model.PresentModule;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.fragment.PresentTopFragment;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.PresentMessageElementProvider;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.ProfileManager;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.StringUtil;

import com.bumptech.glide.Glide;

import rx.Subscription;

public class PresentListActivity extends BaseActivity {
    private TextView nameView;
    private TextView timeView;
    private TextView valueView;
    private String presentId;
    private PresentModule presentModule;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_list);
    }

    @Override
    public void initData() {
        // The profit-share tip is considered only when the screen is opened with the "open
        // present" action and carries the "present percent tip verion" extra.
        if ("open present".equals(getIntent().getAction()) && getIntent().hasExtra("present percent tip verion")) {
            long tipVersion = getIntent().getLongExtra("present percent tip verion", 0);
            String homeVersion = SharedPreferencesUtil.getString(this, ProfitShareTipDialog.REWARDTIP_VERSION, "0");
            // The tip shows while the SHOW_TIP_ACTION flag still has its default of true, or when
            // the intent's version is higher than the stored REWARDTIP_VERSION read as an integer;
            // for example, stored "3" and extra 4 show it again even after the flag was cleared.
            if (SharedPreferencesUtil.getBoolean(this, PresentMessageElementProvider.SHOW_TIP_ACTION, true) || tipVersion
                    > Integer.valueOf(homeVersion)) {
                // The flag is cleared before the dialog opens, so later opens show the tip only
                // when a higher version arrives.
                SharedPreferencesUtil.putBoolean(this, PresentMessageElementProvider.SHOW_TIP_ACTION, false);
                new ProfitShareTipDialog().show(getSupportFragmentManager(), OpenPresentDialog.TAG);
            }
        }

        presentId = getIntent().getStringExtra("present_id");
        if (getIntent().hasExtra("PresentModule")) {
            presentModule = getIntent().getParcelableExtra("PresentModule");
        }else {
            Subscription s = NetworkManager.getInstance().checkOpenPresent(presentId, showLoadingAction, dismissLoadingAction)
                    .subscribe(new HttpResponseSubscriber<PresentModule>() {

                        @Override
                        public void onSuccess(PresentModule p) {
                            loadPresent(p);
                        }
                    });
            // The request is added to subscriptions so it is tracked with the activity's other
            // requests.
            subscriptions.add(s);
        }
    }

    private void loadPresent(PresentModule p) {
        try {

            // The sender id is turned into a String so it can be compared with the current user's
            // id string and used as a profile cache key.
            String from_id = ""+p.getUser_id();

            int to_id = p.getReward_user_id();

            String nickContent = p.getContent();
            // The literal text "null" is treated like empty content and replaced by the default
            // string.
            if(StringUtil.isEmpty(nickContent) || nickContent.equals("null")){
                nickContent = getResources().getString(R.string.good_to_hurry_up);
            }
            final String presentContent = nickContent;
            double rmbMoney = p.getAmount_initative();
            double myMoney = p.getAmount_passive();

            // The current user as sender sees amount_initative, and anyone else sees
            // amount_passive; with 10.0 and 8.0, the sender sees 10.0 and the recipient sees 8.0.
            boolean fromMe = from_id.equals(LangLandApp.instance.getCurrentUser()
                    .getUser_id());
            if (fromMe) {
                myMoney = rmbMoney;
            }
             String money = "$" + myMoney;

            // The symbol follows the viewing user's currency, not the present's: "CNY" gives "￥",
            // and every other currency gives "$"; for example, 8.0 becomes "￥8.0".
            if (LangLandApp.instance.getCurrentUser().getCurrency().equals("CNY")) {
                money = "￥"+myMoney;
            }
            final String moneyWithCurrency = money;
            final String updateTime = p.getUpdated_at();
            User cachefrom = ProfileManager.getInstance().getCachedUser("" + from_id);
            // When the sender is the current user and is not in the cache, the current user is
            // used, so the header fills right away without a network call.
            if (cachefrom == null && fromMe) {
                cachefrom = LangLandApp.instance.getCurrentUser();
            }
            final PresentTopFragment presentFragment = (PresentTopFragment)
                    getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_header);
            // The else branch runs when no sender user is available; it then loads the user with
            // from_id and fills the header in the callback.
            if (cachefrom != null) {
                presentFragment.showPresentInfo(cachefrom, presentContent);
            }
            else {
                ProfileManager.getInstance()
                        .loadUserOrFetch("" + from_id,
                                new DataCallBack<User>() {
                                    @Override
                                    public void onSuccess(User user) {
                                        presentFragment.showPresentInfo(user,
                                                presentContent);
                                    }

                                    @Override
                                    public void onError(String error_msg) {
                                        dismissLoading();
                                    }
                                });
            }

            User cacheTo = ProfileManager.getInstance().getCachedUser("" + to_id);

            // When the recipient is not cached, it is fetched and bound in the callback; on error,
            // only the progress dialog is dismissed.
            if (cacheTo == null) {
                // 去拉新信息去
                ProfileManager.getInstance()
                        .loadUserOrFetch(
                                "" + to_id,
                                new DataCallBack<User>() {
                                    @Override
                                    public void onSuccess(User user) {
                                        bindPresent(user, moneyWithCurrency, updateTime);
                                    }

                                    @Override
                                    public void onError(String error_msg) {
                                       dismissLoading();
                                    }
                                });
            }
            // This runs on every path; with a null cacheTo, bindPresent does nothing, so an
            // uncached recipient appears only after the fetch completes.
            bindPresent(cacheTo, moneyWithCurrency, updateTime);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindPresent(User cacheTo, String moneyWithCurrency, String updateTime) {
        // A null user leaves every view unchanged.
        if (cacheTo != null) {
            nameView.setText(cacheTo.getFull_name());
            valueView.setText(moneyWithCurrency);
            if (updateTime != null) {
                timeView.setText(updateTime);
            }

            ImageView head_pic = (ImageView)findViewById(R.id.item_user_head_pic);
            Glide.with(getApplicationContext()).load(cacheTo.getAvatar_original()).error(R.mipmap.default_head)
                    .into(head_pic);
            Drawable drawable = null;
            // Gender 1 shows the male icon and -1 the female icon; any other value adds no icon.
            if (cacheTo.getGender() == 1) {
                drawable = getResources().getDrawable(R.drawable.male);
            } else if (cacheTo.getGender() == -1) {
                drawable = getResources().getDrawable(R.drawable.female);
            }
            if (drawable != null) {
                // setCompoundDrawables draws nothing unless bounds are set, so the bounds are set
                // here to the drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                nameView.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    @Override
    public void initView2() {
        // The views must be assigned before loadPresent, because bindPresent writes into them.
        nameView = (TextView) findViewById(R.id.tv_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        valueView = (TextView) findViewById(R.id.tv_value);
        loadPresent(presentModule);
    }

    @Override
    public void onClick(View v) {

    }

}
