/*
 * Screen that lists importable videos in an ImportVideoFragment and sends the chosen one on to
 * trimming. The fragment calls back through VideoListener: onSortComplete enables the Next button,
 * Next asks the fragment to dispatch its selection, and onVideoSelect starts TrimActivity for a
 * result. A successful trim result is passed back unchanged as this activity's own result before
 * it finishes. ImmersiveSupport is hooked into context attachment and window focus changes.
 */
package com.duanqu.qupaicustomui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.SessionPage;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.view.ImmersiveSupport;
import com.duanqu.qupaicustomui.editor.ImportVideoFragment;
import com.duanqu.qupaicustomui.trim.TrimActivity;
import com.duanqu.qupaicustomui.trim.VideoInfoBean;

import java.io.Serializable;

public class DraftsActivity extends Activity implements
		SessionPage, ImportVideoFragment.VideoListener {

	/**
	 * Only forwards to the two SessionPageRequest constructors and adds nothing of its own.
	 */
	public static class Request extends SessionPageRequest {

		public Request(SessionPageRequest w) {
			super(w);
		}

		public Request(SessionClientFactory fact, Serializable client) {
			super(fact, client);
		}
	}

	/**
	 * Restored from the launching intent in onCreate; getPageRequest returns null before onCreate
	 * has run.
	 */
	Request _Request;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		ImmersiveSupport.attachBaseContext(this, newBase);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ImmersiveSupport.onWindowFocusChanged(this, hasFocus);
	}

	@Override
	public SessionPageRequest getPageRequest() {
		return _Request;
	}

	public static final int REQUEST_CODE_PICK = 1;
	public static final int REQUEST_CODE_CROP = 3;
	public static final int REQUEST_CODE_IMAGE_PICK = 5;
	/**
	 * The only request code onActivityResult handles itself; all other codes go to the superclass.
	 */
	private static final int REQUEST_CODE_IMPORT = 2;
	/**
	 * Read with a default of 0 in onCreate, onProjectSelected and selectedImport2TrimOrEditor, so
	 * a launch without this extra behaves as type 0.
	 */
	public static final String KEY_TYPE = "project_type";
	public static final String KEY_SHOW_VIDEO_ID = "is_show_video_first";

	private ImageView closeBtn;
	private ImageView nextBtn;
	private final int UNDONE_INDEX = 0;
	private final int DONE_INDEX = 1;
	private boolean draftComplete = false;
	private boolean videoComplete = false;
	private long videoTimeStamp;
	private long draftTimeStamp;

	private ImportVideoFragment videoFragment;
	/**
	 * Set true in onStop and back to false in onResume; while true both sort callbacks return
	 * without changing any state.
	 */
	private boolean isOnStop = false;

	private final static String TAG = "DraftsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The session theme is applied before super.onCreate and before the content view is set,
		// so the layout inflated below picks it up.
		_Request = (Request) Request.from(this);

		_Request.getVideoSessionClient(this).getUISettings().applyTheme(this);

		super.onCreate(savedInstanceState);

		FontUtil.applyFontByContentView(this,
				R.layout.activity_qupai_drafts_video);

		initView(this.findViewById(R.id.action_bar));
		addImporterFragment(getIntent().getIntExtra(KEY_TYPE, 0));

	}

	/**
	 * Reuses a fragment the FragmentManager already holds in R.id.video_tab, as after recreation,
	 * so a second copy is not added on top of it.
	 */
	private void addImporterFragment(int type) {
		videoFragment = (ImportVideoFragment) getFragmentManager()
				.findFragmentById(R.id.video_tab);
		if (videoFragment == null) {
			videoFragment = ImportVideoFragment.create(type);
			getFragmentManager().beginTransaction()
					.add(R.id.video_tab, videoFragment).commit();
		}
		// Set on every path, so the visibility check in the Next handler passes for both a newly
		// added and a reused fragment.
		videoFragment.setUserVisibleHint(true);
	}

	private boolean isShowVideo() {
		return getIntent().getBooleanExtra(KEY_SHOW_VIDEO_ID, false);
	}

	private void initView(View parent) {
		closeBtn = (ImageView) parent.findViewById(R.id.draft_closeBtn);
		closeBtn.setOnClickListener(_CloseButtonOnClicListener);
		nextBtn = (ImageView) parent.findViewById(R.id.draft_nextBtn);
		nextBtn.setOnClickListener(_NextButtonOnClickListener);
		// Starts disabled; onSortComplete is the only place that enables it.
		nextBtn.setEnabled(false);
	}

	private final View.OnClickListener _CloseButtonOnClicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// RESULT_CANCELED is set first so the caller sees a cancel when onBackPressed finishes
			// the activity.
			setResult(Activity.RESULT_CANCELED);
			onBackPressed();
		}
	};

	private final View.OnClickListener _NextButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (videoFragment.getUserVisibleHint()) {
				videoFragment.dispatchOnSelect();
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		isOnStop = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		// Set before super.onStop so sort callbacks arriving from here on are ignored.
		isOnStop = true;
		super.onStop();
	}

	private void onProjectSelected(Uri projectUri) {
		if (null == projectUri) {
			return;
		}
		switch (getIntent().getIntExtra(KEY_TYPE, 0)) {
		default:
			finish();
			break;
		}

	}

	/**
	 * Only type 0 opens TrimActivity, passing the file path and duration under "importVideoPath"
	 * and "duration"; a null bean or any other type does nothing.
	 */
	private void selectedImport2TrimOrEditor(VideoInfoBean videoInfoBean) {
		if (null == videoInfoBean) {
			return;
		}
		switch (getIntent().getIntExtra(KEY_TYPE, 0)) {
		case 0:
			Intent intent = new Intent(this, TrimActivity.class);
			intent.putExtra("importVideoPath", videoInfoBean.getFilePath());
			intent.putExtra("duration", videoInfoBean.getDuration());
			startActivityForResult(intent, REQUEST_CODE_IMPORT);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_IMPORT:
			// Any non-OK result leaves this screen open so another video can be picked.
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onSortStart(ImportVideoFragment videoFragment) {
		if (!isOnStop) {
			videoComplete = true;
			videoTimeStamp = videoFragment.getLastModifiedTimestamp();
			this.videoFragment = videoFragment;
		}
	}

	@Override
	public void onSortComplete(ImportVideoFragment videoFragment) {
		if (isOnStop) {
			return;
		}

		// The timestamp and fragment are recorded only when the list is empty, but Next is enabled
		// whether it is empty or not.
		if (videoFragment.isCurrentListEmpty()) {
			videoComplete = true;
			videoTimeStamp = videoFragment.getLastModifiedTimestamp();
			this.videoFragment = videoFragment;
		}
		nextBtn.setEnabled(true);
	}

	@Override
	public void onVideoSelect(ImportVideoFragment importVideoFragment,
			VideoInfoBean videoInfoBean) {
		selectedImport2TrimOrEditor(videoInfoBean);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The fragment is told about every touch before normal dispatch; the null check covers
		// touches that arrive before it exists.
		if (videoFragment != null)
			videoFragment.dispatchTouchEvent();
		return super.dispatchTouchEvent(ev);
	}

}
