/*
 * Collects the remaining details for a topic (reward, service or dynamic, as updateViewsForType's
 * comment numbers them 1, 2 and 3) whose text and media arrive as Intent extras, then publishes
 * it. initData reads the extras and seeds the label list; initView2 binds the views and depends on
 * imagePaths and topicLabels already being filled. Dialogs and child activities return the
 * channel, languages, chat time, labels and any new photo or video through listener callbacks and
 * onActivityResult, all into shared fields. release() checks those fields in a fixed order and
 * opens TopicShareDialog; publishTopic() then packs them into an UploadModel for
 * SendTopicPresenter.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.TopicLabelShowAdapter;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.Constants;
import cc.obnovo.component.CustomListView;
import cc.obnovo.component.MessageDialog;
import cc.obnovo.component.OnItemClickListener;
import cc.obnovo.component.SelectChannelDialog;
import cc.obnovo.component.SelectShowTypeDialog;
import cc.obnovo.component.SelectTimeDialog;
import cc.obnovo.component.TopicLangDialog;
import cc.obnovo.component.TopicShareDialog;
import cc.obnovo.component.tourguide.Overlay;
import cc.obnovo.component.tourguide.Pointer;
import cc.obnovo.component.tourguide.TourGuide;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.datacenter.model.TopicChannel;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.TopicLabelMulti;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.SendTopicPresenter;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.DensityUtil;
import cc.obnovo.utils.FileReadUtil;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.SharedPreferencesUtil;
import cc.obnovo.utils.StringUtil;

import com.bumptech.glide.Glide;
import com.duanqu.qupai.auth.QupaiAuthListener;
import com.duanqu.qupaicustomui.QuPaiManager;
import com.duanqu.qupaicustomui.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscription;

import timber.log.Timber;

/**
 * 发布话题
 */
public class ReleaseModeActivity extends BaseActivity implements OnItemClickListener, SelectShowTypeDialog.SelectShowTypeDialogListener, SelectTimeDialog.SelectTimeListener, TopicLangDialog.TopicLangListener {
    /**
     * Container for the price, time and language rows; visible for types 1 and 2, hidden for type
     * 3.
     */
    private LinearLayout requirements;
    private List<View> views = new ArrayList<>();
    private ImageView imageView, fileTypeIv;
    private CustomListView topic_label_list;
    private EditText inputPrice;
    private TextView unitLabel, mTime, languageLabel, timeLabel, chargedLabel, serviceTips;//服务计费单位
    private RelativeLayout relativeLayoutI, timeRl, languageRl;
    private EditText etContent;
    private Button addButton;
    private CheckBox settingCheckbox;
    private LinearLayout tipCharges;
    private TopicChannel topicChannel;
    private TopicLabelShowAdapter topicLabelAdapter;
    private String stringArray[];
    /**
     * Topic kind, overwritten from the topic_type extra in initData; it picks the title, the
     * layout, the validation rules and is sent as the pay type.
     */
    private int topicType = 3;
    private int defaultPayType = 2;
    private SendTopicPresenter sendTopicPresenter;
    /**
     * Requested chat length in minutes, the unit refreshTimeLabel formats; 30 until
     * SelectTimeDialog reports a value, and set to 0 for type 3.
     */
    private long chatTime = 30;
    /**
     * False only when the current user's currency is exactly "CNY"; any other value, including
     * null, counts as dollars and picks the sign shown in the minimum-price message.
     */
    private boolean isDollar;
    private TextView tvSelectChannel;
    /**
     * Created on the first channel click and reused for later ones.
     */
    private SelectChannelDialog.ISelectChannel iSelectChannel;
    private RelativeLayout guazaiLayout;
    private TopicShareDialog topicShareDialog;
    private int showType = 1; //1图片2视频
    /**
     * Parsed from inputPrice after every edit; 0 when the field is empty, and forced to 0 for type
     * 3.
     */
    private double price = 0;
    /**
     * Written by updateShareFlag and by updateViewsForType(3); while false, release() passes every
     * check and then does nothing.
     */
    private boolean canPublish = false;//是否能显示分享页面

