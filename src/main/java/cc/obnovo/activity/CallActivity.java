/*
 * Runs the voice-call screen for both the calling side (show_type 0) and the called side
 * (show_type 1). The intent supplies the peer id and channel, and a broadcast receiver feeds peer
 * events into handleCallAction, which moves the Call object between its dialing, waiting, in-call
 * and free states. A timer thread posts a tick each second to the main-thread handler, which
 * redraws the elapsed time on screen and in the notification. Pressing back posts an ongoing
 * notification whose intent relaunches this activity with "back" set, and the static CrashData
 * fields carry the connected flag and start time across that relaunch.
 */
package cc.obnovo.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.app.CrashData;
import cc.obnovo.call.Call;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.CallEndTips;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.LLTipsMessageElement;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.MessageManager;
import cc.obnovo.utils.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.TIMConversationType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 *当发生通话时，呼叫对方发起语音
 *
 */
public class CallActivity extends BaseActivity {

	/**
	 * Holds the answer and decline buttons for an incoming call; showCallView hides it once the
	 * call is answered.
	 */
	private LinearLayout callingLayout;
	/**
	 * In-call controls; hidden while an incoming call is still ringing.
	 */
	private RelativeLayout callRelaLayout;

	//语音播放
	private boolean speakerOn = false;
	//麦克风
	private boolean micMuted = false;

	//响铃
	private MediaPlayer ringPlayer = null;
	private ImageView  speakerButton, callOnButton, callOffButton,callOffButton2,micButton;
	private ImageView  userHeadPic;
	private TextView callTimeText,label;
	/**
	 * Loop flag for CallTimerThread and guard for tick messages; onDestroy clears it so the thread
	 * exits within about a second.
	 */
	private  boolean  timerRunning = true;
	/**
	 * Counts timer ticks; at 60 it resets to 0 and posts what 3, which handleMessage sends to its
	 * default branch.
	 */
	private  int count = 0;
	private CallTimerThread timerThread = null;

	private String callId;
	private String callType = "0" ;
	private String channelId;
	private User user;
	private Call call;
	private CallActivity.CallStatusReceiver callStatusReceiver;
	/**
	 * 0 means this side placed the call and sends the wake-up request; 1 means an incoming call
	 * that rings here first.
	 */
	private int showType = 0 ;
	/**
	 * A fixed id, so each notify replaces the same notification and onDestroy cancels exactly that
	 * one.
	 */
	int notificationId = Integer.MAX_VALUE;
	/**
	 * True when the screen was relaunched from the call notification, and set again by
	 * onBackPressed; while true, onDestroy keeps the shared call data and the notification.
	 */
	private boolean resumedFromBack = false;

