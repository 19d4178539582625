/*
 * Binds one topic post into up to three view sections of a host activity: the poster's profile
 * strip, the post body with its image, audio or video, and a row of actions. Build it first, then
 * call setT (and setTopicRecommand if there is one), then updateView; each update method reads the
 * shared field t. Clicks go through onClick, which first tells the optional TopicViewOperListener
 * which topic is being handled. Playback shares the playing and pause flags with a Handler
 * runnable that polls the position every 500 ms. Follow, delete, recommend, report, collect and
 * share send requests through NetworkManager and update the views or the listener when a reply
 * comes back.
 */
package cc.obnovo.component;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.obnovo.R;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.LoginActivity;
import cc.obnovo.activity.PresentMoneyActivity;
import cc.obnovo.activity.SelectUserOrGroupActivity;
import cc.obnovo.activity.TopicLabelListActivity;
import cc.obnovo.activity.UserInfoActivity;
import cc.obnovo.activity.VideoPlayerActivity;
import cc.obnovo.activity.WebActivity;
import cc.obnovo.activity.base.SuperBaseActivity;
import cc.obnovo.adapter.TopicLabelShowAdapter;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.tourguide.TourGuide;
import cc.obnovo.database.DataHelper;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.Label;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.datacenter.model.Share;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.TopicRecommand;
import cc.obnovo.fragment.ChannelFragment;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.presenter.StatisticsPresenter;
import cc.obnovo.utils.DensityUtil;
import cc.obnovo.utils.FileReadUtil;
import cc.obnovo.utils.IntimacyUtil;
import cc.obnovo.utils.MobclickAgentEvent;
import cc.obnovo.utils.MyTypeFaceSpan;
import cc.obnovo.utils.SoundManager;
import cc.obnovo.utils.StringUtil;
import cc.obnovo.utils.ToolsUtils;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;

/**
 * 自定义组件
 */
