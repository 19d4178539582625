/*
 * Base activity that applies the saved or system-derived UI language, optionally sends users
 * without cached session data to the login screen, and gives subclasses shared helpers for
 * navigation transitions, dialogs, a loading spinner and permission results. startInitialization
 * runs initData and initView2 on the calling thread, then prepareInBackground on a new thread, and
 * finally onInitialized back on the thread that created the handler. All Rx subscriptions placed
 * in the shared CompositeSubscription are released in onDestroy. Subclasses change behaviour by
 * overriding the boolean hooks (requiresLogin, shouldFinishOnRecreate) and the empty callbacks.
 */
package cc.obnovo.activity.base;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.SoftInputUtil;
import cc.obnovo.utils.StringUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Locale;

import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * 所有Activity的基类
 */

public abstract class SuperBaseActivity extends AppCompatActivity {

    /**
     * Set true in onCreate only when requiresLogin is true and both cached data and the current
     * user are present; stays false otherwise.
     */
    protected boolean dataReady = false;
    protected boolean enabled = true;
    /**
     * Assigned in onCreate, so it is null if read before super.onCreate has run.
     */
    protected LangLandApp app;
    /**
     * Created in onCreate and unsubscribed in onDestroy; subclasses add their Rx subscriptions
     * here so they end with the activity.
     */
    public CompositeSubscription subscriptions;

    /**
     * Built during field initialization, so its messages are handled on the thread that constructs
     * the activity.
     */
    protected ActivityHandler handler = new ActivityHandler(this);
    private InitCallback initCallback;
    /**
     * Holds at most one loading dialog; showLoading dismisses the previous one before replacing
     * it.
     */
    private Dialog loadingDialog = null;
    /**
     * Set as a side effect of createLoadingDialog and points at the tip text of the most recently
     * built dialog.
     */
    private TextView loadingTipView;


    /**
     * 从SharedPreference中获取语言设置， 未设置的情况下，根据系统
     * 语言进行设置， 都没有的情况下，默认英文
     *
     * @return
     */
    protected String getLanguageCode() {
        // A stored value takes precedence over the device locale; the empty default sends control
        // to the locale checks.
        String uiLanguage = SharedPreferencesUtil.getString(getApplicationContext(), "sys_lang_v2", "");
        String languageCode = "";
        if (TextUtils.isEmpty(uiLanguage)) {
            if (isChinese()) {
                languageCode = "zh";
            } else if (isJapanese()) {
                languageCode = "ja";
            } else if (isKorean()) {
                languageCode = "ko";
            } else {
                languageCode = "en";
            }
        } else {
            //根据语言代码设置
            languageCode = LangLandApp.channelLanguageMap.get(uiLanguage);
        }
        return languageCode;
    }

    /***
     * 获取当前设置是否为中文
     *
     * @return
     */
    protected boolean isChinese() {
        // Compares against the language of the resources configuration, which setLanguage may
        // already have changed, not a fresh system locale.
        return "zh".endsWith(this.getResources().getConfiguration().locale.getLanguage());
    }

    /***
     * 获取当前设置是否为日文
     *
     * @return
     */
    protected boolean isJapanese() {
        return "ja".endsWith(this.getResources().getConfiguration().locale.getLanguage());
    }