	/**
	 * Created as a field, so it is bound to the main thread and may touch views. what 0 and 1 are
	 * timeouts that only act if the call is still in the matching state; what 2 is a timer tick.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
					case 0:
						if(call.getState()==call.getDialingState()){
							call.setState(call.getFreeState());
							finish();
							showToast(getString(R.string.invite_failed));
						}
						break;
					case 1:
						if(call.getState()==call.getWaitingReceive()){
							finish();
							showToast(getString(R.string.waiting_failed));
							call.end();
						}
						break;
					case 2:

						if(timerRunning){
							// Elapsed time is now minus the shared start time, for example 75000
							// ms since answering; if the start time is null, the exception is
							// logged by the catch below.
							String time=DateUtil.formatHms(new Date().getTime()-CrashData.callStartDate.getTime());
							callTimeText.setText(time);
							updateNotificationTime(time, null);
						}
						break;
					default:
						break;
				}
			}catch (Exception e){
				Timber.e(e,CallActivity.class.getSimpleName());
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_view);

	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isStatusBarTransparent() {
		return true;
	}

	/**
	 * Posts the peer id to the wake-up endpoint, with the access token in the query string; both
	 * success and failure are ignored.
	 */
	private void inviteUser(String userId) {
		String url = HttpConstants.WAKE_UP_URL + "?access_token=" + app.getCacheData().getAccessToken();
		Map<String, String> reqData = new HashMap<>();
		reqData.put("target_user_id",userId);
		NetworkManager.getInstance().compatAsyncHttpPostText(url, reqData, new HttpCallBack() {
			@Override
			public void onSuccess(String content) {
			}

			@Override
			public void onFailure(int errorCode, String failMsg) {
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar up arrow goes through onBackPressed, so it also leaves the call running
			// behind a notification.
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
		setToolbarTitle(getString(R.string.call));
	}

	@Override
	public void initData() {
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		callId=getIntent().getStringExtra("call_id");
		showType=getIntent().getIntExtra("show_type", 0);
		// The key is spelled "channle_id" here and in showCallNotification, and the two must stay
		// identical.
		channelId=getIntent().getStringExtra("channle_id");
		resumedFromBack=getIntent().getBooleanExtra("back", false);

		// With either id missing the screen closes before the receiver is registered, which is why
		// onDestroy checks the receiver for null.
		if(StringUtil.isEmpty(callId) ||StringUtil.isEmpty(channelId)){
			finish();
		}else{
			if(showType==0) inviteUser(callId);
			IntentFilter intentFilter = new IntentFilter();
			// The logout action is registered but filtered out in CallStatusReceiver.
			intentFilter.addAction("cc.langland.call.logout");
			intentFilter.addAction("cc.langland.call.received_by_peer");
			intentFilter.addAction("cc.langland.call.accepted_by_peer");
			intentFilter.addAction("cc.langland.call.refused_by_peer");
			intentFilter.addAction("cc.langland.call.END_by_peer");
			intentFilter.addAction("cc.langland.call.invite_failed");
			callStatusReceiver = new CallActivity.CallStatusReceiver();
			registerReceiver(callStatusReceiver, intentFilter);
		}

	}

	@Override
	public void initView2() {
		try{
			speakerButton = (ImageView) findViewById(R.id.speaker);
			callOffButton = (ImageView) findViewById(R.id.calloff);
			callOffButton2= (ImageView) findViewById(R.id.calloff2);
			callOnButton = (ImageView) findViewById(R.id.callon);
			micButton = (ImageView) findViewById(R.id.mic);
			userHeadPic= (ImageView) findViewById(R.id.user_head_pic);
			callTimeText= (TextView) findViewById(R.id.call_time);
			label= (TextView) findViewById(R.id.label);
			callingLayout=(LinearLayout) findViewById(R.id.calling_lin);
			callRelaLayout=(RelativeLayout) findViewById(R.id.call_rela);

			speakerButton.setOnClickListener(this);

			micButton.setOnClickListener(this);
			callOffButton.setOnClickListener(this);
			callOnButton.setOnClickListener(this);
			callOffButton2.setOnClickListener(this);
			micButton.setOnClickListener(this);

			// 默认使用听筒模式
			app.getAgoraApi().getMedia().setEnableSpeakerphone(false);
			// Uses the callId and channelId read in initData, so it depends on those having been
			// set first.
			call=new Call(channelId, callId, callType);
			// On relaunch from the notification, the state is restored from the static connected
			// flag instead of starting a new invite, and the timer resumes from the stored start
			// time.
			if(resumedFromBack){
				call.setState(CrashData.callConnected ? call.getCallState() : call.getWaitingReceive());
				if(timerThread==null){
					timerThread=new CallTimerThread();
					timerThread.start();
				}
				callTimeText.setVisibility(View.VISIBLE);
			}else{
				// An incoming call rings at once; an outgoing ring is only prepared here and
				// starts when the peer reports that it received the invite.
				if(showType==1){
					ringPlayer =MediaPlayer.create(this, R.raw.voip_ring_called);
					ringPlayer.setLooping(true);
					ringPlayer.start();
					callRelaLayout.setVisibility(View.GONE);
					callingLayout.setVisibility(View.VISIBLE);
					this.call.waitReceive();
				}else{
					ringPlayer =MediaPlayer.create(this, R.raw.voip_ring_call);
					ringPlayer.setLooping(true);
					this.call.invite();
				}
			}

			// Cleared after restoring, so a later finish performs full cleanup unless back is
			// pressed again.
			resumedFromBack = false ;
			// Loads the peer's record for the avatar; the stored user is also needed by
			// showCallNotification to draw the avatar in the notification.
			DataHelper.getInstance().getUser(callId, new DatabaseCallBack<User>() {
				@Override
				public void onSuccess(User object) {
					user = object;
					Glide.with(getApplicationContext()).load(object.getAvatar_small()).into(userHeadPic);
				}

				@Override
				public void onError(String errorMsg) {

				}
			});

		}catch (Exception e){
			Timber.e(e, CallActivity.class.getSimpleName());
		}

	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}
	/**
	 * Always stops the timer and releases the ringtone; the shared call data is reset and the
	 * notification cancelled only when the call really ended, not when the user just left the
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(callStatusReceiver!=null)unregisterReceiver(callStatusReceiver);
		timerRunning=false;
		if(ringPlayer!=null){
			ringPlayer.release();
			ringPlayer=null;
		}
		if(!resumedFromBack){
			try{
				CrashData.callConnected=false;
				if(ringPlayer!=null) ringPlayer.reset();
				timerRunning=false;
				CrashData.pendingText="";
				CrashData.callStartDate=null;
				if(notificationManager!=null)notificationManager.cancel(notificationId); //取消显示
			} catch (Exception e){
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Must be set before the notification is built, because its intent copies this flag as
		// "back", and onDestroy reads it to keep the call data.
		resumedFromBack=true;
		showCallNotification(R.mipmap.ic_launcher, "VOIP", "talkora", "content");
		super.onBackPressed();
	}
	Notification notification;
	RemoteViews notificationView;
	NotificationManager notificationManager ;

	/**
	 * Does nothing until showCallNotification has created the remote view; each call re-posts the
	 * whole notification under the same id.
	 */
	public void updateNotificationTime(String time, Bitmap bit){
		if(this.notificationView!=null){
			this.notificationView.setTextViewText(R.id.call_time, time);
			if(bit!=null){
				notificationView.setImageViewBitmap(R.id.user_head_pic, bit);
			}
			notificationManager.notify(notificationId, notification);
		}
	}

	public void showCallNotification(int icon, String title, String text, String subText) {
		try{
			// 1.创建一个通知(notification)
			notification = new Notification();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			// Ongoing keeps the notification from being swiped away while the call runs.
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.mipmap.ic_stat_logo_top;
			notification.tickerText=title;

			// 2.通过RemoteView绑定xml
			notificationView = new RemoteViews(getPackageName(),R.layout.call_notification);

			// 3.为通知设置点击传递的数据
			Intent intent = new Intent(this,CallActivity.class);
			intent.putExtra("call_id", callId);
			intent.putExtra("show_type", showType);
			intent.putExtra("channle_id", channelId);
			intent.putExtra("back", resumedFromBack);
			// FLAG_UPDATE_CURRENT with request code 0 overwrites the extras of any earlier pending
			// intent for this activity, so a tap always carries the latest ids.
			PendingIntent pIntent = PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pIntent;
			notification.contentView = notificationView;
			notificationManager.notify(notificationId, notification);
			// The avatar arrives asynchronously; the time shown is empty until a call start time
			// exists.
			if(user!=null){
				Glide.with(getApplicationContext()).load(user.getAvatar_small()).asBitmap().into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						String time=CrashData.callStartDate!=null ? DateUtil.formatHms(new Date().getTime()-CrashData.callStartDate.getTime()) : "";
						updateNotificationTime(time, resource);
					}
				});
			}
		}catch(Exception e){

		}
	}