    /**
     * Draft values taken from the Intent in initData; request codes 112 and 113 replace the media
     * set, and publishTopic sends them as they stand.
     */
    private String content;
    private String imgPath;
    private String voicePath;
    private String videoPath;
    private String coverPath;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    /**
     * Only index 0 is ever displayed, as the preview in imageView.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Joined with "/" into names for languageLabel and with "," into ids for publishing.
     */
    private List<LanguageInfo> selectedLanguages = new ArrayList<LanguageInfo>();
    /**
     * Shared by reference with topicLabelAdapter, so each add or remove here must be followed by
     * notifyDataSetChanged.
     */
    private List<TopicLabel> topicLabels = new ArrayList<TopicLabel>();

    /**
     * Preference key recording whether the first-run guide has already been shown.
     */
    private String releaseModeKey = "release_mode";
    /**
     * Guide currently on screen; set back to null once the overlay is tapped.
     */
    TourGuide mTutorialHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_mode2);
        // Built here, before any click that routes to the presenter.
        sendTopicPresenter = new SendTopicPresenter(this);
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_close_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title re-picked on every resume; a type other than 1, 2 or 3 leaves the title unchanged.
        switch (topicType) {
            case 1:
                setToolbarTitle(getString(R.string.reward));
                break;
            case 2:
                setToolbarTitle(getString(R.string.service));
                break;
            case 3:
                setToolbarTitle(getString(R.string.dynamic));
                break;
        }
        // The language label is redrawn on each resume as well as in initView2.
        refreshLanguageLabel();
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    public void initData() {
        // user is dereferenced below without a null check, so a current user must exist by this
        // point.
        User user = getLangLandApp().getCurrentUser();
        content = getIntent().getStringExtra("content");
        imgPath = getIntent().getStringExtra("img_path");
        voicePath = getIntent().getStringExtra("voice_path");
        videoPath = getIntent().getStringExtra("video_path");
        coverPath = getIntent().getStringExtra("cover_path");
        // Without extras the screen acts as a photo-type, dynamic topic.
        showType = getIntent().getIntExtra("show_type", 1);
        topicType = getIntent().getIntExtra("topic_type", 3);
        stringArray = getIntent().getStringArrayExtra("");
        duration = getIntent().getLongExtra("duration", 0);
        // Default dimensions come from Constants when the caller sends none.
        videoWidth = getIntent().getIntExtra("video_width", Constants.defaultWidth);
        videoHeight = getIntent().getIntExtra("video_height", Constants.DEFAULT_HEIGHT);
        // imgPath is added before coverPath, so a photo, when present, is the preview at index 0.
        if (null != imgPath) {
            imagePaths.add(imgPath);
        }

        if (null != coverPath) {
            imagePaths.add(coverPath);
        }
        // A user with a school gets that school's topic pre-added as the first label, built from
        // the user's school topic id and name.
        if (!TextUtils.isEmpty(user.getSchool_name())) {
            TopicLabel topicLabel = new TopicLabel();
            topicLabel.setTopic_id(user.getSchool_topic_poly_id());
            TopicLabelMulti multi = new TopicLabelMulti();
            multi.setTopic_poly_title(user.getSchool_name());
            topicLabel.setTopic_poly_multi(multi);
            topicLabels.add(topicLabel);
        }
        // An optional caller-supplied label is appended after the school label, with none of the
        // title check used in onActivityResult.
        if (getIntent().getParcelableExtra("select_topic_label") != null)
            topicLabels.add((TopicLabel) getIntent().getParcelableExtra("select_topic_label"));
    }

    @Override
    public void initView2() {
        setBackNavigation(false);
        findViewById(R.id.layout_select_channel).setOnClickListener(this);
        tvSelectChannel = (TextView) findViewById(R.id.tv_select_channel);
        tipCharges = (LinearLayout) findViewById(R.id.tipCharges);
        serviceTips = (TextView) findViewById(R.id.servicetips);
        unitLabel = (TextView) findViewById(R.id.unit);
        etContent = (EditText) findViewById(R.id.et_content);
        timeRl = (RelativeLayout) findViewById(R.id.mtimeRl);
        languageRl = (RelativeLayout) findViewById(R.id.language);
        relativeLayoutI = (RelativeLayout) findViewById(R.id.relativeLayout_i);
        guazaiLayout = (RelativeLayout) findViewById(R.id.guazai_lin);
        timeLabel = (TextView) findViewById(R.id.time_label);
        languageLabel = (TextView) findViewById(R.id.language_label);
        chargedLabel = (TextView) findViewById(R.id.charged_label);
        inputPrice = (EditText) findViewById(R.id.input_price);
        requirements = (LinearLayout) findViewById(R.id.requirements);
        mTime = (TextView) findViewById(R.id.time);
        topic_label_list = (CustomListView) findViewById(R.id.topic_label_list);
        imageView = (ImageView) findViewById(R.id.image_view);
        fileTypeIv = (ImageView) findViewById(R.id.filetypeIv);
        settingCheckbox = (CheckBox) findViewById(R.id.setting_checkbox);
        addButton = (Button) findViewById(R.id.add_button);
        addButton.setOnClickListener(this);
        // The adapter shows topicLabels itself, so removing by position in onItemClick lines up
        // with the rows.
        topicLabelAdapter = new TopicLabelShowAdapter(this, topicLabels);
        topic_label_list.setAdapter(topicLabelAdapter);
        topic_label_list.setOnItemClickListener(this);
        relativeLayoutI.setOnClickListener(this);
        // Runs after every view is bound because it writes to them; for type 3 it also turns on
        // canPublish.
        updateViewsForType(topicType);
        // Keeps the price field a plain decimal with at most two places; every setText below fires
        // this watcher again on the corrected text.
        inputPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: "12.345" has 3 digits after the dot at index 2 (6 - 1 - 2 = 3), so it
                // is cut to "12.34" and the cursor moves to the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        inputPrice.setText(s);
                        inputPrice.setSelection(s.length());
                    }
                }
                // A field holding only "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    inputPrice.setText(s);
                    inputPrice.setSelection(2);
                }

                // "05" collapses to "0" and the rest of this pass is skipped, while "0.5" is kept
                // because its second character is the dot.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        inputPrice.setText(s.subSequence(0, 1));
                        inputPrice.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the field again rather than the editable; "0." parses to 0.0, which for
                // types 1 and 2 turns canPublish off.
                if (!StringUtil.isEmpty(inputPrice.getText().toString())) {
                    price = Double.parseDouble(inputPrice.getText().toString());
                    unitLabel.setVisibility(View.VISIBLE);
                } else {
                    unitLabel.setVisibility(View.GONE);
                    price = 0;
                }
                updateShareFlag();
            }
        });

        // Both labels are drawn from the current selection and chatTime before the user touches
        // them.
        refreshLanguageLabel();
        refreshTimeLabel();
        // A voice note takes precedence over video for the small type badge.
        if (null != voicePath) {
            fileTypeIv.setVisibility(View.VISIBLE);
            fileTypeIv.setImageDrawable(getResources().getDrawable(R.mipmap.audio_s_icon));
        } else if (null != videoPath) {
            fileTypeIv.setVisibility(View.VISIBLE);
            fileTypeIv.setImageDrawable(getResources().getDrawable(R.mipmap.video_s_icon));
        }

        // Needs at least one of img_path or cover_path in the Intent, since with neither the list
        // is empty and get(0) throws.
        Glide.with(getApplicationContext())
                .load(imagePaths.get(0))
        .into(imageView);

        // The first-run guide points at the show-type row.
        showGuide(relativeLayoutI);

        if ("CNY".equals(LangLandApp.instance.getCurrentUser().getCurrency())) {
            isDollar = false;
            unitLabel.setText("\uffe5");
            // Only a hint that literally contains "1 USD" changes here.
            inputPrice.setHint(inputPrice.getHint().toString().replace("1 USD", "1 RMB"));
        } else {
            isDollar = true;
            unitLabel.setText("$");
        }

        // The posting-permission check runs only for dynamic topics.
        if (3 == topicType) {
            checkUserAuth();
        }
    }

    /**
     * 悬挂发布 用户认证检测
     */
    private void checkUserAuth() {
        // Asks the server whether the user's identity and profile are complete; the loading
        // actions show and hide progress around the call.
        Subscription subscription = NetworkManager.getInstance()
                .userAuthIsPerfect(showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<Map<String, Integer>>() {
                    @Override
                    public void onSuccess(Map<String, Integer> stringIntegerMap) {
                        if (stringIntegerMap != null) {
                            // The layout is revealed only when both flags equal 1; any other
                            // answer, or a failure, leaves it as the layout set it.
                            if (1 == stringIntegerMap.get("identity") && 1 == stringIntegerMap.get("is_perfect")) {
                                guazaiLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        Log.i("i", "i");
                    }
                });
        // Kept in the base activity's subscriptions collection rather than dropped.
        subscriptions.add(subscription);
    }

    private void showGuide(View view) {
        // The flag is cleared before the guide is built, so it shows at most once even if the
        // screen closes mid-guide.
        boolean isFirstShow = SharedPreferencesUtil.getBoolean(this, releaseModeKey, true);
        if (isFirstShow) {
            SharedPreferencesUtil.putBoolean(this, releaseModeKey, false);
            int width = DensityUtil.dip2px(this, 200);

            // Tapping the overlay cleans up the guide and forgets the handler.
            mTutorialHandler = TourGuide.init(this).with(TourGuide.Technique.Click)
                    .setPointer(new Pointer()).setToolTipGravity(Gravity.TOP).setToolTipShadow(false)
                    .setToolTipDescription(getString(R.string.release_mode_tips))
                    .setToolTipButtonText(getString(R.string.i_know))
                    .setToolTipMarginLeft(DensityUtil.dip2px(this, 20))
                    .setToolTipWidth(width)
                    .setOverlayBackgroundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.home_bg))
                    .overlayDisableClick(false)
                    .overlayDisableClickThroughHole(false)
                    .setOverlayStyle(Overlay.Style.RoundRectangle)
                    .setOverlayOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The handler may already be null if the overlay is tapped again.
                            if (mTutorialHandler != null) {
                                mTutorialHandler.cleanUp();
                            }
                            mTutorialHandler = null;
                        }
                    })
                    .playOn(view);
        }
    }

    @Override
    public void onClick(View v) {
        // Listeners are attached in this file only to the channel row, the add button and the
        // show-type row; the language, time and publish cases run only if clicks on those views
        // reach this method some other way.
        switch (v.getId()) {
            case R.id.relativeLayout_i:
                //显示方式
                SelectShowTypeDialog selectShowTypeDialog = new SelectShowTypeDialog();
                selectShowTypeDialog.setSelectShowTypeDialogListener(this);
                selectShowTypeDialog.show(getSupportFragmentManager(), "");
                break;
            case R.id.language:
                //要求语言
                if (null == app.getCurrentUser().getUser_language() || 0 == app.getCurrentUser().getUser_language().size()) {
                    showUserInfoError();
                } else {
                    TopicLangDialog topicLangDialog = new TopicLangDialog();
                    if (topicType == 2) {//如果话题类型是服务的时候，只筛选等级不低于4的语言
                        List<LanguageInfo> userLangs = new ArrayList<LanguageInfo>();
                        for (LanguageInfo lang : app.getCurrentUser().getUser_language()) {
                            if (lang.getLevel() >= 4)
                                userLangs.add(lang);
                        }
                        topicLangDialog.setLangs(userLangs);
                    } else {
                        topicLangDialog.setLangs(app.getCurrentUser().getUser_language());
                    }
                    // The picked languages return through selectLang.
                    topicLangDialog.setActivity(this);
                    topicLangDialog.setLangListener(this);
                    topicLangDialog.show(getSupportFragmentManager(), "selectSparringLangDialog");
                }
                break;
            case R.id.mtimeRl:
                //所需时长
                SelectTimeDialog selectTimeDialog = new SelectTimeDialog();
                selectTimeDialog.setSelectTimeListener(this);
                selectTimeDialog.show(getSupportFragmentManager(), "selectTimeDialog");
                break;
            case R.id.layout_select_channel:
                //选择频道
                if (null == iSelectChannel) {
                    iSelectChannel = new SelectChannelDialog.ISelectChannel() {
                        @Override
                        public void select(TopicChannel topicChannel) {
                            if (null != topicChannel) {
                                ReleaseModeActivity.this.topicChannel = topicChannel;
                                tvSelectChannel.setText(ReleaseModeActivity.this.topicChannel.getTitle());
                            }
                        }
                    };
                }
                sendTopicPresenter.showChannelDialog(iSelectChannel);
                break;
            case R.id.add_button:

                // Request code 111 matches the label case in onActivityResult.
                startActivityWithRequestCode(TopicLabelSearchActivity.class, 111);
                break;
            case R.id.publish:
                release();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data Intent is ignored, and resultCode is never checked.
        if (null != data) {
            switch (requestCode) {
                case 111:
                    // Duplicates are found by comparing poly titles, not ids: if the school label
                    // is titled "X", picking another label titled "X" adds nothing.
                    TopicLabel topicLabel = data.getParcelableExtra("topic_label");
                    if (null != topicLabel) {
                        boolean isAdd = true;
                        if (topicLabels.size() == 0) {
                            topicLabels.add(topicLabel);
                        } else {
                            for (TopicLabel item : topicLabels) {
                                if (item.getTopic_poly_multi().getTopic_poly_title().equals(topicLabel.getTopic_poly_multi().getTopic_poly_title())) {
                                    isAdd = false;
                                    break;
                                }
                            }
                            if (isAdd) {
                                topicLabels.add(topicLabel);
                            }

                        }
                        topicLabelAdapter.notifyDataSetChanged();
                    }
                    break;
                // Switching to a photo clears the video fields but keeps any voice note, so the
                // badge shows audio when voice is still set.
                case 112:
                    //图片
                    videoPath = "";
                    coverPath = "";
                    duration = 0;
                    showType = 1;
                    imgPath = data.getStringExtra("image_path");
                    imagePaths.clear();
                    imagePaths.add(imgPath);
                    Glide.with(getApplicationContext()).load(imagePaths.get(0)).into(imageView);
                    if (!TextUtils.isEmpty(voicePath)) {
                        fileTypeIv.setVisibility(View.VISIBLE);
                        fileTypeIv.setImageDrawable(getResources().getDrawable(R.mipmap.audio_s_icon));
                    } else {
                        fileTypeIv.setVisibility(View.GONE);
                    }
                    break;
                // Switching to video drops both the photo and the voice note, and the preview
                // loads from videoPath rather than the cover.
                case 113:
                    //视频
                    imgPath = "";
                    voicePath = "";
                    showType = 2;
                    videoPath = data.getStringExtra("video_path");
                    coverPath = data.getStringExtra("cover_path");
                    duration = data.getLongExtra("duration", 0);
                    videoWidth = data.getIntExtra("video_width", Constants.defaultWidth);
                    videoHeight = data.getIntExtra("video_height", Constants.DEFAULT_HEIGHT);
                    imagePaths.clear();
                    imagePaths.add(videoPath);
                    fileTypeIv.setVisibility(View.VISIBLE);
                    fileTypeIv.setImageDrawable(getResources().getDrawable(R.mipmap.video_s_icon));
                    Glide.with(getApplicationContext()).load(imagePaths.get(0)).into(imageView);
                    break;
            }
        }
    }

    /**
     * 发布
     */
    private void release() {

        // Checks run in this order and only the first failure is reported; for types 1 and 2 the
        // price must lie in [1, 9999], so 0.5 or 10000 is rejected.
        content = etContent.getText().toString();
        if (3 != topicType && price < 1) {
            String softPrice = getString(R.string.min_price_fail);
            if (!isDollar)
                softPrice = softPrice.replace("$", "\uffe5");
            showMessageDialog(getString(R.string.tip), softPrice, null);
        } else if (price > 9999 && 3 != topicType) {
            showMessageDialog(getString(R.string.tip), getString(R.string.max_price_fail), null);
        } else if (TextUtils.isEmpty(voicePath) && 1 == showType && (content == null | "".equals(content))) {
            if (1 == topicType) {
                showMessageDialog(getString(R.string.tip), getString(R.string.publish_service_tips), null);
            } else if (2 == topicType) {
                showMessageDialog(getString(R.string.tip), getString(R.string.publish_service_tips), null);
            } else {
                showMessageDialog(getString(R.string.tip), getString(R.string.publish__dynamic_tips), null);
            }
        } else if (topicLabels.size() == 0) {
            showMessageDialog(getString(R.string.tip), getString(R.string.topic_label_fail), null);
        } else if (null == topicChannel) {
            showMessageDialog(getString(R.string.tip), getString(R.string.channel_fail), null);
        } else if (canPublish) {
            // An incomplete profile goes to the profile editor; languages are required for every
            // type except 3.
            if (1 == getLangLandApp().getCurrentUser().getIs_perfect()) {
                if ((null == selectedLanguages || 0 == selectedLanguages.size()) && 3 != topicType) {
                    showMessageDialog(getString(R.string.tip), getString(R.string.filter_language_fail), null);
                } else {
                    // publishTopic reads this dialog's share modes, so it must run only after this
                    // branch has created it.
                    topicShareDialog = new TopicShareDialog();
                    topicShareDialog.setActivity(this);
                    topicShareDialog.show(getSupportFragmentManager(), "TopicShareDialog");
                }
            } else {
                showUserInfoError();
            }
        }
    }

    public void publishTopic() {
        // Language ids are comma-joined, e.g. ids 3 and 7 give "3,7"; no selection sends an empty
        // string.
        String languageStr = "";

        if (null != selectedLanguages && selectedLanguages.size() > 0) {
            for (int i = 0; i < selectedLanguages.size(); i++) {
                if (i > 0) {
                    languageStr += ",";
                }
                languageStr += selectedLanguages.get(i).getLanguage_id();
            }
        }
        UploadModel uploadModel = new UploadModel();
        uploadModel.setShow_type(showType);
        uploadModel.setImage_url(imgPath);
        uploadModel.setVoice_url(voicePath);
        uploadModel.setCover_url(coverPath);
        uploadModel.setVideo_url(videoPath);
        uploadModel.setVideo_width(videoWidth);
        uploadModel.setVideo_height(videoHeight);
        uploadModel.setContent(content);
        uploadModel.setPay_type(topicType);
        uploadModel.setChat_time(chatTime);
        uploadModel.setPrice(price);
        uploadModel.setTopicLabels(topicLabels);
        uploadModel.setDuration(duration);
        uploadModel.setLanguage_id(languageStr);
        // topicChannel is non-null here only because release() refuses to open the share dialog
        // without a channel.
        uploadModel.setChannel_id(topicChannel.getId() + "");
        // A checked box sends 1 (private), unchecked sends 0.
        uploadModel.setIs_private(settingCheckbox.isChecked() ? 1 : 0);

        // Each chosen share mode is sent as the string form of its numeric value.
        List<Constants.ShareMode> shareModes = topicShareDialog.getSelectModes();

        List<String> shares = new ArrayList<>();
        for (Constants.ShareMode mode : shareModes) {
            shares.add(String.valueOf(mode.getValue()));
        }
        uploadModel.setShare_modes(shares);

        sendTopicPresenter.publish(uploadModel);

    }

    public void closeActivity() {
        finish();
    }

    private void showUserInfoError() {
        // Confirming opens the profile editor with the current user and a topic flag set to true;
        // cancelling does nothing.
        showConfirmDialog(getString(R.string.tip), getString(R.string.user_info_error), new MessageDialog.MessageDialogListener() {
            @Override
            public void confirm() {
                Intent intent = new Intent(ReleaseModeActivity.this, UserInfoEditActivity.class);
                intent.putExtra("user", getLangLandApp().getCurrentUser());
                intent.putExtra("topic", true);
                startIntentSlideRight(intent);
            }

            @Override
            public void cancel() {
            }
        });
    }


    /**
     * 1.悬赏话题 2.服务话题 3.动态话题
     *
     * @param type 话题类型
     */
    public void updateViewsForType(int type) {
        // Types 1 and 2 differ only in labels and hints and leave price and canPublish alone,
        // while type 3 also zeroes price and chatTime and allows publishing; any other value
        // changes nothing.
        switch (type) {
            case 1:
                chargedLabel.setText(getString(R.string.pay));
                unitLabel.setVisibility(View.GONE);
                mTime.setText(getString(R.string.requiredLength));
                requirements.setVisibility(View.VISIBLE);
                etContent.setHint(getString(R.string.publish_reward_tips));
                serviceTips.setText(getString(R.string.servicetips));
                tipCharges.setVisibility(View.GONE);
                break;
            case 2:
                unitLabel.setVisibility(View.GONE);
                requirements.setVisibility(View.VISIBLE);
                etContent.setHint(getString(R.string.publish_service_tips));
                mTime.setText(R.string.servicetime);
                serviceTips.setText(R.string.servicetips2);//提示文字
                chargedLabel.setText(getString(R.string.charged));
                tipCharges.setVisibility(View.GONE);
                break;
            case 3:
                etContent.setHint(getString(R.string.publish__dynamic_tips));
                requirements.setVisibility(View.GONE);
                tipCharges.setVisibility(View.GONE);
                price = 0;
                chatTime = 0;
                canPublish = true;
                break;

        }
    }


    //检测是否允许显示分享页面
    private void updateShareFlag() {

        // Types 1 and 2 need a price above 0; an unknown type leaves the flag as it was.
        switch (topicType) {
            case 1://悬赏话题
                if (price > 0)
                    canPublish = true;
                else
                    canPublish = false;
                break;
            case 2://服务话题
                if (price > 0)
                    canPublish = true;
                else
                    canPublish = false;
                break;
            case 3://动态话题
                canPublish = true;
                break;
        }
    }

    /**
     * 刷新语言标签
     */

    private void refreshLanguageLabel() {
        // Does nothing when the user has no languages, so the label keeps its previous text.
        if (null != app.getCurrentUser().getUser_language() && app.getCurrentUser().getUser_language().size() > 0) {
            if (null == selectedLanguages) {
                for (LanguageInfo info : app.getCurrentUser().getUser_language()) {
                    if (info.getType() == 0) {
                        selectedLanguages.add(info);
                    }
                }
            }

            String fullName = "";
            // Names are joined with "/", e.g. two languages give "A/B"; an entry with no full name
            // is looked up by its English name through FileReadUtil.
            for (int i = 0; i < selectedLanguages.size(); i++) {
                LanguageInfo languageInfo = selectedLanguages.get(i);
                if (i > 0) {
                    fullName += "/";
                }
                if (StringUtil.isEmpty(languageInfo.getFull_name())) {
                    fullName += FileReadUtil.findLanguageByEnglishName(this, languageInfo.getEn_name()).getFull_name();
                } else {
                    fullName += languageInfo.getFull_name();
                }
            }
            languageLabel.setText(fullName);
        }
    }

    /**
     * 刷新时间标签
     */
    private void refreshTimeLabel() {
        // Over 60 minutes shows hours as a float, so 90 becomes "1.5" plus the hour suffix;
        // exactly 60 stays in minutes.
        if (chatTime > 60) {
            float hourLabel = chatTime / 60f;
            timeLabel.setText(hourLabel + getString(R.string.hour));
        } else {
            timeLabel.setText(chatTime + getString(R.string.minute));
        }
    }

    @Override
    public void OnSelectTime(long chatTime) {
        // Stored and shown at once; publishTopic sends this value.
        this.chatTime = chatTime;
        refreshTimeLabel();
    }


    @Override
    public void selectLang(List<LanguageInfo> selectedLangs) {
        // The dialog's list becomes the selection itself, and the label is redrawn from it.
        selectedLanguages.clear();
        selectedLanguages = selectedLangs;
        refreshLanguageLabel();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Removes the tapped label by its row position; any exception, such as a position outside
        // the list, is swallowed and the list is left as it was.
        try {
            topicLabels.remove(i);
            topicLabelAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }


    private void cancel() {
        // Confirming logs the post_abandon event and closes the screen; cancelling keeps the draft
        // open.
        showConfirmDialog(getString(R.string.tip), getString(R.string.cancel_save_topic), new MessageDialog.MessageDialogListener() {
            @Override
            public void confirm() {
                MobclickAgentEvent.onEvent(getApplicationContext(), "post_abandon");
                finish();
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result = false;

        // The close icon asks for confirmation instead of finishing directly.
        if (item.getItemId() == R.id.action_close) {
            cancel();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected boolean navigateUp() {
        cancel();
        return true;
    }

    @Override
    public void OnSelectModer(int index) {
        // Index 0 opens the camera for request 112; index 1 opens the recorder for request 113,
        // after authorizing the QuPai recorder when it is not yet authorized.
        switch (index) {
            case 0://照片
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("update_flag", true);
                startActivityForResult(intent, 112);
                break;
            case 1://视频
                //判断是否有授权
                if (!QuPaiManager.getInstance().isAuthorized()) {
                    QuPaiManager.getInstance().initAuth(LangLandApp.instance, new QupaiAuthListener() {
                        @Override
                        public void onAuthError(int errorCode, String msg) {
                            // On failure the manager is marked unauthorized and the recorder is
                            // not opened.
                            dismissLoading();
                            Timber.e("ErrorCode" + errorCode +
                                    "message" + msg);
                            QuPaiManager.getInstance().setAuthorized(false);
                            //授权错误处理，msg错误信息；
                        }

                        @Override
                        public void onAuthComplte(int errorCode, String msg) {
                            dismissLoading();
                            Timber.e("onAuthComplte" + errorCode);
                            // The message from a successful auth is kept as the recorder's access
                            // token before the recorder opens.
                            Constant.accessToken = msg;
                            QuPaiManager.getInstance().setAuthorized(true);
                            openVideoActivity();
                            //授权成功，可以在次跳转录制页面了
                        }
                    });
                } else {
                    openVideoActivity();
                }
                break;
        }
    }

    private void openVideoActivity() {
        // Request code 113 pairs with the video case in onActivityResult.
        Intent intent1 = new Intent(this, cc.obnovo.activity.VideoActivity.class);
        intent1.putExtra("update_flag", true);
        startActivityForResult(intent1, 113);

    }
}