    /***
     * 获取当前设置是否为韩文
     *
     * @return
     */
    protected boolean isKorean() {
        return "ko".endsWith(this.getResources().getConfiguration().locale.getLanguage());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Language setup and the login check below depend on the application object and
        // subscriptions assigned first.
        super.onCreate(savedInstanceState);
        app = (LangLandApp) getApplication();
        subscriptions = new CompositeSubscription();
        if (keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (isFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //init Language
        //根据用户的选择设置语言
        String uiLanguage = SharedPreferencesUtil.getString(getApplicationContext(), "sys_lang_v2", "");
        // Without a stored choice, the current locale is turned into one of the codes setLanguage
        // understands, for example a Japanese device gives "45", which sets Locale.JAPAN.
        if (TextUtils.isEmpty(uiLanguage)) {
            //根据系统语言进行设置，默认英文
            if (isChinese()) {
                //使用中文
                setLanguage("15");
            } else if (isJapanese()) {
                //使用日语
                setLanguage("45");
            } else if (isKorean()) {
                //使用韩语
                setLanguage("50");
            } else {
                //使用英文
                setLanguage("22");
            }
        } else {
            //根据语言代码设置
            setLanguage(uiLanguage);
        }

        // requiresLogin defaults to false, so only subclasses that override it make this check.
        if (requiresLogin()) {
            if (app.getCacheData() != null && app.getCurrentUser() != null) {
                dataReady = true;
            } else {
                if (app.getCacheData() != null && app.getCurrentUser() != null) {
                    dataReady = true;
                } else {
                    dataReady = false;
                    // Without cached data and a current user the login screen opens and this
                    // activity finishes, leaving dataReady false.
                    startActivitySlideUp(LoginActivity.class);
                    finish();
                }
            }
        }

        // With the default shouldFinishOnRecreate, an activity rebuilt from saved state closes
        // itself instead of restoring.
        if (null != savedInstanceState && shouldFinishOnRecreate()) {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so analytics sees each foreground period.
        MobclickAgent.onResume(this);
        //关闭软键盘
        SoftInputUtil.hideSoftInput(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 右滑返回: a swipe starting at the left edge and ending past a third of the width
        if (allowsSwipeBack()) {
            int width = getResources().getDisplayMetrics().widthPixels;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                swipeStartX = ev.getX() < width / 10 ? ev.getX() : -1;
                swipeStartY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0
                    && ev.getX() - swipeStartX > width / 3
                    && Math.abs(ev.getY() - swipeStartY) < ev.getX() - swipeStartX) {
                swipeStartX = -1;
                return navigateUp();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private float swipeStartX = -1;
    private float swipeStartY;

    /**
     * 是否允许从左边缘右滑返回
     */
    protected boolean allowsSwipeBack() {
        return false;
    }

    /**
     * 是否保持屏幕常亮, read once in onCreate
     */
    protected boolean keepScreenOn() {
        return false;
    }

    /**
     * 是否全屏(隐藏状态栏), read once in onCreate
     */
    protected boolean isFullscreen() {
        return false;
    }

    /**
     * Called first by startInitialization, on the calling thread.
     */
    public abstract void initData();

    /**
     * Called right after initData, before any background work starts.
     */
    public abstract void initView2();

    /**
     * Called after initView2, for subclasses that wire their listeners separately.
     */
    public void initListener() {
    }

    /**
     * Called after initListener, to put the views in their first state.
     */
    protected void initViewState() {
    }

    protected boolean requiresLogin() {
        return false;
    }

    /**
     * 设置APP语言支持
     * 设置：中文，英文，韩文， 日文
     *
     * @param language
     */
    protected void setLanguage(String language) {
        try {
            Resources resources = this.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            switch (language) {
                case "15":
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    break;

                case "45":
                    config.locale = Locale.JAPAN;
                    break;
                case "50":
                    config.locale = Locale.KOREA;
                    break;
                default:
                    config.locale = Locale.ENGLISH;
                    break;
            }
            // The locale must be applied before the header is computed, because getLanguageCode
            // may fall back to the locale checks; a Japanese device with nothing stored gets
            // locale JAPAN here and then the header "ja".
            resources.updateConfiguration(config, displayMetrics);
            //修改发送时的语言标识
            NetworkManager.getInstance().setLanguageCodeHeader(getLanguageCode());
        } catch (Exception e) {
            // Any failure is only logged, leaving the configuration possibly unchanged.
            Timber.e(e, "");
        }
    }

    /**
     * Runs on a background thread from startInitialization; overrides must not touch views.
     */
    public void prepareInBackground() {
    }

    /**
     * The try only covers initData, initView2 and starting the thread; exceptions thrown inside
     * the new thread are not caught here.
     */
    protected void startInitialization() {
        try {
            initData();
            initView2();
            initListener();
            initViewState();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    prepareInBackground();
                    // The callback is stored before the message is sent, so handleMessage always
                    // finds it set when it runs onInitialized.
                    initCallback = new InitCallback() {
                        @Override
                        public void onSuccess() {
                            onInitialized();
                        }
                    };
                    // Posts to the activity handler so onInitialized runs on the handler's thread
                    // after prepareInBackground returns.
                    handler.sendEmptyMessage(225808);
                }
            }).start();
        } catch (Exception e) {
            Timber.e(e, "initialize error");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result decides: an empty result array counts as denied, and with two
        // permissions where the first is granted, onPermissionGranted fires regardless of the
        // second.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }

    protected void onPermissionDenied(int requestCode) {

    }

    protected void onPermissionGranted(int requestCode) {

    }

    /**
     * Called through ActivityHandler after prepareInBackground finishes.
     */
    protected void onInitialized() {

    }

    /**
     * Always returns true so the back key or home item that triggered it counts as handled.
     */
    protected boolean navigateUp() {
        // Hides the keyboard before leaving so it does not stay open over the next screen.
        SoftInputUtil.hideSoftInput(this);
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // No parent declared: simply closes this activity.
        if (upIntent == null) {
            finish();
            animateSlideLeft();
        } else if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.from(this)
                    .addNextIntent(upIntent)
                    .startActivities();
            animateSlideLeft();
        } else {
            // Otherwise returns to the existing parent within the current task.
            NavUtils.navigateUpTo(this, upIntent);
            animateSlideLeft();
        }
        return true;
    }

    /**
     * overridePendingTransition applies to the transition just started, so these helpers are
     * called directly after startActivity or finish.
     */
    protected void animateSlideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void animateSlideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    protected void animateSlideUp() {
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public void startActivitySlideUp(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // setFlags replaces all flags, so any existing instance of the target above in the stack
        // is cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        animateSlideUp();
    }

    public void startActivitySlideLeft(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        animateSlideLeft();
    }

    public void startActivitySlideRight(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        animateSlideRight();
    }

    public void startIntentSlideRight(Intent intent) {
        // setFlags overwrites any flags the caller already put on this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        animateSlideRight();
    }

    public void startActivityWithExtra(Class<?> cls, String name, String value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(name, value);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        animateSlideRight();
    }

    protected void startActivityWithRequestCode(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
        animateSlideRight();
    }

    protected void startActivityWithRequestCodeAndExtra(Class<?> cls, int requestCode, String name, Serializable value) {
        Intent intent = new Intent(this, cls);
        intent.putExtra(name, value);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
        animateSlideRight();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home or up button follows the same navigation as the back key.
            case android.R.id.home:
                return navigateUp();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through navigateUp instead of the default finish, so the slide animation and
        // parent handling apply.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return navigateUp();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed and does nothing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示一个确认框
     *
     * @param title
     * @param msg
     * @param listener
     */
    public void showMessageDialog(String title, String msg, MessageDialog.MessageDialogListener listener) {
        try {
            // The dialog is only shown when this class is the top activity of some running task;
            // otherwise the call does nothing.
            if (isTopActivity(this, this.getClass().getName())) {
                MessageDialog dialog = new MessageDialog();
                dialog.setTitle(title);
                dialog.setContent(msg);
                if (listener != null) {
                    dialog.setMessageDialogListener(listener);
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "MessageDialog");
                // Allowing state loss avoids an exception when the transaction runs after the
                // state has been saved.
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Timber.e(e, "");
        }
    }

    /**
     * 显示一个两个按钮的确认框
     *
     * @param title
     * @param msg
     * @param listener
     */
    public void showConfirmDialog(String title, String msg, MessageDialog.MessageDialogListener listener) {
        try {
            if (isTopActivity(this, this.getClass().getName())) {
                MessageDialog dialog = new MessageDialog();
                // Type 1 is what separates this from showMessageDialog, which leaves the type
                // unset; per the Javadoc it gives two buttons.
                dialog.setType(1);
                dialog.setTitle(title);
                dialog.setContent(msg);
                if (listener != null) {
                    dialog.setMessageDialogListener(listener);
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "MessageDialog");
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Timber.e(e, "");
        }
    }

    /**
     * 显示一个两个按钮的确认框, 并自定以按钮的文字
     *
     * @param title
     * @param msg
     * @param btnCancelText
     * @param btnConfirmText
     * @param listener
     */
    public void showMessageDialogWithButtons(String title, String msg, String btnCancelText, String btnConfirmText, MessageDialog.MessageDialogListener listener) {
        try {
            if (isTopActivity(this, this.getClass().getName())) {
                MessageDialog dialog = new MessageDialog();
                dialog.setType(1);
                dialog.setTitle(title);
                dialog.setContent(msg);
                // Custom captions replace the default cancel and confirm texts.
                dialog.setTextCancel(btnCancelText);
                dialog.setTextConfirm(btnConfirmText);
                if (listener != null) {
                    dialog.setMessageDialogListener(listener);
                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "MessageDialog");
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Timber.e(e, "");
        }
    }

    /**
     * 判断当前Activity是否是最顶层的
     *
     * @param currentActivityClassName
     * @return
     */
    public boolean isTopActivity(Context context, String currentActivityClassName) {
        // The context argument is used only to get the activity manager.
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Scans up to 100 running tasks and matches by class name, so any instance of the same
        // class on top of any task returns true.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : list) {
            if (runningTaskInfo.topActivity.getClassName().equals(currentActivityClassName)) {
                return true;
            }
        }
        return false;
    }

    public void showLoading(String loadingText) {
        // Nothing is shown unless this activity class is on top, which keeps the dialog off hidden
        // screens.
        if (isTopActivity(this, this.getClass().getName())) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = createLoadingDialog(this, loadingText);
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        try {
            // A failure while dismissing is swallowed and the field may stay set.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            //忽略
        }
    }

    public Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        // Stored in the field, overwriting the tip view from any earlier dialog.
        loadingTipView = (TextView) v.findViewById(R.id.tipTextView);

        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // No message hides the tip line entirely, leaving only the animated image.
        if (StringUtil.isEmpty(msg)) {
            loadingTipView.setVisibility(View.GONE);
        } else {
            loadingTipView.setText(msg);
        }
        // The local variable shadows the field; showLoading is what stores the result.
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        // Not cancelable, so the user cannot close it; dismissLoading must close it.
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        // The dialog shows the inner dialog_view layout filling the dialog.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }

    public LangLandApp getLangLandApp() {
        return app;
    }

    protected boolean shouldFinishOnRecreate() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends every subscription added to the composite; RxJava also unsubscribes anything added
        // after this point.
        subscriptions.unsubscribe();
    }

    /**
     * Static, holding the activity only through a soft reference, so pending messages do not keep
     * the activity strongly reachable.
     */
    private static class ActivityHandler extends Handler {
        private final SoftReference<SuperBaseActivity> activityRef;

        ActivityHandler(SuperBaseActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SuperBaseActivity activity = activityRef.get();
            switch (msg.what) {
                // 初始化完成回调
                case 225808:
                    // If the activity has already been collected, the completion message is
                    // dropped and onInitialized never runs.
                    if (activity != null) {
                        activity.initCallback.onSuccess();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lets loading be hidden anywhere an Rx Action0 is accepted.
     */
    public final Action0 dismissLoadingAction = new Action0() {
        @Override
        public void call() {
            dismissLoading();
        }
    };


    public final Action0 showLoadingAction = new Action0() {
        @Override
        public void call() {
            // Passes empty text, so no custom tip message is set.
            showLoading("");
        }
    };

    /**
     * Set by the background thread in startInitialization and consumed by ActivityHandler.
     */
    private interface InitCallback {
        void onSuccess();
    }


}
