/*
 * Builds the settings screen. It shows the chosen interface language, sends taps on each row to a
 * screen or dialog, and hides the logout row when nobody is signed in. The language label is read
 * in initData and then resolved in initView2, so those two must run in that order; changing the
 * language is left to SettingPresenter. Entering account security first asks the server whether a
 * password exists, then either opens password verification for a result (request 101, handled in
 * onActivityResult) or opens the password setup screen. Logout is refused while the upload manager
 * reports a pending state.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.SettingPresenter;
import cc.obnovo.upload.LLUploadManager;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.FileReadUtil;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.StringUtil;

import com.google.gson.JsonElement;

import rx.Subscription;

import timber.log.Timber;

public class SettingActivity extends BaseActivity {
    /**
     * Language id read from preferences in initData; initView2 replaces it with a fixed fallback id
     * when it is empty.
     */
    private String lang;
    private TextView langText;

    private SettingPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        presenter = new SettingPresenter(this);
    }

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    protected boolean isFullscreen() {
        return false;
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void initViewState() {

    }

    @Override
    public void initData() {
        // The empty default means no choice has been saved, which initView2 turns into a
        // device-based fallback.
        lang = SharedPreferencesUtil.getString(getApplicationContext(), "sys_lang_v2", "");
    }

    @Override
    public void initView2() {
        langText = (TextView) findViewById(R.id.lang_text);
        // With no stored id, isChinese picks the fallback: "15" on a Chinese device, "22"
        // otherwise. The stored preference is not updated here.
        if (StringUtil.isEmpty(lang)) {
            if (!isChinese()) {
                lang = "22";
            }else{
                lang = "15";
            }
        }

        // If the id matches no known language, the label keeps whatever text the layout gave it.
        LanguageInfo languageInfo = FileReadUtil.findLanguageById(this, lang);
        if (languageInfo != null) {
            langText.setText(languageInfo.getFull_name());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not just once, so the row appears after returning from login
        // and disappears after signing out elsewhere.
        if (app.getCurrentUser() == null) {
            findViewById(R.id.logout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.logout).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 101 comes from the password check started in the account security branch.
            // Only a successful check moves on to AccountSecurityActivity; a cancel leaves the
            // user here.
            case 101:
                if (RESULT_OK == resultCode) {
                    startActivitySlideRight(AccountSecurityActivity.class);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Any exception thrown while handling a tap is logged and swallowed, so a failing branch
        // leaves this screen open instead of ending the activity.
        try {
            switch (view.getId()) {
                case R.id.language:
                    presenter.showLangDialog();
                    break;
                case R.id.account_security:
                    if (getLangLandApp().getCurrentUser() == null) {
                        startActivitySlideUp(LoginActivity.class);
                        break;
                    }
                    MobclickAgentEvent.onEvent(this, "enter_safety");
                    // The subscription is added to the base class's subscriptions. A status of 1
                    // asks the user to verify the current password first; any other value goes
                    // straight to SettingPassword.
                    Subscription MsetPwdSubscription = NetworkManager.getInstance().isSetPassword(showLoadingAction, dismissLoadingAction)
                            .subscribe(new HttpResponseSubscriber<JsonElement>() {
                                @Override
                                public void onSuccess(JsonElement data) {
                                    if (1 == data.getAsJsonObject().get("status").getAsInt()) {
                                        Intent intent = new Intent(SettingActivity.this, PasswordCheckActivity.class);
                                        intent.putExtra("reset_type", "account_security");
                                        startActivityForResult(intent, 101);
                                    } else {
                                        startActivitySlideRight(SettingPassword.class);
                                    }
                                }
                            });
                    subscriptions.add(MsetPwdSubscription);


                    break;

                case R.id.new_message_notice:
                    startActivitySlideRight(NewMessageRemindActivity.class);
                    break;
                case R.id.blacklist:
                    startActivitySlideRight(BlackListActivity.class);
                    break;
                case R.id.pinjia:
                    // Opens this app's own store listing through the market: scheme. If no
                    // installed app handles that scheme, startActivity throws
                    // ActivityNotFoundException, which the catch below logs.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case R.id.version:
                    startActivitySlideRight(VersionActivity.class);
                    break;
                case R.id.logout:
                    // Upload states 1 and 5 block logout with a notice; every other state asks for
                    // confirmation first.
                    int uploadState = LLUploadManager.getInstance().getUploadState();
                    if (uploadState == 1 || uploadState == 5) {
                        //有待发表的修改通知
                        showMessageDialog(getString(R.string.tip), getString(R.string.send_logout_tip), null);
                    } else {
                        showConfirmDialog(getString(R.string.tip), getString(R.string.confirm_exit_login), new MessageDialog.MessageDialogListener() {
                            @Override
                            public void confirm() {
                                // Launches the login screen, then finishAffinity closes this
                                // activity and the others of its affinity beneath it, so back
                                // cannot return to signed-in screens.
                                AccountManager.getInstance().logout();
                                startActivitySlideRight(LoginActivity.class);
                                finishAffinity();
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            Timber.e(e, "SettingActivity");
        }
    }
}