public class TopicView implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener,View.OnClickListener,LLMediaController.LLMediaControllerStatusChangedListener,OnItemClickListener,ReportResonDialog.SelectReportResonListener,SelectReportDialog.SelectReportDialogListener,ShareDialog.SelectShareModeListener,SoundManager.MediaPlayerListener{
	/**
	 * Collapsed state of the info text; updateTopicInfo resets to it on every bind.
	 */
	public final int SHRINK_UP_STATE = 1;
	/**
	 * Expanded state, entered when the truncated info text is tapped; the next tap returns to
	 * SHRINK_UP_STATE.
	 */
	public final int SPREAD_STATE = 2;
	public int mState = SHRINK_UP_STATE;
	/**
	 * Topic being shown. updateUserInfo and updateTopicInfo return early when it is null, but
	 * updateOtherInfo, onClick and the request methods dereference it directly, so setT must run
	 * before them.
	 */
	private Topic t;
	/**
	 * Optional recommendation context; when present and complete, updateUserInfo shows a "#title"
	 * reason row above the profile.
	 */
	private TopicRecommand topicRecommand;
	private SuperBaseActivity context;
	private LayoutInflater inflater;
	public CircleImageView head_pic;
	public LinearLayout praise_linear;
	public LinearLayout more_course;
	public LinearLayout course_line;
	public LinearLayout reward_linear;
	public LinearLayout relay__linear;
	public CircleImageView auth_identity;
	public CircleImageView country_icon;
	public TextView name;
	public TextView auth_name;
	public TextView reason;
	public LinearLayout lang;
	public View scrollView;
	public TextView job;
	public int id;
	public ImageView play;
	public ImageView course_cover;
	public ProgressBar my_progress;
	public ImageView topic_image;
	public TextView info;
	public TextView chat;
	public TextView praise_label;
	public TextView course_name;
	public TextView course_price;
	public TextView zambia_num;
	public TextView relay;
	public TextView time;
	public TextView distance;
	public TextView type_price;
	public TextView topic_language;
	public RelativeLayout server_linear;
	public TextView server_type;
	public TextView server_type_num;
	public MyVideoView player;
	public ProgressBar progressBar2;
	public View more;
	public LinearLayout reason_linear;
	public CustomListView topic_label_list;
	private View user_info;
	public ImageView add_follow;
	public ProgressBar add_follow_progressbar;
	public ImageView reward_icon;
	public ImageView praise_icon;
	public ImageView relay_icon;
	TourGuide mTutorialHandler;
	public LinearLayout intimacy_lin;
	public LinearLayout intimacy_user_lin;
	public View intimacy_icon;
	/**
	 * True while audio is playing (set in play) or once the video is prepared (set in onPrepared);
	 * cleared by stop and the completion callbacks.
	 */
	private boolean playing = false;
	/**
	 * True while playback is paused; the progress runnable skips updates in that state but keeps
	 * rescheduling itself.
	 */
	private boolean pause = false;
	/**
	 * Passed to SelectReportDialog when the "more" menu is built, to show or hide the
	 * cancel-collect option.
	 */
	private boolean cancelCollect = false;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * progress runnable runs on that thread.
	 */
	private Handler handler = new Handler();
	private View userInfoView;
	private View topicInfoView;
	private View otherInfoView;
	private View topic_label_line;
	/**
	 * Usable content width, the screen width minus 20dp. Set in initOtherInfo and set again in the
	 * portrait branch of updateTopicInfo.
	 */
	int maxWidth = 0;
	/**
	 * Number of 38dp intimacy avatar slots that fit beside the intimacy icon; keeps its default of
	 * 5 until initOtherInfo computes it.
	 */
	int maxSize = 5;
	/**
	 * Set only by the two-argument constructor; selectMode uses it so the recipient-selection
	 * result goes back to the fragment rather than to the activity.
	 */
	private ChannelFragment fragment;
    /**
     * Progress ticker. Show type 1 reads the position from the shared SoundManager, and any other
     * type reads it from the video view. It reposts itself every 500 ms, so only
     * handler.removeCallbacks ends the chain; each start site removes it before posting so two
     * chains never run at once.
     */
    private Runnable updateRedProgress = new Runnable() {
        @Override
        public void run() {
            if(playing){
            	if(!pause){
					if(1==t.getShow_type()){
						my_progress.setProgress(SoundManager.getInstance().getCurrentPosition());
					}else{
						my_progress.setProgress(player.getCurrentPosition());
					}
            	}
            }
            //每隔500毫秒执行一次
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Caches the profile-section child views. It must run before updateUserInfo, and the
     * constructors call it only when the activity contains user_info_root.
     */
    public void initUserInfo(View userInfoView) {
		this.userInfoView = userInfoView;
		head_pic = (CircleImageView)userInfoView.findViewById(R.id.user_head_pic);
		auth_identity = (CircleImageView)userInfoView.findViewById(R.id.auth_identity);
		country_icon = (CircleImageView)userInfoView.findViewById(R.id.country_icon);
		scrollView = userInfoView.findViewById(R.id.scrollView);
		name = (TextView)userInfoView.findViewById(R.id.name);
		auth_name = (TextView)userInfoView.findViewById(R.id.auth_name);
		lang = (LinearLayout)userInfoView.findViewById(R.id.language);
		reason_linear = (LinearLayout)userInfoView.findViewById(R.id.reason_linear);
		reason = (TextView)userInfoView.findViewById(R.id.reason);
		user_info = userInfoView.findViewById(R.id.user_info);
		add_follow = (ImageView)userInfoView.findViewById(R.id.add_follow);
		add_follow_progressbar = (ProgressBar)userInfoView.findViewById(R.id.add_follow_progressbar);
		job = (TextView)userInfoView.findViewById(R.id.job);
		server_linear = (RelativeLayout)userInfoView.findViewById(R.id.server_linear);
		server_type = (TextView)userInfoView.findViewById(R.id.server_type);
		server_type_num = (TextView)userInfoView.findViewById(R.id.server_type_num);
		type_price = (TextView)userInfoView.findViewById(R.id.type_price);
		topic_language = (TextView)userInfoView.findViewById(R.id.topic_language);
	}
    
    /**
     * Rebinds the profile section for the current t, including click listeners, avatar, badge,
     * follow button, languages, job, paid-service line and price.
     */
    public void updateUserInfo(){
    	if(t != null){
    		reason.setOnClickListener(this);
    		user_info.setOnClickListener(this);
    		head_pic.setOnClickListener(this);
    		add_follow.setOnClickListener(this);
    		reason_linear.setVisibility(View.GONE);
    		type_price.setOnClickListener(this);
    		if(topicRecommand != null){
    			// Any null in the getter chain throws here; the catch hides the reason row instead
    			// of failing the whole bind.
    			try {
    				reason_linear.setVisibility(View.VISIBLE);
        			reason.setText("#"+topicRecommand.getMy_follow_poly().getTopic_poly_multi().getTopic_poly_title());
            		// The tag is read back in onClick's reason case, which casts it to TopicLabel.
            		reason.setTag(topicRecommand.getMy_follow_poly());
        		} catch (Exception e) {
          			reason_linear.setVisibility(View.GONE);
        		}
        	}else{
        		reason_linear.setVisibility(View.GONE);
        	}
    		Glide.with(context).load(t.getProfile().getAvatar_small()).dontAnimate().placeholder(R.mipmap.default_head).into(head_pic);
    		this.name.setText(t.getProfile().getFull_name());
			UserUtil.setAuthBadge(context.getApplicationContext(), t.getProfile(), this.auth_identity);
			UserUtil.loadCountryFlag(context.getApplicationContext(), t.getProfile(), this.country_icon);
    		add_follow_progressbar.setVisibility(View.GONE);
			add_follow.setVisibility(View.VISIBLE);
			// Shows the "following" icon only when a current user exists and the profile's
			// followship record carries that user's id; otherwise it shows the "follow" icon.
			if(context.getLangLandApp().getCurrentUser()!=null&&t.getProfile().getFollowship() != null&&context.getLangLandApp().getCurrentUser().getUser_id().equals(t.getProfile().getFollowship().getUser_id())){
				add_follow.setImageResource(R.mipmap.following_icon1);
			}else{
				add_follow.setImageResource(R.mipmap.follow_icon1);
			}
			
			// The follow button is hidden on the viewer's own posts.
			if(context.getLangLandApp().getCurrentUser()!=null&&context.getLangLandApp().getCurrentUser().getUser_id().equals(t.getProfile().getUser_id())){
				add_follow.setVisibility(View.GONE);
			}
			// This one params object adds a 5dp right margin and is given to every language item
			// except the first.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        params.setMargins(0, 0, DensityUtil.dip2px(context, 5), 0);
    		// Cleared first because updateUserInfo runs again after every follow change (through
    		// synFollow); without this the language items would pile up.
    		lang.removeAllViews();
    		// Users with an authenticated identity show their auth name in place of the language
    		// strip.
    		if(this.t.getProfile().getAuth_identity()>0){
				scrollView.setVisibility(View.GONE);
				auth_name.setVisibility(View.VISIBLE);
				auth_name.setText(this.t.getProfile().getAuth_name());
			}else{
				scrollView.setVisibility(View.VISIBLE);
				auth_name.setVisibility(View.GONE);
		    	if(t.getProfile().getUser_language()!=null){
					boolean firstItem=true;
		    		for(LanguageInfo ll:t.getProfile().getUser_language()){
		    			View view = inflater.inflate(R.layout.activity_user_lang_item, null);
		    			TextView tv = (TextView)view.findViewById(R.id.lang_name);
		    			ImageView lang_level = (ImageView)view.findViewById(R.id.lang_level);
		    			setIcon(lang_level, ll.getLevel());
		    			// Falls back to the locally bundled language table, looked up by English
		    			// name, when the server gave no display name.
		    			if (StringUtil.isEmpty(ll.getFull_name())) {
		    				tv.setText(FileReadUtil.findLanguageByEnglishName(context, ll.getEn_name()).getFull_name());
						} else {
							tv.setText(ll.getFull_name());
						}
		    			if (!firstItem) {
		    				view.setLayoutParams(params);
						}else {
							firstItem=false;
						}
		    			// Type-0 languages are inserted at the front and the others are appended.
		    			// For types [1, 0, 1], the type-0 item ends up first, followed by the two
		    			// type-1 items in their original order.
		    			if(ll.getType()==0){
		    				lang.addView(view, 0);
		    			}else{
		    				lang.addView(view);
		    			}
		    		}
		    	}
			}
			if(!StringUtil.isEmpty(t.getProfile().getJob())){
				job.setText("-"+t.getProfile().getJob());
			} else {
				job.setText("");
			}
			// Pay type 1 shows the reward label and pay type 2 the service label, each with its
			// own order-count format; any other type hides the line.
			if (1==t.getPay_type()) {
				server_linear.setVisibility(View.VISIBLE);
				server_type.setText(context.getString(R.string.t_reward));
				server_type_num.setText(context.getString(R.string.order_nums_l,t.getOrder_num()));
				
			} else if (2==t.getPay_type()) {
				server_type.setText(context.getString(R.string.service));
				server_linear.setVisibility(View.VISIBLE);
				server_type_num.setText(context.getString(R.string.order_nums_p,t.getOrder_num()));
				
			}else {
				server_linear.setVisibility(View.GONE);
			}
			// Builds "symbol + amount + /" and then a duration. A chat time of 2.0 appends "2.0"
			// plus the hour label; a chat time of 0.5 appends 0.5*60.0 = 30.0 plus the minute
			// label.
			String text=UserUtil.getCurrencySymbol(t.getCurrency())+t.getAmount()+"/";
			if (t.getChat_time()>=1.0) {
				text=text+t.getChat_time()+context.getString(R.string.hour);
			}else {
				text=text+t.getChat_time()*60.0+context.getString(R.string.minute);
			}
			type_price.setText(text);
			text = "";
			// language_id is a comma-separated list of ids. Each id is resolved through the local
			// table and joined with " / ", so "3,7" becomes "name3 / name7".
			if(!StringUtil.isEmpty(t.getLanguage_id())){
				String[] languageIds = t.getLanguage_id().split(",");
				for (int i=0;i<languageIds.length;i++) {
					String str = languageIds[i];
					if (i>0) {
						text+=" / ";
					}
					text+=FileReadUtil.findLanguageById(context, str).getFull_name();
				}
			}
			topic_language.setText(text);
    	}
	}

	/**
	 * Caches the post-body child views; it must run before updateTopicInfo.
	 */
	public void initTopicInfo(View topicInfoView) {
		this.topicInfoView = topicInfoView;
		player = (MyVideoView)topicInfoView.findViewById(R.id.videoView);
		topic_image = (ImageView)topicInfoView.findViewById(R.id.topic_image);
		play = (ImageView)topicInfoView.findViewById(R.id.play);
		my_progress = (ProgressBar)topicInfoView.findViewById(R.id.my_progress);
		info = (TextView)topicInfoView.findViewById(R.id.info);
		time = (TextView)topicInfoView.findViewById(R.id.time);
		progressBar2 = (ProgressBar)topicInfoView.findViewById(R.id.progressBar2);
		zambia_num = (TextView)topicInfoView.findViewById(R.id.zambia_num);
		relay = (TextView)topicInfoView.findViewById(R.id.relay);
		distance = (TextView)topicInfoView.findViewById(R.id.distance);
		topic_label_list = (CustomListView)topicInfoView.findViewById(R.id.topic_label_list);
		topic_label_line = topicInfoView.findViewById(R.id.topic_label_line);
	}
	
	/**
	 * Rebinds the post body. It resets playback visuals and the collapse state, sizes the image
	 * and video boxes from the file's dimensions, and starts loading the cover.
	 */
	public void updateTopicInfo() {
		if(t != null){
			play.setOnClickListener(this);
			my_progress.setProgress(0);
			topic_image.setOnClickListener(this);
			// The listener is cleared so untruncated text is not clickable; only the truncating
			// branches below set it again.
			info.setOnClickListener(null);
			mState = SHRINK_UP_STATE;
			if (!StringUtil.isEmpty(t.getContent())) {
				info.setVisibility(View.VISIBLE);
				// Three or more newlines: the text is cut at the offset sumLimitedOffsets gives
				// for three newlines. Otherwise text longer than 80 characters is cut at 80.
				// Either cut gets "..." and an expand icon.
				if(StringUtil.countOccurrences(t.getContent(), "\n")>=3){
					int spos=StringUtil.sumLimitedOffsets(t.getContent(), "\n",3);
					info.setText(t.getContent().substring(0, spos)+"...");
					info.append(MyTypeFaceSpan.buildIconSpannable(context, context.getString(R.string.open_text)));
					info.setOnClickListener(this);
				}else if (t.getContent().length() > 80) {
					info.setText(t.getContent().substring(0,80)+"...");
					info.append(MyTypeFaceSpan.buildIconSpannable(context, context.getString(R.string.open_text)));
					info.setOnClickListener(this);
				}else{
					info.setText(t.getContent());
				}
			} else {
				info.setVisibility(View.GONE);
				info.setText("");
			}
			// The play button stays hidden and the spinner shows until MySimpleTarget receives the
			// cover bitmap.
			play.setVisibility(View.GONE);
			progressBar2.setVisibility(View.VISIBLE);
			play.setImageResource(R.mipmap.play);
			topic_image.setImageResource(R.drawable.blank_image);
			// Used only when both dimensions are known and unequal. Landscape example: with a
			// content width of 1020px and a 1920x1080 file, height = 1020*1080/1920 = 573 (integer
			// division).
			if(t.getFile_width()!=0&&t.getFile_height()!=0&&t.getFile_width()!=t.getFile_height()){
				if(t.getFile_width()>t.getFile_height()){
					int width = context.getLangLandApp().getScreenWidth()-DensityUtil.dip2px(context, 20);
					int height = width * t.getFile_height()/t.getFile_width();
					RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) this.topic_image.getLayoutParams();
					para1.height = height;
					para1.width = width;
					topic_image.setLayoutParams(para1);
					player.showFullScreenIcon(true);
					
					RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) this.player.getLayoutParams();
					para.height = height;
					// The player spans the parent width; the exact video box is passed separately
					// through updateVideoViewWidthHeight.
					para.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					player.setLayoutParams(para);
					player.updateVideoViewWidthHeight(width, height);
				}else{
					int width,height;
					width = t.getFile_width();
					height = t.getFile_height();
					maxWidth = context.getLangLandApp().getScreenWidth()-DensityUtil.dip2px(context, 20);
					int maxHeight = context.getLangLandApp().getScreenHeight()-DensityUtil.dip2px(context, 140);
					// Portrait: below a 1.2 height/width ratio the image fills the width. Taller
					// files get height = maxWidth*6/5, capped at screen height minus 140dp, and
					// the width is scaled to match. For maxWidth 1020 and a 1080x1920 file: height
					// 1224, width 1080*1224/1920 = 688.
					if(height/((float)width) < 1.2){
						width = maxWidth;
						height = width * t.getFile_height()/t.getFile_width();
					}else{
						height = maxWidth * 6 /5;
						if(height > maxHeight){
							height = maxHeight;
						}
						width = t.getFile_width() * height / t.getFile_height();
					}
					RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) this.topic_image.getLayoutParams();
					para1.height = height;
					para1.width = width;
					topic_image.setLayoutParams(para1);
					player.showFullScreenIcon(true);
					
					RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) this.player.getLayoutParams();
					para.height = height;
					para.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					player.updateVideoViewWidthHeight(width, height);
					player.setLayoutParams(para);
				}
				
			}else{
				// Square or unknown dimensions: a square box of the content width is used, and the
				// full-screen icon is hidden.
				player.showFullScreenIcon(false);
				int width = context.getLangLandApp().getScreenWidth()-DensityUtil.dip2px(context, 20);
				RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) this.topic_image.getLayoutParams();
				para1.height = width;
				para1.width = width;
				topic_image.setLayoutParams(para1);
				
				RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) this.player.getLayoutParams();
				para.height = width;
				para.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				player.setLayoutParams(para);
				player.updateVideoViewWidthHeight(width, width);
			}
			// A new target for each bind. Show type 1 loads the post image and other types load
			// the video cover.
			MySimpleTarget simpleTarget = new MySimpleTarget ();
			if(1==t.getShow_type()){
				Glide.with(context).load(t.getImage_url()).asBitmap().into(simpleTarget);
			}else{
				Glide.with(context).load(t.getCover_url()).asBitmap().into(simpleTarget);
			}
			// A negative distance means none is shown. Otherwise the value is divided by 1000,
			// rounded through ToolsUtils and shown with a KM suffix.
			if(t.getDistance()<0){
				distance.setText("");
			}else{
				distance.setText(" / "+ToolsUtils.roundToThreeDecimals(t.getDistance()/1000)+"KM");
			}
			setDay(time, t.getTime_diff());
			// The label list and its divider appear only when the topic has labels; item clicks
			// are handled in onItemClick.
			if(t.getTopic_poly()!=null&&t.getTopic_poly().size()>0){
				topic_label_line.setVisibility(View.VISIBLE);
				TopicLabelShowAdapter adapter = new TopicLabelShowAdapter(context,t.getTopic_poly());
				topic_label_list.setAdapter(adapter);
				topic_label_list.setOnItemClickListener(this);
			}else{
				topic_label_line.setVisibility(View.GONE);
			}
			// Zero counts show as empty text rather than "0".
			zambia_num.setText(t.getLike_num()>0?ToolsUtils.formatCount(t.getLike_num()):"");
			relay.setText(t.getRelay_num()>0?ToolsUtils.formatCount(t.getRelay_num()):"");
	   }
	}

	/**
	 * Receives the cover bitmap. The play button shows only when the topic has a voice or video
	 * URL, and the spinner is hidden either way.
	 */
	class MySimpleTarget extends SimpleTarget<Bitmap>{

		@Override
		public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
			topic_image.setImageBitmap(resource);
			if(!StringUtil.isEmpty(t.getVoice_url())||!StringUtil.isEmpty(t.getVideo_url())){
				play.setVisibility(View.VISIBLE);
			}
			progressBar2.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Caches the action-row views and computes how many intimacy avatars fit. Example: a 1020px
	 * content width, a 90px icon, 10dp = 30px and 38dp = 114px give (1020-90-30)/114 = 7 slots.
	 */
	public void initOtherInfo(View otherInfoView) {
		this.otherInfoView = otherInfoView;
		praise_linear = (LinearLayout)otherInfoView.findViewById(R.id.praise_linear);
		reward_linear = (LinearLayout)otherInfoView.findViewById(R.id.reward_linear);
		relay__linear = (LinearLayout)otherInfoView.findViewById(R.id.relay__linear);
		more_course = (LinearLayout)otherInfoView.findViewById(R.id.more_course);
		course_line = (LinearLayout)otherInfoView.findViewById(R.id.course_line);
		chat = (TextView)otherInfoView.findViewById(R.id.chat);
		praise_label = (TextView)otherInfoView.findViewById(R.id.praise_label);
		course_name = (TextView)otherInfoView.findViewById(R.id.course_name);
		course_price = (TextView)otherInfoView.findViewById(R.id.course_price);
		more = otherInfoView.findViewById(R.id.more);
		praise_icon = (ImageView)otherInfoView.findViewById(R.id.praise_icon);
		reward_icon = (ImageView)otherInfoView.findViewById(R.id.reward);
		relay_icon = (ImageView)otherInfoView.findViewById(R.id.relay_icon);
		course_cover = (ImageView)otherInfoView.findViewById(R.id.course_cover);
		intimacy_lin = (LinearLayout) otherInfoView.findViewById(R.id.intimacy_lin);
		intimacy_icon = otherInfoView.findViewById(R.id.intimacy_icon);
		intimacy_user_lin = (LinearLayout) otherInfoView.findViewById(R.id.intimacy_user_lin);
		// Uses the app singleton's screen width; context must already be set because dip2px needs
		// it, which both constructors ensure.
		maxWidth = LangLandApp.instance.getScreenWidth()-DensityUtil.dip2px(context, 20);
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); // 大小
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		intimacy_icon.measure(w, h); // 测量，如果没有这步，intimacy_icon.getWidth()返回为0
		int logoWidth = intimacy_icon.getMeasuredWidth(); // 测量完后再获取宽度
		maxSize = (maxWidth-logoWidth-DensityUtil.dip2px(context, 10))/DensityUtil.dip2px(context,38);
		intimacy_user_lin.setWeightSum(maxSize);
	}
	

	/**
	 * Rebinds the action row. There is no null check on t here, unlike the other two update
	 * methods.
	 */
	public void updateOtherInfo() {
		more.setOnClickListener(this);
		praise_linear.setOnClickListener(this);
		reward_linear.setOnClickListener(this);
		relay__linear.setOnClickListener(this);
		intimacy_icon.setOnClickListener(this);
		intimacy_lin.setVisibility(View.GONE);
		course_line.setOnClickListener(this);
		// Both branches set the same label; only the praise icon shows the like state.
		if(1==t.getIs_like()){
			praise_icon.setImageResource(R.mipmap.praise_icon1);
			praise_label.setText(context.getString(R.string.zambia_label));
		}else{
			praise_icon.setImageResource(R.mipmap.praise_icon0);
			praise_label.setText(context.getString(R.string.zambia_label));
		}
		relay_icon.setImageResource(R.mipmap.share_icon0);
		// A linked course takes the slot; the intimacy row is considered only when there is no
		// course.
		if(null!=t.getCourse()){
			course_name.setText(t.getCourse().getTitle());
			course_price.setText(UserUtil.getCurrencySymbol(t.getCourse().getCurrency())+ToolsUtils.roundToTwoDecimals(t.getCourse().getAmount()));
			Glide.with(context).load(t.getCourse().getCover_small_url()).centerCrop().into(course_cover);
			course_line.setVisibility(View.VISIBLE);
		}else{
			course_line.setVisibility(View.GONE);
			if (null!=t.getProfile().getIntimacy_list()
					&& null!=t.getProfile().getIntimacy_list().getIntimacy_users()
					&& t.getProfile().getIntimacy_list().getIntimacy_users().size()>0) {
				intimacy_lin.setVisibility(View.VISIBLE);
				// Two slots are held back from maxSize, leaving room beyond the avatars.
				IntimacyUtil.fillIntimacyLayout(intimacy_user_lin, t.getProfile().getIntimacy_list(), inflater, context, maxSize-2);
			}
		}
	}
	
	/**
	 * Calls all three binders, so all three root layouts must have been found at construction and
	 * t must be set.
	 */
	public void updateView(){
		updateUserInfo();
		updateTopicInfo();
		updateOtherInfo();
	}

	/**
	 * Formats an elapsed time given in milliseconds: over 2 days shows whole days, over 1 day up
	 * to 2 days shows "yesterday", then whole hours, then whole minutes, and anything up to one
	 * minute (including zero or negative values) shows "1" minute. Example: 277,200,000 ms (3 days
	 * 5 hours) shows 3 days. Exceptions are swallowed, leaving the text unchanged.
	 */
	private void setDay(TextView tv,long timeDiff){
		try {
			if(timeDiff>24*60*60*1000*2){
				tv.setText(timeDiff/24/60/60/1000+context.getString(R.string.day_q));
			}else if(timeDiff>24*60*60*1000&&timeDiff<=24*60*60*1000*2){
				tv.setText(context.getString(R.string.yesterday));
			}else if(timeDiff>60*60*1000&&timeDiff<=24*60*60*1000){
				tv.setText(timeDiff/60/60/1000+context.getString(R.string.hour_q));
			}else if(timeDiff>60*1000&&timeDiff<=60*60*1000){
				tv.setText(timeDiff/60/1000+context.getString(R.string.minute_q));
			}else{
				tv.setText("1"+context.getString(R.string.minute_q));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Levels 1 to 5 each map to an icon; any other value leaves the inflated layout's default
	 * image.
	 */
	private void setIcon(ImageView lang_level,int l){
		switch (l) {
		case 1:
			lang_level.setImageResource(R.mipmap.language_level1);
			break;
		case 2:
			lang_level.setImageResource(R.mipmap.language_level2);
			break;
		case 3:
			lang_level.setImageResource(R.mipmap.language_level3);
			break;
		case 4:
			lang_level.setImageResource(R.mipmap.language_level4);
			break;
		case 5:
			lang_level.setImageResource(R.mipmap.language_level5);
			break;
		}
	}
	
	
	public Topic getT() {
		return t;
	}

	/**
	 * Only stores the topic; call updateView (or the section updates) afterwards to redraw.
	 */
	public void setT(Topic t) {
		this.t = t;
	}

	
	public TopicRecommand getTopicRecommand() {
		return topicRecommand;
	}

	public void setTopicRecommand(TopicRecommand topicRecommand) {
		this.topicRecommand = topicRecommand;
	}

	/**
	 * Looks up the three section roots in the activity's layout and binds each one that exists. A
	 * missing root leaves that section's fields null. context is set first because the init
	 * methods use it.
	 */
	public TopicView(SuperBaseActivity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if(null!=context.findViewById(R.id.user_info_root)){
			initUserInfo(context.findViewById(R.id.user_info_root));
		}
		if(null!=context.findViewById(R.id.topic_info_root)){
			initTopicInfo(context.findViewById(R.id.topic_info_root));
		}
		if(null!=context.findViewById(R.id.other_info_root)){
			initOtherInfo(context.findViewById(R.id.other_info_root));
		}
	}
	
	/**
	 * Same as the single-argument constructor, but also records the fragment used by selectMode;
	 * the fragment is assigned after the sections are bound.
	 */
	public TopicView(SuperBaseActivity context,ChannelFragment fragment) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		if(null!=context.findViewById(R.id.user_info_root)){
			initUserInfo(context.findViewById(R.id.user_info_root));
		}
		if(null!=context.findViewById(R.id.topic_info_root)){
			initTopicInfo(context.findViewById(R.id.topic_info_root));
		}
		if(null!=context.findViewById(R.id.other_info_root)){
			initOtherInfo(context.findViewById(R.id.other_info_root));
		}
		this.fragment = fragment;
	}

	/**
	 * Replaces only the activity reference; the inflater created in the constructor is kept.
	 */
	public void setContext(SuperBaseActivity context) {
		this.context = context;
	}
	
	/**
	 * Runs for every click on any bound view; the listener's nowOperView runs before the switch.
	 */
	@Override
	public void onClick(View v) {
		if(null!=topicViewOperListener){
			topicViewOperListener.nowOperView(t);
		}
		switch(v.getId()){
		case R.id.info:
			// Collapsing repeats the same truncation rules as updateTopicInfo; expanding shows the
			// full text with a close icon. Only truncated text has a listener, so this toggle only
			// runs for long posts.
			if (mState == SPREAD_STATE) {
				if(StringUtil.countOccurrences(t.getContent(), "\n")>=3){
					int spos=StringUtil.sumLimitedOffsets(t.getContent(), "\n",3);
					info.setText(t.getContent().substring(0, spos)+"...");
					info.append(MyTypeFaceSpan.buildIconSpannable(context, context.getString(R.string.open_text)));
					info.setOnClickListener(this);
				}else if (t.getContent().length() > 80) {
					info.setText(t.getContent().substring(0,80)+"...");
					info.append(MyTypeFaceSpan.buildIconSpannable(context, context.getString(R.string.open_text)));
				}
				mState = SHRINK_UP_STATE;
			} else if (mState == SHRINK_UP_STATE) {
				info.setText(t.getContent());
				info.append(MyTypeFaceSpan.buildIconSpannable(context, context.getString(R.string.close_text)));
				mState = SPREAD_STATE;
			} 
			break;
		// Opens the poster's profile, passing the user id as a string extra.
		case R.id.user_head_pic:
			MobclickAgentEvent.onEvent(context,"post_avatar");
			Intent it = new Intent(context, UserInfoActivity.class);
			it.putExtra("userid", ""+t.getUser_id());
			context.startIntentSlideRight(it);
			break;
		// With no cached session it goes to login. Otherwise it unfollows after confirmation when
		// already following, or follows right away. During either request a spinner replaces the
		// button. On success the profile's followship is updated and synFollow rebinds the
		// section; on failure the previous icon is restored. Inside the failure callbacks the
		// parameter t hides the topic field.
		case R.id.add_follow:
			if(context.getLangLandApp().getCacheData()==null){
				context.startActivitySlideUp(LoginActivity.class);
			} else {
				if(context.getLangLandApp().getCurrentUser()!=null&&t.getProfile().getFollowship() !=null&&context.getLangLandApp().getCurrentUser().getUser_id().equals(t.getProfile().getFollowship().getUser_id())){
					context.showConfirmDialog(context.getString(R.string.tip), context.getString(R.string.delete_follow), new MessageDialog.MessageDialogListener() {
						
						@Override
						public void confirm() {
							add_follow_progressbar.setVisibility(View.VISIBLE);
							add_follow.setVisibility(View.GONE);
							Subscription s = NetworkManager.getInstance().followWithCancel(t.getProfile().getUser_id(), null, null)
							.subscribe(new HttpResponseSubscriber<JsonElement>() {
								
								@Override
								public void onSuccess(JsonElement data) {
									t.getProfile().setFollowship(null);
									synFollow(t);
									context.showToast(context.getResources().getString(R.string.delete_follow_succeeded));
								}
								
								@Override
								public void onFailure(ApiException t) {
									add_follow.setVisibility(View.VISIBLE);
									add_follow.setImageResource(R.mipmap.following_icon1);
									add_follow_progressbar.setVisibility(View.GONE);
									context.showToast(context.getResources().getString(R.string.cancel_follow_fail));
								}
							});
							context.subscriptions.add(s);
						}
						@Override
						public void cancel() {
						}
					});
				}else{
					add_follow_progressbar.setVisibility(View.VISIBLE);
					add_follow.setVisibility(View.GONE);
					Subscription s = NetworkManager.getInstance().followWithAdd(t.getProfile().getUser_id(), null, null)
					.subscribe(new HttpResponseSubscriber<FollowShip>() {
						
						@Override
						public void onSuccess(FollowShip data) {
							t.getProfile().setFollowship(data);
							context.showToast(context.getResources().getString(R.string.add_follow_succeeded));
							synFollow(t);
						}
						
						@Override
						public void onFailure(ApiException t) {
							context.showToast(context.getResources().getString(R.string.add_follow_fail));
							add_follow.setVisibility(View.VISIBLE);
							add_follow.setImageResource(R.mipmap.follow_icon1);
							add_follow_progressbar.setVisibility(View.GONE);
						}
					});
					context.subscriptions.add(s);
				}
			}
			break;
		// The tag was set in updateUserInfo from the recommendation's follow label.
		case R.id.reason:
			TopicLabel poly = (TopicLabel)v.getTag();
			Intent it2 = new Intent(context, TopicLabelListActivity.class);
			it2.putExtra("topic_label_id", poly.getId());
			context.startIntentSlideRight(it2);
			break;
		// Builds the overflow menu. Delete is offered only on the viewer's own post, and recommend
		// only under auto-login for posts not yet recommended. The current user is dereferenced
		// here without a null check.
		case R.id.more:
			if (context.getLangLandApp().getCacheData() == null) {
				context.startActivitySlideUp(LoginActivity.class);
			} else {
				SelectReportDialog dialog = new SelectReportDialog();
				dialog.setShowShare(false);
				if (context.getLangLandApp().getCurrentUser().getUser_id().equals(""+t.getUser_id())) {
					dialog.setShowDel(true);
				}
				if (context.getLangLandApp().isAutoLogin() && t.getIs_recommend()==0) {
					dialog.setShowRecommend(true);
				}
				dialog.setShowCancelCollect(cancelCollect);
				dialog.setReportDialogListener(this);
				dialog.show(context.getSupportFragmentManager(), "");
			}
			break;
		// Only show type 1 reacts. With no voice URL the full image opens in a dialog; with voice
		// playing and not paused, a tap pauses the audio and shows the play button.
		case R.id.topic_image:
			if(1==t.getShow_type()){
				if(StringUtil.isEmpty(t.getVoice_url())){
					ImageDialog imgDialog = new ImageDialog();
					imgDialog.setImageUrl(t.getImage_url());
					imgDialog.show(context.getSupportFragmentManager(), "ImageDialog");
				}else{
					if(playing&&!pause){
						SoundManager.getInstance().pause();
						play.setVisibility(View.VISIBLE);
						pause = true;
					}
				}
			}
			break;
		case R.id.play:
			play();
			break;
		// Toggles the like locally and right away, then reports it through StatisticsPresenter.
		// The count never goes below zero. The listener's updateView is called only when liking,
		// not when unliking.
		case R.id.praise_linear:
			//点赞功能
			if(context.getLangLandApp().getCacheData()==null){
				context.startActivitySlideUp(LoginActivity.class);
			}else{
				if(0!=t.getIs_like()){
					//取消点赞
					t.setIs_like(0);
					if(t.getLike_num()>0){
						t.setLike_num(t.getLike_num()-1);
					}
					StatisticsPresenter.postTopicCancelLike(t.getId());
					praise_icon.setImageResource(R.mipmap.praise_icon0);
				}else{
					//点赞
					t.setIs_like(1);
					t.setLike_num(t.getLike_num()+1);
					praise_icon.setImageResource(R.mipmap.praise_icon1);
					praise_label.setText(context.getString(R.string.zambia_label));
					if (null != topicViewOperListener) {
						topicViewOperListener.updateView();
					}
					StatisticsPresenter.postTopicLike(t.getId(),t.getProfile().getFull_name());
				}
			}
			break;
		case R.id.relay__linear:
			//分享功能
			
			if(context.getLangLandApp().getCacheData()==null){
				context.startActivitySlideUp(LoginActivity.class);
			}else{
				share();
			}
			break;
		case R.id.intimacy_icon:
			IntimacyMessageDialog dialog = new IntimacyMessageDialog();
			dialog.show(context.getSupportFragmentManager(), "IntimacyMessageDialog");
			break;
		// The inner check repeats the session test and also requires a current user before opening
		// the reward screen with the poster's profile.
		case R.id.reward_linear:
			if(context.getLangLandApp().getCacheData()==null){
				context.startActivitySlideUp(LoginActivity.class);
			}else{
				if(null!=context.getLangLandApp().getCacheData() && context.getLangLandApp().getCurrentUser()!=null){
					Intent it1 = new Intent(context, PresentMoneyActivity.class);
		    		it1.putExtra("user", t.getProfile());
		    		context.startIntentSlideRight(it1);
				}else{
					context.startActivitySlideUp(LoginActivity.class);
				}
			}
			break;
		case R.id.course_line:
			MobclickAgentEvent.onEvent(context,"enter_course_detail");
			// The course page URL is built from the poster's id with mode=app; the access token is
			// appended only when a session exists.
			String url = HttpConstants.COURSE_LIST_URL+"/"+t.getProfile().getUser_id()+"?mode=app";
			if (null!=LangLandApp.instance.getCacheData()) {
				url += "&access_token="+LangLandApp.instance.getCacheData().getAccessToken();
			}
			context.startActivityWithExtra(WebActivity.class, "url", url);	
			break;
		
		}
	}

	/**
	 * A three-way toggle: idle starts playback, paused resumes, and playing stops. For video,
	 * playing stays false until onPrepared, so a tap before preparation takes the start branch
	 * again.
	 */
	private void play(){
		if(!playing){
			if(null!=topicViewOperListener){
				// Tells the host which view is about to play before playback starts.
				topicViewOperListener.player(t,this);
			}
			pause = false;
			if(1==t.getShow_type()){
				play.setVisibility(View.GONE);
				progressBar2.setVisibility(View.VISIBLE);
				playing = true;
				SoundManager.getInstance().playFile(t.getVoice_url(),this);
			}else{
				StatisticsPresenter.postTopicPlay(t.getId());
				play.setVisibility(View.GONE);
				play.setImageResource(R.mipmap.play);
				topic_image.setVisibility(View.GONE);
				player.setVisibility(View.VISIBLE);
				player.setLLMediaControllerVisibilityChangedListener(this);
				player.setOnCompletionListener(this);
				player.setOnPreparedListener(this);
				player.setOnErrorListener(this);
				player.setVideoPath(t.getVideo_url());
				
			}
		}else{
			if(pause){
				pause = false;
				play.setVisibility(View.GONE);
				play.setImageResource(R.mipmap.play);
				if(1==t.getShow_type()){
					SoundManager.getInstance().start();
				}else{
					player.start();
				}
				// Removed before posting so resuming never starts a second ticker chain.
				handler.removeCallbacks(updateRedProgress);
				handler.post(updateRedProgress);
			}else{
				stop();
			}
		}
	}

	/**
	 * Returns to the idle cover state. The shared SoundManager is stopped whatever the show type,
	 * and the video is stopped and hidden if it is playing or visible.
	 */
	public void stop(){
		handler.removeCallbacks(updateRedProgress);
		playing = false;
		pause = false;
		my_progress.setProgress(0);
		play.setImageResource(R.mipmap.play);
		SoundManager.getInstance().stopPlayback();
		if(player.isPlaying()||player.getVisibility()==View.VISIBLE){
			player.setVisibility(View.GONE);
			player.stopPlayback();
		}
		topic_image.setVisibility(View.VISIBLE);
		play.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Replaces the current topic with the given one and rebinds only the profile section; a null
	 * topic is ignored.
	 */
	public void synFollow(Topic topic){
		if(topic !=null){
			this.t = topic;
			if(this.t.getProfile().getUser_id().equals(topic.getProfile().getUser_id())){
				this.t.getProfile().setFollowship(topic.getProfile().getFollowship());
			}
			updateUserInfo();
		}
	}
	
	/**
	 * Audio is ready: the spinner is hidden, the progress maximum becomes the track duration, and
	 * the ticker restarts.
	 */
	@Override
	public void onSoundPlayStart() {
		progressBar2.setVisibility(View.GONE);
		my_progress.setVisibility(View.VISIBLE);
		my_progress.setMax(SoundManager.getInstance().getDuration());
		handler.removeCallbacks(updateRedProgress);
		handler.post(updateRedProgress);
	}

	/**
	 * Audio ended or was stopped: the flags reset, the play button returns and the ticker stops,
	 * with progress back at zero.
	 */
	@Override
	public void onSoundPlayStop() {
		playing = false;
		pause = false;
		play.setVisibility(View.VISIBLE);
		play.setImageResource(R.mipmap.play);
		handler.removeCallbacks(updateRedProgress);
		my_progress.setProgress(0);
	}

	@Override
	public void onSoundPlayError() {
	}

	/**
	 * Video finished: the flags reset, the ticker stops and the view returns from the player to
	 * the cover image.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		pause = false;
		handler.removeCallbacks(updateRedProgress);
		play.setVisibility(View.VISIBLE);
		player.setVisibility(View.GONE);
		player.stopPlayback();
		topic_image.setVisibility(View.VISIBLE);
		play.setImageResource(R.mipmap.play);
		my_progress.setProgress(0);
	}

	/**
	 * The video is ready. The thin progress bar stays invisible here and onVisibilityChanged shows
	 * it when the controller hides; its maximum is the video duration before the ticker starts.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		my_progress.setVisibility(View.INVISIBLE);
		my_progress.setMax(player.getDuration());
		playing = true;
		player.start();
		handler.removeCallbacks(updateRedProgress);
		handler.post(updateRedProgress);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Resets playback through the same path as a user stop.
		stop();
		return false;
	}

	@Override
	public void OnSelectModer(int moder) {
		// Each dialog option maps to a code. REOMVE (2) and unknown codes do nothing.
		switch (moder) {
		case SelectReportDialog.REPORT:
			report();
			break;
		case SelectReportDialog.HIDE:
			hide();
			break;
		case SelectReportDialog.SHARE:
			share();
			break;
		case SelectReportDialog.DEL:
			del();
			break;
		case SelectReportDialog.RECOMMEND:
			recommend();
			break;
		case SelectReportDialog.COLLECTION:
			collect();
			break;
		case SelectReportDialog.CANCEL_COLLECTION:
			cancelCollect();
			break;
		// Opens a one-to-one conversation with the poster.
		case SelectReportDialog.CHAT:
			Intent intent = new Intent(context, ConversationActivity.class);
			intent.putExtra("conversation_type", "C2C");
			intent.putExtra("peer", ""+t.getUser_id());
			context.startIntentSlideRight(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> view, View arg1, int positon, long arg3) {
		Intent intent = new Intent(context, TopicLabelListActivity.class);
		intent.putExtra("topic_label_id", t.getTopic_poly().get(positon).getId());
		context.startIntentSlideRight(intent);
	}
	
	@Override
	public void onVisibilityChanged(boolean visibility) {
		if(visibility){
			my_progress.setVisibility(View.INVISIBLE);
		}else{
			my_progress.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPlayStateChanged(int playState) {
        // 4: 暂停状态
        if (playState == LLMediaController.STATE_PAUSED) {
            pause = true;
            handler.removeCallbacks(updateRedProgress);
        } else {
        	pause = false;
            handler.removeCallbacks(updateRedProgress);
            handler.post(updateRedProgress);
        }
	}

	@Override
	public void fullScreenStateChanged(int isFullScreen) {
		Intent intent = new Intent(context,VideoPlayerActivity.class);
		intent.putExtra("video_path", t.getVideo_url());
		intent.putExtra("now_duration", player.getCurrentPosition());
		if(t.getFile_height()>t.getFile_width()){
			intent.putExtra("player_mode","V");
		}else{
			intent.putExtra("player_mode","H");
		}
		context.startIntentSlideRight(intent);
	}

	/**
	 * Sets the post's status to 0 through a POST, using the cached session token. On success the
	 * host removes the topic from its list. An exception in the success handler is printed rather
	 * than passed on.
	 */
	public void del() {
		String url = HttpConstants.SET_TOPIC_STATUS_URL+"?access_token="+context.getLangLandApp().getCacheData().getAccessToken();
		Map<String, String> p = new HashMap<String, String>();
		p.put("id", String.valueOf(t.getId()));
		p.put("status", String.valueOf(0));
		NetworkManager.getInstance().compatAsyncHttpPostText(url, p, new HttpCallBack() {
			
			@Override
			public void onSuccess(String data) {
				try {
					context.showToast(context.getString(R.string.del_topic_success));
					if(null!=topicViewOperListener){
						topicViewOperListener.removeData(t);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int errorNo, String errorMsg) {
				context.showToast(context.getString(R.string.del_topic_fail));
			}
		});
	}
	
	/**
	 * Marks the post recommended through a PUT. On success is_recommend becomes 1, so the overflow
	 * menu stops offering the option. On failure a JSON "message" in the error body is shown if it
	 * parses, otherwise a default text.
	 */
	public void recommend(){
		String url = HttpConstants.SET_RECOMMEND_URL+t.getId()+"?access_token="+context.getLangLandApp().getCacheData().getAccessToken();
		context.showLoading("");
		NetworkManager.getInstance().compatAsyncHttpPutText(url, new HttpCallBack() {
			@Override
			public void onSuccess(String data) {
				context.dismissLoading();
				t.setIs_recommend(1);
				context.showToast(context.getString(R.string.recommend_topic_success));
			}
			
			@Override
			public void onFailure(int errorNo, String errorMsg) {
				context.dismissLoading();
				String toastMsg=context.getString(R.string.recommend_topic_fail);
				try {
					if (!StringUtil.isEmpty(errorMsg)) {
						JSONObject json_data = new JSONObject(errorMsg);
						toastMsg = json_data.getString("message");
					}
				} catch (Exception ee) {
				}
				context.showToast(toastMsg);
			}
		});
	}	
	
	/**
	 * Report reasons are cached in the static LangLandApp.labels and fetched once. An empty reply
	 * shows nothing and leaves the cache empty, so the next report fetches again; parse errors are
	 * swallowed.
	 */
	public void report(){
		if(LangLandApp.labels.size()>0){
			showReport();
		}else{
			context.showLoading("");
			String url = HttpConstants.REPORT_REASON_URL+"?access_token="+context.getLangLandApp().getCacheData().getAccessToken()+"&type=1";
			NetworkManager.getInstance().compatAsyncHttpGetJSONArray(url, new HttpResponseJSONArrayCompatSubscriber<ListResultCompat>() {

				@Override
				public void onSuccess(int statusCode, String message, JSONArray response) {
					context.dismissLoading();
					try {
						List<Label> rs = new ArrayList<Label>();
						Gson gson = new Gson();
						if(response!=null&&response.length()>0){
							for(int i=0;i<response.length();i++){
								Label m = gson.fromJson(response.getJSONObject(i).toString(), Label.class);
								rs.add(m);
							}
							LangLandApp.labels.addAll(rs);
							showReport();
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(int errorNo, Throwable t, JSONObject errorResponse) {
					context.dismissLoading();
				}
				
			});
		}
	}

	/**
	 * Adds the post to collections with type 1 and reports the result as a toast.
	 */
	public void collect(){
		Subscription s = NetworkManager.getInstance().collect(t.getId(),1).subscribe(new HttpResponseSubscriber<JsonElement>(){

			@Override
			public void onSuccess(JsonElement data) {
				context.showToast(context.getString(R.string.collection_success));
			}

			@Override
			public void onFailure(ApiException t) {
				context.showToast(context.getString(R.string.collection_fail));
			}
			
		});
		context.subscriptions.add(s);
	}
	
	/**
	 * Removes the collection entry by the topic's collect id, with the activity's loading actions
	 * shown around the request. On success the host drops the topic; a failure does nothing.
	 */
	private void cancelCollect(){
		Subscription s = NetworkManager.getInstance().cancelCollect(t.getCollect_id(),context.showLoadingAction,context.dismissLoadingAction).subscribe(new HttpResponseSubscriber<JsonElement>(){
			@Override
			public void onSuccess(JsonElement data) {
				if(null!=topicViewOperListener){
					topicViewOperListener.removeData(t);
				}
			}

			@Override
			public void onFailure(ApiException t) {}});
		context.subscriptions.add(s);
	}
	
	/**
	 * Shows the shared cached reasons; the chosen one comes back through OnSelectReson.
	 */
	private void showReport(){
		ReportResonDialog d = new ReportResonDialog();
		d.setResons(LangLandApp.labels);
		d.setReportResonListener(this);
		d.show(context.getSupportFragmentManager(), "ReportResonDialog");
	}
	
	/**
	 * Hides the post locally by saving a record to the local database, then asks the host to
	 * remove it; no request is sent.
	 */
	public void hide() {
		HideTopic ht = new HideTopic();
		ht.setUser_id(""+t.getUser_id());
		ht.setBroadcast_id(t.getId());
		DataHelper.getInstance().insertHideTopic(ht);
		if(null!=topicViewOperListener){
			topicViewOperListener.removeData(t);
		}
	}
	
	/**
	 * Builds the share payload. The image follows the show type as in updateTopicInfo. Pay type
	 * maps to data type 1→4, 2→3 and 3→2; other pay types leave the data type unset.
	 */
	public void share(){
		ShareDialog d = new ShareDialog();
		d.setShowRelay(true);
		Share share = new Share();
		if(1==t.getShow_type()){
			share.setImagePath(t.getImage_url());
		}else{
			share.setImagePath(t.getCover_url());
		}
		share.setShare_url(HttpConstants.WEB_TOPIC_URL+"/"+t.getId());
		share.setTitle(context.getString(R.string.topic));
		share.setContent(context.getString(R.string.topic_share));
		if(1==t.getPay_type()){
			share.setData_type(4);
		}else if (2==t.getPay_type()) {
			share.setData_type(3);
		}else if (3==t.getPay_type()){
			share.setData_type(2);
		}
		share.setShareData(this.t);
		d.setShare(share);
		d.setSelectShareModeListener(this);
		d.show(context.getSupportFragmentManager(), "ShareDialog");
	}
	
	/**
	 * Sends the chosen reason id with type 1 and the topic id. On success the post is also hidden
	 * locally through hide().
	 */
	@Override
	public void OnSelectReson(Label r) {
		context.showLoading("");
		String url = HttpConstants.REPORTS_URL+"?access_token="+context.getLangLandApp().getCacheData().getAccessToken();
		Map<String, String> p = new HashMap<String, String>();
		p.put("reason", String.valueOf(r.getId()));
		p.put("type", String.valueOf(1));
		p.put("topic_id", String.valueOf(t.getId()));
		NetworkManager.getInstance().compatAsyncHttpPostText(url, p, new HttpCallBack() {
			
			@Override
			public void onSuccess(String data) {
				context.dismissLoading();
				context.showToast(context.getString(R.string.report_success));
				hide();
			}
			
			@Override
			public void onFailure(int errorNo, String errorMsg) {
				context.dismissLoading();
			}
		});
	}
	
	/**
	 * Mode 8 picks a chat recipient with request code 13, started from the fragment when one
	 * exists so its result goes there. Mode 9 only toasts whether the post was already relayed.
	 * For every mode, the first share marks the post relayed and adds one to its relay count
	 * before the action row is rebound and the relay is reported.
	 */
	@Override
	public void selectMode(int moder) {
		// 8: 发送给聊天对象, 9: 转发
		if (8==moder) {
			if (null != fragment) {
				Intent selectIntent = new Intent(fragment.getActivity(),SelectUserOrGroupActivity.class);
				fragment.startActivityForResult(selectIntent, 13);
			}else{
				Intent selectIntent = new Intent(context,SelectUserOrGroupActivity.class);
				context.startActivityForResult(selectIntent, 13);
			}
		}else if (9==moder) {
			if (t.getIs_relay()==0) {
				Toast.makeText(context, context.getString(R.string.relay_success), Toast.LENGTH_LONG).show();	
			}else {
				Toast.makeText(context, context.getString(R.string.relay_success_ed), Toast.LENGTH_LONG).show();
			}
		}
		if (t.getIs_relay()==0) {
			t.setIs_relay(1);
			t.setRelay_num(t.getRelay_num()+1);
		}
		updateOtherInfo();
		StatisticsPresenter.postTopicRelay(t.getId());
	}
	
	/**
	 * Applies to whichever of the three sections were found at construction.
	 */
	public void setVisibility(int visibility) {
		if (userInfoView != null) {
			userInfoView.setVisibility(visibility);
		}
		if (topicInfoView != null) {
			topicInfoView.setVisibility(visibility);
		}
		if (otherInfoView != null) {
			otherInfoView.setVisibility(visibility);
		}
		
	}

	/**
	 * Optional host callback; every use is null-checked.
	 */
	private TopicViewOperListener topicViewOperListener;
	
	public void setTopicViewOperListener(TopicViewOperListener topicViewOperListener) {
		this.topicViewOperListener = topicViewOperListener;
	}
	
	/**
	 * Read when the overflow menu is built in onClick.
	 */
	public void setCancelCollect(boolean cancelCollect) {
		this.cancelCollect = cancelCollect;
	}

	/**
	 * removeData runs after delete, hide and cancel-collect succeed; updateView runs after a like;
	 * player runs before playback starts; nowOperView runs on every click.
	 */
	public interface TopicViewOperListener {
		public void removeData(Topic topic);
		public void updateView();
		public void player(Topic topic,TopicView view);
		public void nowOperView(Topic topic);
	}
	
}
