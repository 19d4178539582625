/*
 * Runs the splash screen. It requests runtime permissions, starts a fetch of online configuration,
 * and shows either a remote launch image or the bundled default. After a one-second delay it
 * restores the account session and routes to login, the main screen or a deep-link target. When
 * the permission request returns false, onCreate stops early and onRequestPermissionsResult later
 * repeats the same startup steps. Both paths end in loadLaunchImage, which posts init, which calls
 * navigateToTarget.
 */
package cc.obnovo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import cc.obnovo.R;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.CheckPermissionUtil;
import cc.obnovo.utils.FileManager;
import cc.obnovo.utils.GPSUtil;
import cc.obnovo.utils.ImageUtil;
import cc.obnovo.utils.OnLineConfigUtil;
import cc.obnovo.utils.StringUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import timber.log.Timber;

public class StartActivity extends Activity {

    private ImageView bImageView;
    private ImageView defaultImageView;
    private final String launchImageKey = "launch_image";
    private final String minVersionKey = "min_version";
    private final String updateVersionKey = "update_version";
    private final String ORDER_STATUS = "order_status";
    private LangLandApp app;
    /**
     * Passed with the permission request; onRequestPermissionsResult never compares it with the
     * requestCode it receives.
     */
    private int permissionRequestCode = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Used below API 23 (M); the list for M and above also asks for READ_EXTERNAL_STORAGE.
        String[] permissionArrs22 = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        String[] permissionArrs23 = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        //在需要时设定权限
        if (!CheckPermissionUtil.requestPermissions((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? permissionArrs23 : permissionArrs22), permissionRequestCode, StartActivity.this)) {
            // Startup resumes in onRequestPermissionsResult once the user answers the permission
            // dialog.
            return;
        }
        NetworkManager.getInstance().getOnLineConfig()
                .subscribe(new HttpResponseSubscriber<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        OnLineConfigUtil.saveConfig(StartActivity.this.getApplicationContext(), map);
                    }
                });
        app = ((LangLandApp) getApplication());
        initViews();
        loadLaunchImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Continues startup exactly as onCreate does, without inspecting requestCode or
        // grantResults, so navigation proceeds whatever the user answered.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NetworkManager.getInstance().getOnLineConfig()
                .subscribe(new HttpResponseSubscriber<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        OnLineConfigUtil.saveConfig(StartActivity.this.getApplicationContext(), map);
                    }
                });
        app = ((LangLandApp) getApplication());
        initViews();
        loadLaunchImage();
    }

    protected void loadLaunchImage() {
        try {
            // A null or empty URL falls back to the default image. Glide is bound to the
            // application context, so the load is not tied to this activity's lifecycle.
            String launchImageUrl = OnLineConfigUtil.getConfig(this, launchImageKey);
            if (!StringUtil.isEmpty(launchImageUrl)) {
                Glide.with(this.getApplicationContext()).load(launchImageUrl).centerCrop().into(bImageView);
                defaultImageView.setVisibility(View.GONE);
                bImageView.setVisibility(View.VISIBLE);
            } else {
                defaultImageView.setVisibility(View.VISIBLE);
                bImageView.setVisibility(View.GONE);
            }
            // Navigation is scheduled on the image view's handler one second later. It is posted
            // before the icon copy, so an exception while copying the icon does not cancel it.
            bImageView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    init();
                }
            }, 1000);
            // A location refresh is requested only when GPSUtil reports location as ready;
            // otherwise nothing is requested here.
            if (GPSUtil.isLocationReady(this)) {
                GPSUtil.refreshLocation(this);
            }
            // Copies the bundled langland_icon.png asset into managed directory 0 only when it is
            // absent, so later launches skip the decode entirely.
            String path = FileManager.getInstance().getDirectory(0) + "/langland_icon.png";
            File logo = new File(path);
            if (!logo.exists()) {
                InputStream iconStream = this.getResources().getAssets().open("langland_icon.png");
                Bitmap bit;
                // The finally closes the asset stream even when decoding throws.
                try {
                    bit = BitmapFactory.decodeStream(iconStream);
                } finally {
                    iconStream.close();
                }
                ImageUtil.saveBitmap(logo, bit);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The session is restored before routing because navigateToTarget chooses between login and
     * the other screens from LangLandApp's current user. Any exception is logged, and the activity
     * then stays on the splash screen without finishing.
     */
    private void init() {
        try {

            AccountManager.getInstance().restoreSession();
            navigateToTarget();
        } catch (Exception e) {
            Timber.e(e, "StartActivity");
        }
    }

    public void initViews() {
        //view find
        bImageView = (ImageView) findViewById(R.id.b_image);
        defaultImageView = (ImageView) findViewById(R.id.default_img);
    }

    public void onClick(View view) {
    }

    private void navigateToTarget() {
        Intent intent;
        Uri uri = getIntent().getData();
        if (LangLandApp.instance.getCurrentUser() == null) {
            intent = new Intent(this, LoginActivity.class);
        } else if (uri != null) {
            String url = uri.toString();
            if (url.contains("langland://profile")) {
                // A missing query parameter comes back null and is passed on unchanged for profile
                // and group links.
                String userid = uri.getQueryParameter("uid");
                intent = new Intent(this, UserInfoActivity.class);
                intent.putExtra("userid", userid);
                intent.putExtra("back_main", true);
            } else if (url.contains("langland://group_info")) {
                String gid = uri.getQueryParameter("gid");
                intent = new Intent(this, GroupInfoActivity.class);
                intent.putExtra("group_id", gid);
                intent.putExtra("back_main", true);
            } else if (url.contains("langland://topic_poly")) {
                String tid = uri.getQueryParameter("id");
                intent = new Intent(this, TopicLabelListActivity.class);
                // Integer.parseInt throws when the id parameter is missing or not numeric; the
                // link then falls back to MainActivity.
                try {
                    intent.putExtra("topic_label_id", Integer.parseInt(tid));
                    intent.putExtra("back_main", true);
                } catch (NumberFormatException e) {
                    intent = new Intent(this, MainActivity.class);
                }
            } else {
                intent = new Intent(this, MainActivity.class);
            }
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // A logged-in user with an empty currency, or with any perfect_status value, has already
        // been sent on by restoreSession's navigateByStatus; this activity only finishes.
        if (LangLandApp.instance.getCurrentUser() != null) {
            if (StringUtil.isEmpty(LangLandApp.instance.getCurrentUser().getCurrency())
                    || !StringUtil.isEmpty(LangLandApp.instance.getCurrentUser().getPerfect_status())) {
                finish();
                return;
            }
        }
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of the target.
        // The splash then finishes, so Back never returns to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }
}
