/*
 * Edits a user's profile. initView2 reads the User parcel and a topic flag from the launching
 * intent, hands both to UserInfoEditPresenter, asks the server for the account's auth status and
 * fills every row from the User. Tapping a row opens a picker screen or dialog. onActivityResult,
 * the birthday and photo-source callbacks and the tag event all write the chosen values back into
 * that same User object and its labels, and each path then passes the User to the presenter again.
 * Avatar images are decoded, rotated by their EXIF data, shown and uploaded through the presenter,
 * which reports the new URL through setAvatar. The submit menu item checks the required fields in
 * a fixed order before the presenter sends the update.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.component.SelectHeadPicDialog;
import cc.obnovo.datacenter.model.CountryInfo;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.datacenter.model.Tag;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.fragment.ProfileFragment;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.UserInfoEditPresenter;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.Bimp;
import cc.obnovo.utils.FileReadUtil;
import cc.obnovo.utils.ImageUtil;
import cc.obnovo.utils.ImageUtils;
import cc.obnovo.utils.PhotoSelectUtil;
import cc.obnovo.utils.SoftInputUtil;
import cc.obnovo.utils.SoundManager;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserInfoEditActivity extends BaseActivity
        implements SelectBirthdayDialog.BirthDaySelectedListener,
        SelectHeadPicDialog.SelectHeadPicDialogListener ,UserInfoEditPresenter.View{

    private RelativeLayout headArea;
    private CircleImageView headPicView;
    private RelativeLayout nameRow;
    private TextView authUserBadge;
    private TextView mName;
    private RelativeLayout countryRow;
    private TextView countryName;
    private RelativeLayout motherLangRow;
    private RelativeLayout secondLangRow;
    private RelativeLayout selfIntroRow, tagRow;
    private TextView selfIntroValue;
    private TextView birthdayValue;
    private RelativeLayout workRow;
    private TextView workLabel;
    private TextView workValue;
    private RelativeLayout schoolRow;
    private TextView schoolLabel;
    private TextView schoolValue;
    private RelativeLayout birthdayRow;
    private TextView motherLangValue;
    private TextView secondLangValue, tagValue;
    private TextView nameLabel;
    private RadioButton maleCheck, femaleCheck;
    /**
     * The one profile instance being edited. It stays null until initView2 reads the "user" extra,
     * and every handler below changes this same object without a null check, so initView2 must
     * have loaded it before any click or result arrives.
     */
    private User user = null;
    /**
     * Local file of the avatar that gets uploaded. It is set to the camera output path before a
     * capture, and replaced by the saved copy after a PicActivity or gallery pick.
     */
    private String headPicPath = null;
    /**
     * Starts true, and only checkAuthStatus turns it off. The name row click checks it before
     * opening NickNameActivity.
     */
    private boolean nameEditable = true;
    UserInfoEditPresenter presenter = null;
    /**
     * Read from the "topic" extra and passed to presenter.setEditing.
     */
    private boolean fromTopic = false;
    /**
     * Set by the latest mother-language or second-language result when the new list shares a
     * language_id with an entry of the other type. Submit refuses while it is true, and only the
     * most recent pick decides its value.
     */
    private boolean sameLanguageSelected = false;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * onStart runs every time the activity comes back to the foreground. greenrobot EventBus
     * rejects a second registration of the same subscriber, hence the isRegistered guard.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the SoundManager singleton and unregisters, so the bus stops delivering
        // UpdateTagEvent to a destroyed activity.
        SoundManager.getInstance().stopPlayback();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_submit item handled below.
        getMenuInflater().inflate(R.menu.menu_reg_profile_other_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On submit, the checks run in order and only the first failing one shows its message. The
        // presenter update is sent only when all of them pass.
        switch (item.getItemId()) {
            case R.id.action_submit:
                // An avatar URL that is null or contains "default" counts as no uploaded photo.
                // setAvatar fills this field once an upload completes.
                if(user.getAvatar_original()==null || user.getAvatar_original().contains("default")){
                    showToast(getString(R.string.uploadphoto));
                }else if(user.getGender()==0){
                    showToast(getString(R.string.gender_selection));
                }else if(user.getCountry()==null || "".equals(user.getCountry())){
                    showToast(getString(R.string.select_country));
                }else if(user.getMotherLangs()==null || user.getMotherLangs().isEmpty()){
                    showToast(getString(R.string.select_native));
                }else if(user.getSecondLangs()==null || user.getSecondLangs().isEmpty()){
                    showToast(getString(R.string.select_second));
                }else if(sameLanguageSelected){
                    showToast(getString(R.string.samelanguage));
                }else{
                    presenter.updateUserInfo(user);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean hasOptionsMenu(){
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView2() {
        // Without extras the user stays null, and the calls that follow will fail on it.
        if (getIntent().getExtras() != null) {
            this.user = getIntent().getParcelableExtra("user");
            fromTopic =getIntent().getBooleanExtra("topic",false);
        }
        headArea = (RelativeLayout) findViewById(R.id.user_head_area);
        headPicView = (CircleImageView) findViewById(R.id.user_head_pic);
        // The activity itself is the click listener, and onClick dispatches on the view id.
        headPicView.setOnClickListener(this);
        nameRow = (RelativeLayout) findViewById(R.id.nameRl);
        nameLabel = (TextView) findViewById(R.id.name_label);
        authUserBadge = (TextView) findViewById(R.id.auth_user);
        mName = (TextView) findViewById(R.id.name);
        countryRow = (RelativeLayout) findViewById(R.id.countryRl);
        countryName = (TextView) findViewById(R.id.countryName);
        motherLangRow = (RelativeLayout) findViewById(R.id.motherLangRl);
        motherLangValue = (TextView) findViewById(R.id.motherLang);
        secondLangRow = (RelativeLayout) findViewById(R.id.secondLangRl);
        secondLangValue = (TextView) findViewById(R.id.secondLang);
        selfIntroRow = (RelativeLayout) findViewById(R.id.selfInfoRl);
        selfIntroValue = (TextView) findViewById(R.id.selfintro);
        tagRow = (RelativeLayout) findViewById(R.id.tagRl);
        tagValue = (TextView) findViewById(R.id.personTag);
        workRow = (RelativeLayout) findViewById(R.id.workRl);
        workLabel = (TextView) findViewById(R.id.work_text);
        workValue = (TextView) findViewById(R.id.work);
        schoolRow = (RelativeLayout) findViewById(R.id.schoolRl);
        schoolLabel = (TextView) findViewById(R.id.school_text);
        schoolValue = (TextView) findViewById(R.id.school);
        birthdayRow = (RelativeLayout) findViewById(R.id.birthdayRl);
        birthdayValue = (TextView) findViewById(R.id.birthday);
        maleCheck = (RadioButton) findViewById(R.id.male_check);
        maleCheck.setOnClickListener(this);
        femaleCheck = (RadioButton) findViewById(R.id.female_check);
        femaleCheck.setOnClickListener(this);
        // The presenter receives its view, the user and the editing flag before any click or
        // result can call setUser again.
        presenter = new UserInfoEditPresenter(this);
        presenter.setView(this);
        presenter.setUser(user);
        presenter.setEditing(fromTopic);
        // The auth check is asynchronous. showUserInfo fills the rows right away, so the badge and
        // the name lock can appear after the rows are shown.
        checkAuthStatus();
        showUserInfo();
    }

    /**
     * 检查认证状态，如果已经认证则昵称不能编辑
     */
    private void checkAuthStatus(){
        // Uses the inherited userId and token. A status of 5 locks the name and shows the badge.
        // Any other status, or a failure, leaves the name editable.
        NetworkManager.getInstance().userAuthStatus(showLoadingAction, dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>() {
            @Override
            public void onSuccess(JsonElement o) {
                int status = o.getAsJsonObject().get("status").getAsInt();
                if(status == 5){
                    nameEditable = false;
                    authUserBadge.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(ApiException e) {

            }
        });
    }

    /**
     * 显示用户资料
     */
    private void showUserInfo(){
        // A null full name shows the nickname hint text instead.
        mName.setText(user.getFull_name() == null ?  getString(R.string.nickhint) : user.getFull_name());
        // Gender 1 checks male and -1 checks female. Any other value leaves both buttons
        // unchecked.
        if (1 == user.getGender()) maleCheck.setChecked(true);
        else if (-1 == user.getGender()) femaleCheck.setChecked(true);
        // Looks the country up by the stored code and calls getName on the result directly, with
        // no null check.
        countryName.setText(FileReadUtil.findCountryByCode(UserInfoEditActivity.this, user.getCountry()).getName());
        String motherTemp = "";
        String secondTemp = "";
        // The counts include languages whose name lookup failed. The count message can therefore
        // show a larger number than the names that were joined.
        int motherLangs = 0, secondLangs = 0;
        if (null != user.getUser_language()) {
            for (LanguageInfo languageInfo : user.getUser_language()) {
                // 类型 0 为母语，其余为第二语言
                if (languageInfo.getType() == 0 ) {
                    motherLangs++;
                    LanguageInfo info = FileReadUtil.findLanguageByEnglishName(UserInfoEditActivity.this, languageInfo.getEn_name());
                    if (info != null) {
                        motherTemp = motherTemp + info.getFull_name() + ",";
                    }
                } else {
                    secondLangs++;
                    LanguageInfo info = FileReadUtil.findLanguageByEnglishName(UserInfoEditActivity.this, languageInfo.getEn_name());
                    if (info != null) {
                        secondTemp = secondTemp + info.getFull_name() + ",";
                    }
                }
            }
        }
        // Drops the trailing comma, so "English,French," becomes "English,French". An empty string
        // stays empty.
        String motherStr = (motherTemp.length() > 0) ?
                motherTemp.substring(0, motherTemp.length() - 1) : motherTemp;
        String secondStr = (secondTemp.length() > 0) ?
                secondTemp.substring(0, secondTemp.length() - 1) : secondTemp;
        // With more than two languages, the names are replaced by the lang_count format filled
        // with the count. For example, three mother languages give the count message for 3.
        motherStr = motherLangs > 2 ? String.format(getString(R.string.lang_count), motherLangs) : motherStr;
        secondStr = secondLangs > 2 ? String.format(getString(R.string.lang_count), secondLangs) : secondStr;
        motherLangValue.setText(motherStr);
        secondLangValue.setText(secondStr);
        birthdayValue.setText(user.getBirthday());
        workValue.setText(user.getCompany());
        schoolValue.setText(user.getSchool());
        // Shows the trimmed intro cut to its first 7 characters. A 10-character intro shows only
        // its first 7, and a blank intro leaves the label untouched.
        if (null != user.getIntro()) {
            String introTrim = user.getIntro().trim();
            if (!TextUtils.isEmpty(introTrim)) {
                if (introTrim.length() > 7) {
                    selfIntroValue.setText(introTrim.substring(0, 7));
                } else
                    selfIntroValue.setText(introTrim);
            }
        }
        // The tag label is always shown. joinTagNames returns an empty string for an empty list
        // and needs a non-null list.
        tagValue.setVisibility(View.VISIBLE);
        tagValue.setText(joinTagNames(user.getUser_tag()));

        // Loads the small avatar URL into the circular head view. Using the application context
        // ties the request to the application's lifecycle rather than to this activity's.
        Glide.with(getApplicationContext())
                .load(user.getAvatar_small())
                .dontAnimate()
                .error(R.mipmap.default_head)
                .into(headPicView);
    }

    @Override
    public void onClick(View v) {
        // Each row starts a screen with its own request code: 11 name, 0 country, 2 mother
        // languages, 3 second languages, 4 intro, 8 work and 9 school. The tag row uses
        // startActivity, and its result comes back as an UpdateTagEvent.
        switch (v.getId()) {
            case R.id.user_head_pic:
                // Hides the keyboard so it does not cover the photo-source dialog.
                SoftInputUtil.hideSoftInput(UserInfoEditActivity.this);
                SelectHeadPicDialog dialog = new SelectHeadPicDialog();
                dialog.setEnterTransition(R.anim.dialog_enter);
                dialog.setExitTransition(R.anim.dialog_exit);
                dialog.setSelectHeadPicDialogListener(this);
                dialog.show(getSupportFragmentManager(), "SelectHeadPicDialog");
                break;
            case R.id.nameRl:
                // Once the auth status is 5, this click is ignored and the name cannot change.
                if(nameEditable) {
                    Intent intent = new Intent(this, NickNameActivity.class);
                    intent.putExtra("full_name", user.getFull_name());
                    startActivityForResult(intent, 11);
                }
                break;
            case R.id.countryRl:
                // The country result is recognised in onActivityResult by resultCode 0 and the
                // "countryCode" extra, not by this request code.
                startActivityWithRequestCode(SelectUserCountryActivity.class, 0);
                break;
            case R.id.motherLangRl:
                Intent intent = new Intent(this, SelectNativeLangActivity.class);
                // With no mother languages yet, both user_language and motherLangs are replaced by
                // new empty lists, so the extra below is never null. This also empties any
                // second-language entries held in user_language.
                if (user.getMotherLangs() == null || user.getMotherLangs().size() == 0) {
                    user.setUser_language(new ArrayList<LanguageInfo>());
                    user.setMotherLangs(new ArrayList<LanguageInfo>());
                }
                // The cast needs the stored list to be an ArrayList. Any other List type throws
                // ClassCastException here.
                intent.putParcelableArrayListExtra("mother_langs", (ArrayList<LanguageInfo>) user.getMotherLangs());
                startActivityForResult(intent, 2);
                break;
            case R.id.secondLangRl:
                Intent intent2 = new Intent(this, SelectSecondLangActivity.class);
                if (user.getSecondLangs() == null) {
                    user.setUser_language(new ArrayList<LanguageInfo>());
                    user.setSecondLangs(new ArrayList<LanguageInfo>());
                }
                intent2.putParcelableArrayListExtra("second_langs", (ArrayList<LanguageInfo>) user.getSecondLangs());
                startActivityForResult(intent2, 3);
                break;
            case R.id.selfInfoRl:
                // Sends the intro text, the voice path and the voice length. All three come back
                // under request 4.
                Intent intentInvoke = new Intent(this, UserSelfIntroductionActivity.class);
                intentInvoke.putExtra("content", user.getIntro());
                intentInvoke.putExtra("path", user.getVoice());
                intentInvoke.putExtra("length", user.getVoice_length());
                startActivityForResult(intentInvoke, 4);
                break;
            case R.id.tagRl:
                // Opened without a result request, so the chosen tags return through
                // onEventMainThread.
                Intent tagIntent = new Intent(this, SelectTagCategoryActivity.class);
                tagIntent.putParcelableArrayListExtra("tags",(ArrayList<Tag>)user.getUser_tag());
                startActivity(tagIntent);
                break;
            case R.id.workRl:
                Intent workIntent = new Intent(this, WorkActivity.class);
                workIntent.putExtra("company",user.getCompany());
                workIntent.putExtra("job", user.getJob());
                startActivityForResult(workIntent, 8);
                break;
            case R.id.schoolRl:
                Intent schooIntent = new Intent(this, SchoolActivity.class);
                schooIntent.putExtra("school",user.getSchool());
                schooIntent.putExtra("specialty",user.getSpecialty());
                startActivityForResult(schooIntent, 9);
                break;
            case R.id.birthdayRl:
                SelectBirthdayDialog birthdayDialog = new SelectBirthdayDialog();
                birthdayDialog.setOnBirthdaySelectedListener(this);
                birthdayDialog.show(getSupportFragmentManager(), "SelectBirthdayDialog");
                break;

            // The values 1 and -1 match the ones showUserInfo reads and the ones submit tests
            // against 0.
            case R.id.male_check:
                user.setGender(1);
                break;
            case R.id.female_check:
                user.setGender(-1);
                break;
            default:
                break;
        }
        // Runs after every click, including the radio buttons, so the presenter always holds the
        // latest gender.
        presenter.setUser(user);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All result branches share one try. Any exception is swallowed, and the final
        // presenter.setUser is then skipped for that result.
        try {
            // The country is accepted for any result whose code is 0 and whose data carries a
            // "countryCode" CountryInfo. Its getC code is what gets stored.
            if (resultCode == 0) {
                if (data != null) {
                    CountryInfo country = (CountryInfo) data.getSerializableExtra("countryCode");
                    if (country != null) {
                        countryName.setText(country.getName());
                        user.setCountry(country.getC());
                    }
                }
            }
            // Request 10 replaces the tags wholesale and rebuilds the label.
            if(requestCode == 10){
                if(data!=null){
                    ArrayList<Tag> tags = data.getExtras().getParcelableArrayList("tags");
                    user.setUser_tag(tags);
                    tagValue.setText(joinTagNames(tags));
                }
            }
            // Rebuilds user_language as the existing type-1 entries followed by the new list
            // tagged type 0. For example, [English type 1, Chinese type 0] plus the new mother
            // list [Japanese] gives [English type 1, Japanese type 0].
            if (requestCode == 2) {
                if (data != null) {
                    ArrayList<LanguageInfo> motherLang = (ArrayList<LanguageInfo>) data.getSerializableExtra("lang");
                    motherLangValue.setText(joinLanguageNames(motherLang));
                    List<LanguageInfo> languageInfoList = user.getUser_language();
                    List<LanguageInfo> languageInfoList1 = new ArrayList<>();
                    boolean isSameLanguage = false;
                    for (LanguageInfo languageInfo1 : motherLang) {
                        for (LanguageInfo languageInfo : languageInfoList) {
                            // The OR with the previous value keeps the flag true once any new
                            // language matches any existing second language.
                            isSameLanguage = (languageInfo.getLanguage_id().equals(languageInfo1.getLanguage_id()) && languageInfo.getType() == 1) || isSameLanguage;
                        }
                    }
                    if(isSameLanguage){
                        showToast(getString(R.string.lang_fail));
                        sameLanguageSelected = true;
                    }else{
                        sameLanguageSelected = false;
                    }
                    for (int i = 0; i < languageInfoList.size(); i++) {
                        LanguageInfo languageInfo = languageInfoList.get(i);
                        if (languageInfo.getType() == 1) {
                            languageInfoList1.add(languageInfo);
                        }
                    }
                    for (int i = 0; i < motherLang.size(); i++) {
                        LanguageInfo languageInfo1 = motherLang.get(i);
                        // Changes the returned objects themselves, so motherLangs and
                        // user_language share the same type-0 instances.
                        languageInfo1.setType(0);
                        languageInfoList1.add(languageInfo1);
                    }
                    user.setUser_language(languageInfoList1);
                    user.setMotherLangs(motherLang);
                }
            }
            // Mirrors the mother-language branch. The new list is tagged type 1, checked against
            // the existing type-0 entries, and appended after the kept type-0 entries.
            if (requestCode == 3) {
                if (data != null) {
                    ArrayList<LanguageInfo> secondLang = (ArrayList<LanguageInfo>) data.getSerializableExtra("lang");
                    secondLangValue.setText(joinLanguageNames(secondLang));
                    List<LanguageInfo> languageInfoList = user.getUser_language();
                    List<LanguageInfo> languageInfoList1 = new ArrayList<>();
                    boolean isSameLanguage = false;
                    for (LanguageInfo languageInfo1 : secondLang) {
                        for (LanguageInfo languageInfo : languageInfoList) {
                            isSameLanguage = (languageInfo.getLanguage_id().equals(languageInfo1.getLanguage_id()) && languageInfo.getType() == 0) || isSameLanguage;
                        }
                    }
                    if(isSameLanguage){
                        showToast(getString(R.string.lang_fail_n));
                        sameLanguageSelected = true;
                    }else{
                        sameLanguageSelected = false;
                    }
                    for (int i = 0; i < languageInfoList.size(); i++) {
                        LanguageInfo languageInfo = languageInfoList.get(i);
                        if (languageInfo.getType() == 0) {
                            languageInfoList1.add(languageInfo);
                        }
                    }
                    for (int i = 0; i < secondLang.size(); i++) {
                        LanguageInfo languageInfo1 = secondLang.get(i);
                        languageInfo1.setType(1);
                        languageInfoList1.add(languageInfo1);
                    }
                    user.setUser_language(languageInfoList1);
                    user.setSecondLangs(secondLang);
                }
            }
            if (requestCode == 4) {
                if (data != null) {
                    // The intro is trimmed before it is stored. A missing "content" extra throws
                    // here and is swallowed by the outer catch.
                    user.setIntro(data.getStringExtra("content").trim());
                    user.setVoice(data.getStringExtra("path"));
                    user.setVoice_length(data.getIntExtra("length", 0));

                    // Uses the same 7-character preview as showUserInfo.
                    if (user.getIntro().length() > 7) {
                        selfIntroValue.setText(user.getIntro().substring(0, 7));
                    } else
                        selfIntroValue.setText(user.getIntro());
                }
            }
            if (requestCode == 8) {
                if (data != null) {
                    String company = data.getExtras().getString("company");
                    String job = data.getExtras().getString("job");
                    user.setJob(job);
                    user.setCompany(company);
                    // The label joins company and job with one space, so company A and job B show
                    // as "A B".
                    workValue.setText(company + " " + job);
                }
            }
            // A new name updates the edited user, and also the stored login user. The name is
            // saved and an UpdateProfileEvent is posted with that login user.
            if (requestCode == 11) {
                if (data != null) {
                    String name = data.getExtras().getString("full_name");
                    user.setFull_name(name);
                    mName.setText(name);
                    // This is the app's login user, not the profile being edited.
                    User currentUser = getLangLandApp().getCurrentUser();
                    currentUser.setFull_name(name);
                    getLangLandApp().setCurrentUser(currentUser);
                    EventBus.getDefault().post(new ProfileFragment.UpdateProfileEvent(currentUser));
                }
            }
            if (requestCode == 9) {
                if (data != null) {
                    String school = data.getExtras().getString("school");
                    String specialty = data.getExtras().getString("specialty");
                    user.setSchool(school);
                    user.setSpecialty(specialty);
                    // The label joins school and specialty with one space, just as the work label
                    // does.
                    schoolValue.setText(school + " " + specialty);
                }
            }
            // The camera writes to headPicPath, set in OnSelectModer. The photo is decoded at a
            // reduced size and saved back to the same path, then that file is shown and uploaded.
            if (requestCode == 5) { //take a picture
                switch (resultCode) {
                    case RESULT_OK:
                        Bitmap bitmap = Bimp.decodeScaledBitmap(headPicPath);
                        int degree = ImageUtil.getExifRotation(headPicPath);
                        if (degree != 0) {
                            bitmap = ImageUtil.rotateBitmap(bitmap, degree);
                        }
                        try {
                            ImageUtils.saveImage(headPicPath, false, bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Guards the display and upload. A null path would skip both.
                        if (headPicPath != null) {
                            Glide.with(getApplicationContext())
                                    .load(new File(headPicPath))
                                    .error(R.drawable.im_default_pic)
                                    .into(headPicView);
                            // The presenter uploads the file and later calls setAvatar with the
                            // resulting URL.
                            presenter.uploadAvatar(headPicPath);
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                }

            }

            /**
             * 上传头像
             */
            if (requestCode == 6) {

                // Request 6 resolves the picked image's path from the returned data. It then
                // decodes and rotates the image, saves a head-photo copy and uploads that copy.
                switch (resultCode) {

                    case RESULT_OK:
                        String picPath = PhotoSelectUtil.resolveImagePath(this, data);
                        int degree = ImageUtil.getExifRotation(picPath);
                        Bitmap bm = Bimp.decodeScaledBitmap(picPath);
                        if (degree != 0) {
                            bm = ImageUtil.rotateBitmap(bm, degree);
                        }
                        // A failed decode leaves the avatar and headPicPath unchanged and nothing
                        // is uploaded.
                        if (bm != null) {
                            Glide.with(getApplicationContext())
                                    .load(new File(picPath))
                                    .error(R.drawable.im_default_pic)
                                    .into(headPicView);
                            // headPicPath now points at the saved copy, not at the picked file.
                            headPicPath = PhotoSelectUtil.saveHeadPhoto(bm);
                            presenter.uploadAvatar(headPicPath);
                        }
                        break;
                    case RESULT_CANCELED:
                        break;
                }
            }

            // Request 7 comes from PicActivity through the "pic_path" extra and follows the same
            // decode, rotate, save and upload steps.
            if (requestCode == 7) {
                if (data != null) {
                    String path = data.getStringExtra("pic_path");
                    if (path != null) {
                        int degree = ImageUtil.getExifRotation(path);
                        Bitmap bm = Bimp.decodeScaledBitmap(path);
                        if (degree != 0) {
                            bm = ImageUtil.rotateBitmap(bm, degree);
                        }
                        if (bm != null) {
                            Glide.with(getApplicationContext())
                                    .load(new File(path))
                                    .error(R.drawable.im_default_pic)
                                    .into(headPicView);
                            headPicPath = PhotoSelectUtil.saveHeadPhoto(bm);
                            presenter.uploadAvatar(headPicPath);
                        }
                    }
                }
            }

            // Hands the updated user to the presenter after every result that did not throw.
            presenter.setUser(user);
        } catch (Exception e) {

        }
    }

    /**
     * 拼接语言名字
     * @param languages 语言列表
     * @return 以逗号为分割的语言名字，超过两个时为语言数量
     */
    private String joinLanguageNames(ArrayList<LanguageInfo> languages){
        String names = "";
        if (languages.size() > 2) {
            names = String.format(getString(R.string.lang_count), languages.size());
        } else {
            for (int i = 0; i < languages.size(); i++) {
                if (i != 0) {
                    names += ",";
                }
                names = names + languages.get(i).getFull_name();
            }
        }
        return names;
    }

    /**
     * 兴趣标签的拼接
     */
    private String joinTagNames(List<Tag> userTags){
        String tagStr = "";
        for (int m = 0; m < userTags.size(); m++) {

            if (m < 2) {
                if (m != 0) {
                    tagStr += ",";
                }
                tagStr = tagStr + userTags.get(m).getTag_name();

            } else {
                // This assignment repeats for every tag past the second and gives the same value
                // each time.
                tagStr = userTags.size() + " " + getString(R.string.tagsNum);
            }
        }
        return tagStr;
    }

    @Override
    public void onBirthdaySelected(int year, int month, int day) {
        // Builds the date without zero padding and uses the month exactly as given, so 1990, 5 and
        // 3 give "1990-5-3".
        String birthday = year + "-" + month + "-" + day;
        birthdayValue.setText(birthday);
        user.setBirthday(birthday);
    }

    @Override
    public void OnSelectModer(int type) {
        // Type 0 opens the camera and type 1 opens PicActivity in mode 1. Other values do nothing.
        switch (type) {
            case 0:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String targetFile = AndroidUtilities.createImageFile().getAbsolutePath();
                // Keeps the folder of a newly created image file but uses the fixed name
                // regheadpic.jpg, so each capture overwrites the same file.
                headPicPath = targetFile.substring(0, targetFile.lastIndexOf("/") + 1) + "regheadpic.jpg";

                File out = new File(headPicPath);
                if (out != null)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
                startActivityForResult(intent, 5);
                break;
            case 1:
                Intent i = new Intent(this, PicActivity.class);
                i.putExtra("mode", 1);
                startActivityForResult(i, 7);
                break;
        }
    }

    @Override
    public void setAvatar(String avatar) {
        user.setAvatar_original(avatar);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 接受选择标签页面传递的修改标签事件
     * @param e 传递的标签信息
     */
    public void onEventMainThread(SelectTagActivity.UpdateTagEvent e){
        // greenrobot EventBus calls onEventMainThread methods on the main thread. The tags and
        // their label are replaced here because the tag screen is not opened for a result.
        List<Tag> userTags = e.tags;
        user.setUser_tag(userTags);
        tagValue.setText(joinTagNames(userTags));
    }

    /**
     * Event payload wrapping a User.
     */
    public static class UserInfoEditEvent {

        public User user;

        public UserInfoEditEvent(User user) {
            this.user = user;
        }
    }
}