	@Override
	protected boolean keepScreenOn() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.speaker:
			speakerOn = !speakerOn;
			app.getAgoraApi().getMedia().setEnableSpeakerphone(speakerOn);
			if(speakerOn){
				speakerButton.setImageResource(R.mipmap.im_speaker_active);
			}else{
				speakerButton.setImageResource(R.mipmap.im_speaker_normal);
			}
			break;
		// This button and calloff share the same rule: a callee whose call is still ringing
		// refuses it, and every other case ends the call.
		case R.id.calloff2://呼叫中->停止通话
			if(showType==1){
				if(call.getState()==call.getWaitingReceive()){
					call.refuse();
				}else{
					call.end();
				}
			}else{
				call.end();
			}
			finish();
			break;
		// Answering records the shared start time before marking the call connected, so the timer
		// and any relaunch compute the duration from this moment.
		case R.id.callon://接听->开始通话
			showCallView();
			CrashData.callStartDate=new Date();
			if(timerThread==null){
				timerThread=new CallTimerThread();
				timerThread.start();
			}
			CrashData.callConnected=true;
			callTimeText.setVisibility(View.VISIBLE);
			call.answer();
			break;
		case R.id.calloff://通知被叫->拒绝
			if(showType==1){
				if(call.getState()==call.getWaitingReceive()){
					call.refuse();
				}else{
					call.end();
				}
			}else{
				call.end();
			}
			finish();
			break;
		case R.id.mic:
			micMuted = !micMuted;
			app.getAgoraApi().getMedia().muteLocalAudioStream(micMuted);
			if(micMuted){
				micButton.setImageResource(R.mipmap.im_mic_active);
			}else{
				micButton.setImageResource(R.mipmap.im_mic_normal);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Swaps to the in-call layout and silences the ring; ringPlayer must already exist, which
	 * initView2 ensures on the non-relaunch path.
	 */
	private void showCallView() {
		callingLayout.setVisibility(View.GONE);
		callRelaLayout.setVisibility(View.VISIBLE);
		ringPlayer.stop();
	}

	public void handleCallAction(String action){
		if("cc.langland.call.invite_failed".equals(action)) {
			if(call.getState()==call.getDialingState()){
				call.setState(call.getFreeState());
				showToast(getString(R.string.invite_failed));
				finish();
			}
		}else if("cc.langland.call.received_by_peer".equals(action)) {
			// The peer's device is ringing: the ring starts here, and a 30 s watchdog posts what 1
			// unless the call connects first.
			ringPlayer.start();
			DelayedMessageThread messageThread= new DelayedMessageThread(1, 30*1000);
			messageThread.start();
			call.setState(call.getWaitingReceive());
		}else if("cc.langland.call.accepted_by_peer".equals(action)) {
			// The peer answered: the start time and timer begin, the ring stops, and call() moves
			// the call into its in-call state.
			CrashData.callStartDate=new Date();
			if(timerThread==null){
				timerThread=new CallTimerThread();
				timerThread.start();
			}
			callTimeText.setVisibility(View.VISIBLE);
			ringPlayer.stop();
			call.call();
			CrashData.callConnected=true;
		}else if("cc.langland.call.refused_by_peer".equals(action)) {
			// Cleared so onDestroy resets the shared data even if this screen was opened from the
			// notification.
			resumedFromBack=false;
			call.setState(call.getFreeState());
			ringPlayer.stop();
			showToast(getString(R.string.refused_invite));
			finish();

		}else if("cc.langland.call.END_by_peer".equals(action)) {
			resumedFromBack=false;

			// A call-end tip is sent only for a call that connected; the duration is in whole
			// seconds, for example 125400 ms / 1000 = 125.
			if(call.getState()==call.getCallState()){
				long time=(new Date().getTime()-CrashData.callStartDate.getTime())/1000;
				CallEndTips tips=new CallEndTips();
				tips.setTime(time);

				MessageManager.getInstance().sendNewMessage(TIMConversationType.C2C, callId, LLTipsMessageElement.buildCustomElem(tips, CallEndTips.class, "call_end"), null);
			}

			call.end();
			// The ring may already be stopped or never started, so it is checked before stopping.
			if(ringPlayer!=null&&ringPlayer.isPlaying()) ringPlayer.stop();
			finish();

		}
	}

	class CallStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				// Events are dropped when the call API is unavailable.
				if (app.getAgoraApi() != null) {
					// 退出登录的广播不在此处理
					if (!"cc.langland.call.logout".equals(action)) {
						handleCallAction(action);
					}
				}
			} catch (Exception e) {
				Timber.e(e,"CallStatusBroadcast");
			}

		}
	}

	/**
	 * Posts a tick immediately and then about once a second until timerRunning is cleared; an
	 * interrupt ends the loop silently.
	 */
	class CallTimerThread extends Thread{
		@Override
		public void run() {
			try{
				while(timerRunning){
					handler.sendEmptyMessage(2);
					sleep(1000);
					count++;
					if(count>=60){
						count=0;
						handler.sendEmptyMessage(3);
					}
				}
			}catch (Exception e){

			}


		}
	}

	/**
	 * One-shot timeout: it sleeps for delayMillis and then posts code only if the call has not
	 * connected, for example code 1 after 30000 ms.
	 */
	class DelayedMessageThread extends Thread{
		private int code;
		private int delayMillis;
		public DelayedMessageThread(int code,int delayMillis){
			this.code=code;
			this.delayMillis=delayMillis;
		}
		@Override
		public void run() {
			try{
				sleep(delayMillis);
				if(!CrashData.callConnected){
					handler.sendEmptyMessage(code);
				}
			}catch (Exception e){

			}
		}
	}

}
