/*
 * Lets a signed-in user fill in or edit their profile (name, avatar, gender, parent/teacher role,
 * birthday, intro and school) and submits it to the server. loadUserInfo builds a working copy of
 * the app's current user. Dialogs, activity results and toggle taps change that copy, and
 * updateView redraws it. The role lives separately in identity and is written into the copy only
 * at submit. showType selects the first-time completion flow (0) or the edit flow (1), which
 * changes the button text, the school row, the role toggles, where a successful submit leads and
 * what back does.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.component.SelectGenderDialog;
import cc.obnovo.component.SelectHeadPicDialog;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.fragment.ProfileFragment;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.UserInfoEditPresenter;
import cc.obnovo.utils.AccountManager;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.Bimp;
import cc.obnovo.utils.CheckPermissionUtil;
import cc.obnovo.utils.ImageUtil;
import cc.obnovo.utils.ImageUtils;
import cc.obnovo.utils.PhotoSelectUtil;
import cc.obnovo.utils.SoftInputUtil;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class PerfectUserInfo extends BaseActivity
        implements SelectBirthdayDialog.BirthDaySelectedListener
        , SelectHeadPicDialog.SelectHeadPicDialogListener
        , UserInfoEditPresenter.View {
    private TextView genderText;
    private CircleImageView headImage;
    private TextView birthdayText;
    private EditText introEdit;
    private TextView schoolText;
    private TextView mName;
    /**
     * Read from the "show_type" intent extra in initData, defaulting to 0 when the extra is
     * absent.
     */
    private int showType = 0; //0完善信息，1编辑用户信息
    /**
     * A new User filled field by field in loadUserInfo, so edits here do not touch the app's
     * current user object until a successful submit replaces it.
     */
    private User user = null;
    /**
     * Local avatar file path. initView2 sets it to avatar_small, OnSelectModer sets it to the
     * fixed camera file before a capture, and a pick replaces it with the saved head photo.
     */
    private String headPicPath = null;
    /**
     * Role code changed by the parent and teacher toggles. updateView shows 0 as neither checked,
     * 6 as parent only, 7 as teacher only and 8 as both.
     */
    private int identity = 0;
    private UserInfoEditPresenter editPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The working copy is built before the layout is set because initView2 reads user to fill
        // the fields.
        loadUserInfo();
        setContentView(R.layout.perfect_user_info);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Takes the school from the app's current user on every resume and keeps the other
        // unsaved edits in the working copy, so updateView shows the stored school name.
        User current = LangLandApp.instance.getCurrentUser();
        user.setSchool_name(current.getSchool_name());
        user.setSchool_id(current.getSchool_id());
        updateView();

    }

    /**
     * Copies only these nine profile fields into a fresh User; any other field keeps the User
     * default in the copy.
     */
    private void loadUserInfo(){
        User current = LangLandApp.instance.getCurrentUser();
        user = new User();
        user.setFull_name(current.getFull_name());
        user.setAvatar_original(current.getAvatar_original());
        user.setAvatar_small(current.getAvatar_small());
        user.setGender(current.getGender());
        user.setIdentity(current.getIdentity());
        user.setBirthday(current.getBirthday());
        user.setIntro(current.getIntro());
        user.setSchool_name(current.getSchool_name());
        user.setSchool_id(current.getSchool_id());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_pic:
                String[] perms4 = {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE"};
                // When requestPermissions returns true the dialog opens at once; otherwise the
                // grant result arrives in onRequestPermissionsResult under the same request code,
                // which opens the dialog there.
                if (CheckPermissionUtil.requestPermissions(perms4, 393, this)) {
                    showHeadPicDialog();
                }
                break;
            case R.id.teacher:
                // Role toggles react only outside the edit flow. Teacher flips its own part and
                // keeps parent: 0↔7 and 6↔8, so a parent-only 6 becomes 8 with both checked.
                if (1 != showType) {
                    if (identity == 0) {
                        identity = 7;
                    } else if (identity == 7) {
                        identity = 0;
                    } else if (identity == 6) {
                        identity = 8;
                    } else if (identity == 8) {
                        identity = 6;
                    }
                    updateView();
                }
                break;
            case R.id.parent:
                // Parent flips its own part and keeps teacher: 0↔6 and 7↔8, so a teacher-only 7
                // becomes 8.
                if (1 != showType) {
                    if (identity == 0) {
                        identity = 6;
                    } else if (identity == 6) {
                        identity = 0;
                    } else if (identity == 7) {
                        identity = 8;
                    } else if (identity == 8) {
                        identity = 7;
                    }
                    updateView();
                }
                break;
            case R.id.countryRl:
                startActivityWithRequestCode(SelectUserCountryActivity.class, 0);
                break;
            case R.id.schoolRl:
                startActivitySlideRight(SchoolActivity.class);
                break;
            case R.id.birthdayRl:
                SelectBirthdayDialog birthdayDialog = new SelectBirthdayDialog();
                birthdayDialog.setOnBirthdaySelectedListener(this);
                birthdayDialog.show(getSupportFragmentManager(), "SelectBirthdayDialog");
                break;
            case R.id.gender:
                SelectGenderDialog selectGenderDialog = new SelectGenderDialog();
                selectGenderDialog.setSelectGenderDialogListener(new SelectGenderDialog.SelectGenderDialogListener() {
                    @Override
                    public void onSelectType(int type) {
                        // A type of 0 from the dialog is ignored, leaving the gender as it was.
                        if (type != 0) {
                            user.setGender(type);
                            updateView();
                        }
                    }
                });
                selectGenderDialog.show(getSupportFragmentManager(), "selectGenderDialog");
                break;
            case R.id.view_next:
                // Checks stop at the first failure and show a toast, in this order: empty name,
                // missing or default avatar, gender still 0, then birthday. The birthday is
                // required only when the role includes parent (6 or 8), which is also when
                // updateView makes the birthday row visible.
                String name = mName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showToast(getResources().getString(R.string.nickhint));
                } else if (TextUtils.isEmpty(user.getAvatar_original()) || UserUtil.hasDefaultAvatar(user)) {
                    showToast(getResources().getString(R.string.uploadphoto));
                } else if (user.getGender() == 0) {
                    showToast(getResources().getString(R.string.gender_selection));
                } else if ((8 == identity || 6 == identity) && TextUtils.isEmpty(user.getBirthday())) {
                    showToast(getResources().getString(R.string.birthday_tips));
                } else {
                    String avatarurl = user.getAvatar_original();
                    // Sends only the part from "uploads" on. For example, "img/v1/uploads/ab.jpg"
                    // becomes "uploads/ab.jpg", and a value without "uploads" is sent unchanged.
                    int index = avatarurl.indexOf("uploads");
                    if (-1 != index) {
                        avatarurl = avatarurl.substring(index, avatarurl.length());
                    } else {
                        avatarurl = user.getAvatar_original();
                    }
                    // Name, intro and role enter the copy only here, so they reach the server only
                    // through this request.
                    user.setFull_name(name);
                    user.setIntro(introEdit.getText().toString());
                    user.setIdentity(identity);
                    //提交用户信息到服务器
                    Subscription subscription = NetworkManager.getInstance()
                            .perfectUserInfo(user, avatarurl, showLoadingAction, dismissLoadingAction)
                            .subscribe(new HttpResponseSubscriber<User>() {
                                @Override
                                public void onSuccess(User o) {
                                    // The user returned by the server replaces the copy, is stored
                                    // through DataHelper and becomes the app's current user before
                                    // any navigation.
                                    user = o;
                                    DataHelper.getInstance().insertUser(user);
                                    LangLandApp.instance.setCurrentUser(user);
                                    showToast(getResources().getString(R.string.perfect_info)
                                            + getResources().getString(R.string.onlineSuccess));
                                    // The completion flow hands off to AccountManager navigation.
                                    // The edit flow posts both update events so listening screens
                                    // get the new user, then closes.
                                    if (showType == 0) {
                                        saveAndFinish();
                                    } else {
                                        EventBus.getDefault().post(new ProfileFragment.UpdateProfileEvent(user));
                                        EventBus.getDefault().post(new UserInfoEditActivity.UserInfoEditEvent(user));
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailure(ApiException e) {
                                    // After the base handling the error message is shown and the
                                    // screen stays open with the copy as it was, so the user can
                                    // submit again.
                                    super.onFailure(e);
                                    showToast(e.getMessage());
                                }
                            });
                    // The subscription is kept in the inherited subscriptions collection.
                    subscriptions.add(subscription);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the school name, the role toggles with the birthday rows, and the gender label. An
     * identity outside 0, 6, 7 and 8 leaves the toggles and rows unchanged.
     */
    private void updateView() {
        schoolText.setText(user.getSchool_name());
        switch (identity) {
            case 0:
                findViewById(R.id.birthdayRl_lin).setVisibility(View.GONE);
                findViewById(R.id.birthdayRl).setVisibility(View.GONE);
                findViewById(R.id.parent).setBackgroundResource(R.mipmap.login_button_check_off);
                findViewById(R.id.teacher).setBackgroundResource(R.mipmap.login_button_check_off);
                break;
            case 6:
                findViewById(R.id.birthdayRl_lin).setVisibility(View.VISIBLE);
                findViewById(R.id.birthdayRl).setVisibility(View.VISIBLE);
                findViewById(R.id.parent).setBackgroundResource(R.mipmap.login_button_check_on);
                findViewById(R.id.teacher).setBackgroundResource(R.mipmap.login_button_check_off);
                break;
            case 7:
                findViewById(R.id.birthdayRl_lin).setVisibility(View.GONE);
                findViewById(R.id.birthdayRl).setVisibility(View.GONE);
                findViewById(R.id.parent).setBackgroundResource(R.mipmap.login_button_check_off);
                findViewById(R.id.teacher).setBackgroundResource(R.mipmap.login_button_check_on);
                break;
            case 8:
                findViewById(R.id.birthdayRl_lin).setVisibility(View.VISIBLE);
                findViewById(R.id.birthdayRl).setVisibility(View.VISIBLE);
                findViewById(R.id.parent).setBackgroundResource(R.mipmap.login_button_check_on);
                findViewById(R.id.teacher).setBackgroundResource(R.mipmap.login_button_check_on);
                break;
            default:
                break;
        }
        // Gender -1 shows female, 1 shows male and 0 shows the selection prompt; any other value
        // leaves the label's previous text.
        switch (user.getGender()) {
            case -1:
                genderText.setText(getString(R.string.female));
                break;
            case 1:
                genderText.setText(getString(R.string.male));
                break;
            case 0:
                genderText.setText(getString(R.string.gender_selection));
                break;
            default:
                break;
        }
    }

    private void showHeadPicDialog() {
        // The keyboard is hidden before the dialog opens. The user's choice comes back through
        // OnSelectModer.
        SoftInputUtil.hideKeyboard(this);
        SelectHeadPicDialog headPicDialog = new SelectHeadPicDialog();
        headPicDialog.setEnterTransition(R.anim.dialog_enter);
        headPicDialog.setExitTransition(R.anim.dialog_exit);
        headPicDialog.setSelectHeadPicDialogListener(this);
        headPicDialog.show(getSupportFragmentManager(), "SelectHeadPicDialog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (393 == requestCode) {
            // Every denied permission is collected so the toast can list them all. If any is
            // denied, the dialog is not opened.
            List<String> failList = new ArrayList<String>();
            boolean success = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                    failList.add(permissions[i]);
                    success = false;
                }
            }
            // An empty grantResults array leaves success true, so the dialog still opens.
            if (success) {
                // Posting to the main handler with a 200 ms delay opens the dialog after this
                // callback has returned. Any exception from showing it is only printed.
                LangLandApp.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showHeadPicDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            } else {
                showToast("please allow permission " + failList.toString());
            }
        }
    }

    private void saveAndFinish() {
        // AccountManager decides the next screen from the freshly saved user, and this screen then
        // closes.
        AccountManager.getInstance().navigateByStatus(user);
        finish();
    }

    @Override
    public void initData() {
        // initView2 checks showType, so it reads this value only if initData has already run.
        showType = getIntent().getIntExtra("show_type", 0);
    }

    @Override
    public void initView2() {
        //点击事件监听
        headImage = (CircleImageView) findViewById(R.id.user_head_pic);
        headImage.setOnClickListener(this);

        mName = (TextView) findViewById(R.id.name);
        genderText = (TextView) findViewById(R.id.user_gender);
        birthdayText = (TextView) findViewById(R.id.birthday);
        introEdit = (EditText) findViewById(R.id.et_self);
        schoolText = (TextView) findViewById(R.id.school);
        Button viewNext = (Button) findViewById(R.id.view_next);
        viewNext.setOnClickListener(this);
        findViewById(R.id.schoolRl).setOnClickListener(this);

        // The edit flow relabels the submit button and shows the school row with its divider.
        if (1 == showType) {  //编辑用户信息
            viewNext.setText(getString(R.string.save_and_udpate));
            findViewById(R.id.schoolRl).setVisibility(View.VISIBLE);
            findViewById(R.id.schoolRl_lin).setVisibility(View.VISIBLE);
        }

        // The presenter gets this activity as its view and the working copy, and it starts out of
        // editing mode.
        editPresenter = new UserInfoEditPresenter(this);
        editPresenter.setView(this);
        editPresenter.setUser(user);
        editPresenter.setEditing(false);

        Glide.with(getApplicationContext())
                .load(user.getAvatar_small())
                .asBitmap()
                .placeholder(R.mipmap.default_head)
                .into(headImage);

        birthdayText.setText(user.getBirthday());
        mName.setText(user.getFull_name());
        // The role starts from the stored user, and updateView then draws the toggles and birthday
        // rows for it.
        identity = user.getIdentity();
        updateView();

        // A null intro leaves the field empty; otherwise the intro is shown trimmed.
        if (user.getIntro() != null) {
            String intro = user.getIntro().trim();
            introEdit.setText(intro);
        }

        headPicPath = user.getAvatar_small();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A name result changes the copy, the field and the app's current user at once, and
            // posts an update event. The new name takes effect without a submit.
            if (requestCode == 11 && data != null) {
                Bundle bundle = data.getExtras();
                String name = bundle.getString("full_name");
                user.setFull_name(name);
                mName.setText(name);
                User currentUser = getLangLandApp().getCurrentUser();
                currentUser.setFull_name(name);
                getLangLandApp().setCurrentUser(currentUser);
                EventBus.getDefault().post(new ProfileFragment.UpdateProfileEvent(currentUser));
            }
            // The camera wrote its image to headPicPath, set before the capture. Only RESULT_OK is
            // handled, so a cancelled capture changes nothing.
            if (requestCode == 5) {
                switch (resultCode) {
                    case RESULT_OK:
                        Bitmap bitmap = Bimp.decodeScaledBitmap(headPicPath);
                        if (headPicPath != null) {
                            int degree = ImageUtil.getExifRotation(headPicPath);
                            if (degree != 0) {
                                bitmap = ImageUtil.rotateBitmap(bitmap, degree);
                            }
                            try {
                                ImageUtils.saveImage(headPicPath, false, bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Glide.with(getApplicationContext())
                                    .load(new File(headPicPath))
                                    .placeholder(R.drawable.im_default_pic)
                                    .into(headImage);
                            editPresenter.uploadAvatar(headPicPath);
                        }
                        break;

                    default:
                        break;
                }
            }
            // The image path is resolved from the returned data and the bitmap is rotated by its
            // EXIF degree. Only a non-null bitmap is shown, saved through saveHeadPhoto (which
            // gives the new headPicPath) and uploaded.
            if (requestCode == 6) {
                switch (resultCode) {
                    case RESULT_OK:
                        String imgPath = PhotoSelectUtil.resolveImagePath(this, data);
                        int degree = ImageUtil.getExifRotation(imgPath);
                        Bitmap bitmap = Bimp.decodeScaledBitmap(imgPath);
                        if (degree != 0) {
                            bitmap = ImageUtil.rotateBitmap(bitmap, degree);
                        }
                        if (bitmap != null) {
                            Glide.with(getApplicationContext())
                                    .load(new File(imgPath))
                                    .placeholder(R.drawable.im_default_pic)
                                    .into(headImage);
                            headPicPath = PhotoSelectUtil.saveHeadPhoto(bitmap);
                            editPresenter.uploadAvatar(headPicPath);
                        }
                        break;
                    default:
                        break;
                }
            }
            // The picker returns its file in "pic_path" and is handled like request 6. A missing
            // path changes nothing.
            if (requestCode == 7 && data != null) {
                String path = data.getStringExtra("pic_path");
                if (path != null) {
                    int degree = ImageUtil.getExifRotation(path);
                    Bitmap bitmap = Bimp.decodeScaledBitmap(path);
                    if (degree != 0) {
                        bitmap = ImageUtil.rotateBitmap(bitmap, degree);
                    }
                    if (bitmap != null) {
                        Glide.with(getApplicationContext())
                                .load(new File(path))
                                .placeholder(R.drawable.im_default_pic)
                                .into(headImage);
                        headPicPath = PhotoSelectUtil.saveHeadPhoto(bitmap);
                        editPresenter.uploadAvatar(headPicPath);
                    }
                }
            }
            // Runs after whichever branch matched, so the presenter always holds the current
            // working copy. Any exception in the branches above is swallowed, which also skips
            // this line.
            editPresenter.setUser(user);
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean navigateUp() {
        // In the completion flow, back logs out, returns to the login screen and returns true to
        // consume the press. In the edit flow, the default handling applies.
        if (showType == 0) {
            AccountManager.getInstance().logout();
            startActivitySlideUp(LoginActivity.class);
            finish();
            return true;
        } else {
            return super.navigateUp();
        }
    }


    @Override
    public void onBirthdaySelected(int year, int month, int day) {
        // The numbers are joined as given, without zero padding, so 1990, 3, 7 becomes "1990-3-7".
        String birthday = year + "-" + month + "-" + day;
        birthdayText.setText(birthday);
        user.setBirthday(birthday);
    }

    @Override
    public void OnSelectModer(int flag) {
        switch (flag) {
            case 0:

                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Keeps only the directory of a newly created image file and uses a fixed name
                // there: a path ending in "/a/b.jpg" gives "/a/regheadpic.jpg". Each capture
                // overwrites that same file.
                String filename = AndroidUtilities.createImageFile().getAbsolutePath();
                filename = filename.substring(0, filename.lastIndexOf("/") + 1);
                headPicPath = filename + "regheadpic.jpg";
                File file = new File(headPicPath);
                if (file != null) {
                    Uri uri = Uri.fromFile(file);
                    // EXTRA_OUTPUT makes the camera write the full image to headPicPath, which the
                    // request-5 branch then reads.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                startActivityForResult(intent, 5);
                break;
            case 1:
                Intent intent1 = new Intent(this, PicActivity.class);
                intent1.putExtra("mode", 1);
                startActivityForResult(intent1, 7);
                break;
            default:
                break;
        }
    }

    @Override
    public void setAvatar(String avatar) {
        user.setAvatar_original(avatar);
    }
}
