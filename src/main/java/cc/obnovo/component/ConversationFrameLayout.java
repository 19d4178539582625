/*
 * Lays out a chat screen made of a top bar, a message RecyclerView, an input bar and a bottom
 * popup area that holds either an emoji panel or a sound-record panel. Both panels are inflated
 * only when first needed and are sized to the last known soft-keyboard height. onMeasure and
 * onLayout subtract the popup height from the list only while no soft keyboard is taking space,
 * and always place a popup directly under the input bar. Each layout pass then re-reads the
 * keyboard height through onKeyboardSizeChanged. setConversationDelegate must run after inflation
 * and before any list or popup call, because it creates the adapter, the layout manager and the
 * scroll listener they use. EventBus events received while attached add, remove or refresh rows of
 * the shared message list.
 */
package cc.obnovo.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cc.obnovo.R;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.RecyclerItemClickListener;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.im.model.ConversationDelegate;
import cc.obnovo.im.model.MessageElement;
import cc.obnovo.upload.LLUploadManager;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DateUtil;
import cc.obnovo.utils.MessageManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConversationFrameLayout extends FrameLayout {
	private static final String TAG = ConversationFrameLayout.class
			.getSimpleName();

	private ConversationDelegate mConversationDelegate;

	private ConversationInputContainer mInputContainer;

	private ConversationTopContainer mTopContainer;

	private EmojiContainer mEmojiContainer;

	private SoundRecordContainer mSoundRecordContainer;

	private MessageListView mMessageListView;

	/**
	 * Pixels kept free at the bottom for a popup. showPopup sets it to the keyboard height. It
	 * goes back to 0 on a hardware-keyboard hide, or when onKeyboardSizeChanged finds neither a
	 * keyboard nor a popup.
	 */
	private int mPopupContainerHeight;

	/**
	 * Last soft-keyboard height in pixels. It is loaded from preferences in onFinishInflate,
	 * falling back to dp(200), and every popup takes this height.
	 */
	private int mKeyboardHeight;

	/**
	 * Reused by getKeyboardHeight so that measuring and layout do not allocate a new Rect on each
	 * pass.
	 */
	private Rect mRect = new Rect();

	/**
	 * True when the measured keyboard height is at least dp(50).
	 */
	private boolean mKeyboardVisible;

	private int mCurrentPopupContentType = POPUP_NONE;

	/**
	 * The adapter is given this same list instance, so every in-place change here must be followed
	 * by the matching notify call to keep rows and positions in step.
	 */
	private ArrayList<MessageElement> mMessageElementList = new ArrayList<MessageElement>();

	/**
	 * Written only by setMessageElementList.
	 */
	private int mLastMessageElementPosition;

	/**
	 * Measured height of the input bar from the last onMeasure, or 0 when the bar is not VISIBLE.
	 */
	private int mInputFieldHeight;

	private int mTopContainerHeight;

	private ConversationScrollListener mScrollListener;

	/**
	 * Hide action that also drops the reserved popup space at once.
	 */
	private static final int HIDE_POPUP_FOR_USING_HARDWARE_KEYBOARD = 0;

	private static final int SHOW_POPUP = 1;

	/**
	 * Hide action that keeps mPopupContainerHeight, so the list keeps its height until
	 * onKeyboardSizeChanged later finds no keyboard and no popup.
	 */
	private static final int HIDE_POPUP_FOR_USING_SOFTWARE_KEYBOARD = 2;

	private static final int POPUP_NONE = -1;

	private static final int POPUP_EMOJI = 0;

	private static final int POPUP_SOUND_RECORD = 1;

	private void openKeyboard() {
		AndroidUtilities.showKeyboard(mInputContainer.getMessageEditText());
	}

	private void openKeyboardInternal() {
		// When AndroidUtilities.keyboardHidden is set, the reserved popup space is dropped right
		// away. Otherwise it stays for the soft keyboard to fill.
		int action = AndroidUtilities.keyboardHidden ? HIDE_POPUP_FOR_USING_HARDWARE_KEYBOARD
				: HIDE_POPUP_FOR_USING_SOFTWARE_KEYBOARD;
		showPopup(action, POPUP_NONE);
		mInputContainer.getMessageEditText().requestFocus();
		openKeyboard();
	}

	private int getKeyboardHeight() {
		View rootView = getRootView();
		getWindowVisibleDisplayFrame(mRect);
		// Gap between the root height and the visible frame, less the status bar (only when the
		// frame does not start at 0) and the stable bottom inset. Example: root 1920, frame
		// 72..1000, status bar 72, inset 0 gives 1920 - 72 - 0 - 928 = 920.
		return rootView.getHeight()
				- (mRect.top != 0 ? AndroidUtilities.statusBarHeight : 0)
				- AndroidUtilities.getStableInsetBottom(rootView)
				- (mRect.bottom - mRect.top);
	}

	private void onKeyboardSizeChanged() {
		int newHeight = getKeyboardHeight();
		// Heights below dp(50) count as no keyboard, so small differences from insets are ignored.
		mKeyboardVisible = newHeight >= AndroidUtilities.dp(50);
		// Only a visible keyboard with a new height is saved. A hidden keyboard never overwrites
		// the stored value.
		if (mKeyboardVisible && newHeight != mKeyboardHeight) {
			mKeyboardHeight = newHeight;
			LangLandApp.instance.getSharedPreferences("keyboardconfig", 0)
					.edit().putInt("keyboard_height", mKeyboardHeight).commit();
			if (mEmojiContainer != null) {
				// Dropping the emoji panel makes the next emoji request inflate a fresh one. The
				// sound panel is kept.
				removeView(mEmojiContainer);
				mEmojiContainer = null;
			}
		}
		// Releases the reserved space left by a software-keyboard hide once the keyboard has gone
		// and no popup is visible.
		if (mPopupContainerHeight != 0 && !mKeyboardVisible
				&& !isPopupShowing()) {
			mPopupContainerHeight = 0;
			requestLayout();
		}
	}

	public void onTouchLLEditText() {
		openKeyboardInternal();
	}

	public ConversationFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw by default, and onDraw is needed here for the bottom clip. The
		// same applies to the other constructors.
		setWillNotDraw(false);
	}

	public ConversationFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ConversationFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setWillNotDraw(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Keeps a height already set and otherwise restores the one saved by
		// onKeyboardSizeChanged.
		if (mKeyboardHeight <= 0) {
			mKeyboardHeight = LangLandApp.instance.getSharedPreferences(
					"keyboardconfig", 0).getInt("keyboard_height",
					AndroidUtilities.dp(200));
		}

		// The layout must contain all three ids; later code uses these fields without null checks.
		mTopContainer = (ConversationTopContainer) findViewById(R.id.conversation_top_container);
		mInputContainer = (ConversationInputContainer) findViewById(R.id.conversation_input_container);
		mMessageListView = (MessageListView) findViewById(R.id.conversation_message_list);
	}

	/**
	 * action is SHOW_POPUP or one of the HIDE_ values; popupContentType is POPUP_EMOJI,
	 * POPUP_SOUND_RECORD or POPUP_NONE. Every call first scrolls the list to its last item.
	 */
	private void showPopup(int action, int popupContentType) {
		// Relies on mMessageLayoutManager, which exists only after setConversationDelegate.
		mMessageLayoutManager.scrollToPosition(mMessageLayoutManager
				.getItemCount() - 1);
		if (action == SHOW_POPUP) {
			if (popupContentType == POPUP_EMOJI && mEmojiContainer == null) {
				// Inflated GONE and appended with addView, so popups are always the last children.
				mEmojiContainer = (EmojiContainer) View.inflate(getContext(),
						R.layout.emoji_container, null);
				mEmojiContainer.setVisibility(View.GONE);
				mEmojiContainer.setLLEditText(mInputContainer
						.getMessageEditText());
				addView(mEmojiContainer);
			} else if (popupContentType == POPUP_SOUND_RECORD
					&& mSoundRecordContainer == null) {
				mSoundRecordContainer = (SoundRecordContainer) View.inflate(
						getContext(), R.layout.sound_record_container, null);
				mSoundRecordContainer.setVisibility(View.GONE);
				addView(mSoundRecordContainer);
				mSoundRecordContainer
						.setConversationDelegate(mConversationDelegate);
			}
			// Hides the other panel and updates the selected state of the two input-bar buttons so
			// that only one popup is visible.
			View currentView = null;
			if (popupContentType == POPUP_EMOJI) {
				if (mSoundRecordContainer != null
						&& mSoundRecordContainer.getVisibility() != View.GONE) {
					mSoundRecordContainer.setVisibility(View.GONE);
				}
				mInputContainer.getEmojiButton().setSelected(true);
				mInputContainer.getSoundRecord().setSelected(false);
				mEmojiContainer.setVisibility(View.VISIBLE);
				currentView = mEmojiContainer;
			} else if (popupContentType == POPUP_SOUND_RECORD) {
				if (mEmojiContainer != null
						&& mEmojiContainer.getVisibility() != View.GONE) {
					mEmojiContainer.setVisibility(View.GONE);
				}
				mInputContainer.getEmojiButton().setSelected(false);
				mInputContainer.getSoundRecord().setSelected(true);
				mSoundRecordContainer.setVisibility(View.VISIBLE);
				currentView = mSoundRecordContainer;
			}
			mCurrentPopupContentType = popupContentType;
			int height = mKeyboardHeight;
			ViewGroup.LayoutParams layoutParams = currentView
					.getLayoutParams();
			// The popup spans the display width, and its height is the last keyboard height, so it
			// takes the keyboard's place.
			layoutParams.width = AndroidUtilities.displaySize.x;
			layoutParams.height = height;
			currentView.setLayoutParams(layoutParams);

            // The keyboard is hidden before the space is reserved. While a keyboard still shows,
            // onMeasure ignores mPopupContainerHeight anyway.
            AndroidUtilities.hideKeyboard(mInputContainer.getMessageEditText());
			mPopupContainerHeight = height;
			requestLayout();
		} else {
			// Both panels are hidden regardless of which one was showing.
			mCurrentPopupContentType = POPUP_NONE;
			if (mEmojiContainer != null) {
				mInputContainer.getEmojiButton().setSelected(false);
				mEmojiContainer.setVisibility(View.GONE);
			}
			if (mSoundRecordContainer != null) {
				mInputContainer.getSoundRecord().setSelected(false);
				mSoundRecordContainer.setVisibility(View.GONE);
			}
			if (action == HIDE_POPUP_FOR_USING_HARDWARE_KEYBOARD) {
				mPopupContainerHeight = 0;
			}
			requestLayout();
		}
	}

	private boolean isPopupShowing() {
		// Only VISIBLE counts; an INVISIBLE panel is treated as not showing.
		return (mEmojiContainer != null && mEmojiContainer.getVisibility() == View.VISIBLE)
				|| (mSoundRecordContainer != null && mSoundRecordContainer
						.getVisibility() == View.VISIBLE);
	}

	private void hidePopup() {
		if (isPopupShowing()) {
			showPopup(HIDE_POPUP_FOR_USING_HARDWARE_KEYBOARD, POPUP_NONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration lets the onEventMainThread methods below receive events only while the view
		// is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The view always takes the full size given by its spec.
		setMeasuredDimension(width, height);
		int availableHeight = height - getPaddingTop();

		int childCount = getChildCount();

		// A keyboard height of dp(20) or less is treated as no keyboard. In that case the popup's
		// space must come out of this view, since the window is not shrunk.
		if (getKeyboardHeight() <= AndroidUtilities.dp(20)) {
			availableHeight -= mPopupContainerHeight;
		}
		measureChildWithMargins(mInputContainer, widthMeasureSpec, 0,
				heightMeasureSpec, 0);
		measureChildWithMargins(mTopContainer, widthMeasureSpec, 0,
				heightMeasureSpec, 0);
		// Children that are not VISIBLE count as height 0, so hidden bars give their space to the
		// list.
		mTopContainerHeight = mTopContainer.getVisibility() == View.VISIBLE ? mTopContainer
				.getMeasuredHeight() : 0;
		mInputFieldHeight = mInputContainer.getVisibility() == View.VISIBLE ? mInputContainer
				.getMeasuredHeight() : 0;
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE || child == mInputContainer
					|| child == mTopContainer) {
				continue;
			}
			if (child == mMessageListView) {
				// mScrollListener is created in setConversationDelegate, so a measure pass before
				// that call would fail here.
				mScrollListener.setTopHeight(mTopContainerHeight);
				// The list spans from the top and is padded by the top bar's height, so its rows
				// scroll under the bar.
				mMessageListView.setPadding(0, mTopContainerHeight, 0, 0);
				// List height = max(dp(10), available - input + dp(2)). Example: height 1800,
				// popup 700 with no keyboard, input 150, dp(2) = 4 gives 1100 - 150 + 4 = 954.
				child.measure(
						MeasureSpec.makeMeasureSpec(width,
								MeasureSpec.EXACTLY),
						MeasureSpec
								.makeMeasureSpec(
										Math.max(
										AndroidUtilities
												.dp(10),
										availableHeight
												- mInputFieldHeight
												+ AndroidUtilities
														.dp(2)),
										MeasureSpec.EXACTLY));
			} else if (isPopupView(child)) {
				// Popups are measured at the exact height that showPopup set in their layout
				// params.
				child.measure(
						MeasureSpec.makeMeasureSpec(width,
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(
								child.getLayoutParams().height,
								MeasureSpec.EXACTLY));
			} else {
				measureChildWithMargins(child, widthMeasureSpec, 0,
						heightMeasureSpec, 0);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		// Same keyboard test as onMeasure. The reserved popup height is both clipped from drawing
		// and taken off the bottom edge used for gravity.
		int paddingBottom = getKeyboardHeight() <= AndroidUtilities.dp(20) ? mPopupContainerHeight
				: 0;
		setBottomClip(paddingBottom);

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();

				final int width = child.getMeasuredWidth();
				final int height = child.getMeasuredHeight();
				int childLeft;
				int childTop;
				int gravity = lp.gravity;
				// A gravity of -1 means none was set, so the child falls back to top-left.
				if (gravity == -1) {
					gravity = Gravity.TOP | Gravity.LEFT;
				}

				final int absoluteGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
				final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

				switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					childLeft = (r - l - width) / 2 + lp.leftMargin
							- lp.rightMargin;
					break;
				case Gravity.RIGHT:
					childLeft = r - width - lp.rightMargin;
					break;
				case Gravity.LEFT:
				default:
					childLeft = lp.leftMargin;
				}

				switch (verticalGravity) {
				case Gravity.TOP:
					childTop = getPaddingTop();
					childTop += lp.topMargin;
					break;
				case Gravity.CENTER_VERTICAL:
					// Center and bottom gravity measure from b minus the reserved height, so
					// bottom-aligned children sit above the popup area.
					childTop = ((b - paddingBottom) - t - height) / 2
							+ lp.topMargin - lp.bottomMargin;
					break;
				case Gravity.BOTTOM:
					childTop = ((b - paddingBottom) - t) - height
							- lp.bottomMargin;
					break;
				default:
					childTop = lp.topMargin;
				}
				// popups are always placed right below the input container
				if (isPopupView(child)) {
					// Popups come after the input container in child order, so its bottom is
					// already final in this pass.
					childTop = mInputContainer.getBottom();
				}

				child.layout(childLeft, childTop, childLeft + width, childTop
						+ height);

			}
		}

		// Running this after child layout means the keyboard height is read from the newest window
		// frame.
		onKeyboardSizeChanged();
	}

	private boolean isPopupView(View child) {
		return child == mSoundRecordContainer || child == mEmojiContainer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip covers only what this view's own onDraw paints; it is saved and restored so the
		// canvas state does not leak.
		if (mBottomClip != 0) {
			canvas.save();
			canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight()
					- mBottomClip);
		}
		super.onDraw(canvas);
		if (mBottomClip != 0) {
			canvas.restore();
		}
	}

	/**
	 * Bottom pixels excluded from drawing, set by each onLayout.
	 */
	private int mBottomClip;

	private void setBottomClip(int value) {
		mBottomClip = value;
	}

	/**
	 * Returns true when it consumed the back press. A visible popup closes first and a visible
	 * keyboard second; false leaves the press to the caller.
	 */
	public boolean onBackPressed() {
		if (isPopupShowing()) {
			showPopup(HIDE_POPUP_FOR_USING_HARDWARE_KEYBOARD, POPUP_NONE);
			return true;
		} else if (mKeyboardVisible) {
            AndroidUtilities.hideKeyboard(mInputContainer.getMessageEditText());
			return true;
		} else {
			return false;
		}
	}

	public void setConversationDelegate(ConversationDelegate conversationDelegate) {
		this.mConversationDelegate = conversationDelegate;
		mInputContainer.setConversationDelegate(mConversationDelegate);
		mInputContainer.setConversationFrameLayout(this);
		// Bar visibility depends on the delegate's type name and peer. Bars set to GONE measure as
		// 0 in onMeasure.
		if ("C2C".equals(mConversationDelegate.getConversationTypeName())
				&& "10000".equals(mConversationDelegate.getPeer())) {
			mInputContainer.setVisibility(View.GONE);
			mTopContainer.setVisibility(View.GONE);
		} else {
			mInputContainer.setVisibility(View.VISIBLE);
			if ("C2C".equals(mConversationDelegate.getConversationTypeName())) {
				mTopContainer.setVisibility(View.VISIBLE);
			} else {
				mTopContainer.setVisibility(View.GONE);
			}
		}
		mTopContainer.setConversationDelegate(mConversationDelegate);

		// The adapter shares mMessageElementList, so list positions equal adapter positions.
		mMessageElementListAdapter = new MessageListView.MessageElementListAdapter(
				getContext(), mMessageElementList, mConversationDelegate);
		mMessageListView.setAdapter(mMessageElementListAdapter);
		mConversationDelegate.registerContextMenu(mMessageListView);
		mMessageListView.addOnItemTouchListener(new RecyclerItemClickListener(
				getContext(), new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// The position is used directly as an index into mMessageElementList.
						mConversationDelegate.onMessageItemClick(
								mMessageListView, position,
								mMessageElementList.get(position));
					}

					@Override
					public void onItemLongClick(View view, int position) {
						mConversationDelegate.onMessageItemLongClick(
								mMessageListView, position,
								mMessageElementList.get(position));
					}
				}));
		mMessageLayoutManager = new LinearLayoutManager(getContext());
		mMessageLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mMessageListView.setLayoutManager(mMessageLayoutManager);
		// With no item animator, notify calls take effect without animation.
		mMessageListView.setItemAnimator(null);
		mScrollListener = new ConversationScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					// When the list comes to rest with item 0 fully visible, one history request
					// is made. No further request is made until addHistoryMessageElementList
					// clears the flag.
					if (mMessageLayoutManager
							.findFirstCompletelyVisibleItemPosition() == 0) {
						if (!mLoadingMoreHistoryMessages
								&& mConversationDelegate != null
								&& mConversationDelegate.hasMoreHistory()) {
							mLoadingMoreHistoryMessages = true;
							mConversationDelegate.loadMoreHistory();
						}
					}
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					break;
				case RecyclerView.SCROLL_STATE_SETTLING:
					break;
				}
			}

			@Override
			public void onMoved(int distance) {

			}
		};
		mMessageListView.addOnScrollListener(mScrollListener);
		mMessageListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the list first closes a popup, or else the keyboard. Returning false
				// lets the list still scroll and deliver clicks.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (isPopupShowing()) {
						hidePopup();
					} else if (mKeyboardVisible) {
                        AndroidUtilities.hideKeyboard(mInputContainer.getMessageEditText());
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Created in setConversationDelegate; showPopup and the list methods depend on it.
	 */
	private LinearLayoutManager mMessageLayoutManager;

	private MessageListView.MessageElementListAdapter mMessageElementListAdapter;

	/**
	 * Guards against repeat history requests while one is pending.
	 */
	private boolean mLoadingMoreHistoryMessages = false;

	public void setMessageElementList(List<MessageElement> messagelementList) {
		// Parents are linked on the caller's elements before they are copied in, starting a new
		// chain from null.
		shouldMessageElementTimestampBeShown(messagelementList, null);
		mMessageElementList.clear();
		mMessageElementList.addAll(messagelementList);
		mMessageElementListAdapter.notifyDataSetChanged();
		// An empty list clears the rows but leaves the scroll position and
		// mLastMessageElementPosition unchanged.
		if (messagelementList.size() > 0) {
			mLastMessageElementPosition = messagelementList.size() - 1;
			mMessageLayoutManager.scrollToPosition(mLastMessageElementPosition);
		}
	}

	public void addNewMessageElementList(
			List<MessageElement> messageElementList) {
		MessageElement lastMessageElement = null;
		if (mMessageElementList.size() > 0) {
			// Removes from the caller's list any element already shown, using equals through
			// contains. This happens only when the current list is not empty.
			for (Iterator<MessageElement> iterator = messageElementList
					.iterator(); iterator.hasNext();) {
				if (mMessageElementList.contains(iterator.next())) {
					iterator.remove();
				}
			}
			// New elements chain on from the current last element.
			lastMessageElement = mMessageElementList
					.get(mMessageElementList.size() - 1);
		}
		shouldMessageElementTimestampBeShown(messageElementList,
				lastMessageElement);
		mMessageElementList.addAll(messageElementList);
		// The range starts at the old size. Example: 10 shown and 3 new after filtering gives an
		// insert at 10 with count 3.
		mMessageElementListAdapter.notifyItemRangeInserted(
				mMessageElementList.size() - messageElementList.size(),
				messageElementList.size());

		mMessageListView.scrollToPosition(mMessageElementList.size()-1);
	}

	public void addHistoryMessageElementList(
			List<MessageElement> messageElementList) {
		// The flag is cleared even for an empty result, so the next scroll to the top can ask
		// again.
		if (mLoadingMoreHistoryMessages) {
			mLoadingMoreHistoryMessages = false;
		}
		if (!messageElementList.isEmpty()) {
			// The prepended batch starts its own chain: its first element becomes its own parent,
			// and the parents of existing elements are left unchanged.
			shouldMessageElementTimestampBeShown(messageElementList, null);
			mMessageElementList.addAll(0, messageElementList);
			mMessageElementListAdapter.notifyItemRangeInserted(0,
					messageElementList.size());
		}
	}

	private void shouldMessageElementTimestampBeShown(
			List<MessageElement> messageElementList,
			MessageElement lastMessageElement) {
		// Each element gets a parent for timestamp grouping. Starting from the previous element,
		// the walk steps to that element's parent when isSameAsParent() is false. If more than
		// five minutes separate the current element from that anchor, the current element becomes
		// its own parent.
		MessageElement parentMessageElement = lastMessageElement;
		for (int i = 0, size = messageElementList.size(); i < size; i++) {
			MessageElement messageElement = messageElementList.get(i);
			// With no earlier element, the first one is its own parent. Otherwise a non-null
			// lastMessageElement is required for index 0.
			if (i == 0 && parentMessageElement == null) {
				messageElement.setParent(messageElement);
			} else {
				if (!parentMessageElement.isSameAsParent()) {
					parentMessageElement = parentMessageElement.getParent();
				}
				if (DateUtil.isOverFiveMinutes(
						messageElement.getTimeStamp(),
						parentMessageElement
								.getTimeStamp())) {
					parentMessageElement = messageElement;
				}
				messageElement.setParent(parentMessageElement);
			}
			parentMessageElement = messageElement;
		}
	}

	public void onClickEmojiButton() {
		// Pressing the button again while its own popup shows closes the popup; otherwise the
		// emoji popup opens, replacing any sound popup.
		if (isPopupShowing()
				&& mCurrentPopupContentType == POPUP_EMOJI) {
			showPopup(HIDE_POPUP_FOR_USING_HARDWARE_KEYBOARD, POPUP_NONE);
		} else {
			showPopup(SHOW_POPUP, POPUP_EMOJI);
		}
	}

	public void onClickSoundButton() {
		// Toggles like onClickEmojiButton, but for the sound-record popup.
		if (isPopupShowing()
				&& mCurrentPopupContentType == POPUP_SOUND_RECORD) {
			showPopup(HIDE_POPUP_FOR_USING_HARDWARE_KEYBOARD, POPUP_NONE);
		} else {
			showPopup(SHOW_POPUP, POPUP_SOUND_RECORD);
		}
	}

	public void onClickPictureButton() {
		// Each action button first closes any popup, then hands off to the delegate.
		hidePopup();
		SelectionDialog dialog = SelectionDialog.newInstance(
				ConversationActivity.PICTURE_SOURCE_OPTIONS, 1, null, false);
		dialog.show(mConversationDelegate.getSupportFragmentManager(),
				SelectionDialog.TAG);
	}

	public void onClickCameraButton() {
		hidePopup();
		if (mConversationDelegate != null) {
			mConversationDelegate.takePhoto();
		}
	}

	public void onClickContactButton() {
		hidePopup();
		if (mConversationDelegate != null) {
			mConversationDelegate.selectUserOrGroup();
		}
	}

	public void onClickDialButton() {
		hidePopup();
		// States 5 and 1 show a wait dialog first; the call starts only on confirm.
		int currrentState = LLUploadManager.getInstance().getUploadState();
		if (currrentState == 5 || currrentState == 1) {
			AlertDialog dialog = new AlertDialog();
			// In this branch the delegate must also be a BaseActivity, or the cast throws.
			BaseActivity activity = (BaseActivity) mConversationDelegate;
			dialog.setContent(getResources().getString(R.string.call_tip));
			dialog.setConfirm(getResources().getString(R.string.wait));
			dialog.setTitle(getResources().getString(
					R.string.waiting_for_a_call));
			dialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {

				@Override
				public void confirm() {
					if (mConversationDelegate != null) {
						mConversationDelegate.startCall();
					}
				}

				@Override
				public void cancel() {

				}
			});
			// Adding the current time to the tag gives every dialog shown a distinct fragment tag.
			dialog.show(activity.getSupportFragmentManager(), TAG
					+ System.currentTimeMillis());
		} else {
			if (mConversationDelegate != null) {
				mConversationDelegate.startCall();
			}
		}
	}

	public void onEventMainThread(
			MessageManager.StopPlayingSoundMessageElementEvent event) {
		// These handlers only refresh a row that is currently visible; see
		// refreshCertainMessageElementItem.
		refreshCertainMessageElementItem(event.element);
	}

	public void onEventMainThread(
			MessageManager.MessageElementContentNeedRefreshEvent event) {
		refreshCertainMessageElementItem(event.element);
	}

	public void onEventMainThread(MessageManager.SendMessageElementEvent event) {
		// A sent element is appended only if it is not already listed and its conversation type
		// name and peer match this conversation's delegate.
		if (mMessageElementList.indexOf(event.element) < 0
				&& TextUtils.equals(mConversationDelegate.getConversationTypeName(),
						event.element.getConversationType().name())
				&& TextUtils.equals(mConversationDelegate.getPeer(),
						event.element.getPeer())) {
			List<MessageElement> arrayList = new ArrayList<MessageElement>();
			arrayList.add(event.element);
			// The new element is linked to the current last element, or starts a chain when the
			// list is empty.
			shouldMessageElementTimestampBeShown(arrayList, mMessageElementList
					.size() > 0 ? mMessageElementList
					.get(mMessageElementList.size() - 1) : null);
			mMessageElementList.add(event.element);
			mMessageElementListAdapter.notifyItemInserted(mMessageElementList
					.size() - 1);
			mMessageListView.scrollToPosition(mMessageElementList.size() - 1);
		}
	}

	public void onEventMainThread(MessageManager.DeleteMessageElementEvent event) {
		// Index and old size are taken before removal and used to re-link the elements that shift
		// down.
		int index = mMessageElementList.indexOf(event.element);
		int lastIndex = mMessageElementList.size();
		if (index >= 0 && mMessageElementList.remove(event.element)) {
			if (index != lastIndex - 1) {
				MessageElement lastMessageElement = null;
				if (index - 1 >= 0) {
					lastMessageElement = mMessageElementList.get(index - 1);
				}
				// Re-links from the removed slot to the end of the shortened list. Example: 5
				// items with index 1 deleted gives subList(1, 4), chained from the element at
				// index 0.
				shouldMessageElementTimestampBeShown(
						mMessageElementList.subList(index, lastIndex - 1),
						lastMessageElement);
			}
			mMessageElementListAdapter.notifyItemRemoved(index);
		}
	}

	public void onEventMainThread(MessageManager.SendMessageElementErrorEvent event) {
		refreshCertainMessageElementItem(event.element);
	}

	public void onEventMainThread(MessageManager.SendMessageElementSuccessEvent event) {
		refreshCertainMessageElementItem(event.element);
	}

	private void refreshCertainMessageElementItem(MessageElement element) {
		int index = mMessageElementList.indexOf(element);
		// Only rows inside the visible range from findFirstVisibleItemPosition to
		// findLastVisibleItemPosition are rebound; elements not in the list are ignored.
		if (index >= 0
				&& mMessageLayoutManager.findFirstVisibleItemPosition() <= index
				&& mMessageLayoutManager.findLastVisibleItemPosition() >= index) {
			mMessageElementListAdapter.notifyItemChanged(index);
		}
	}

	public void onClickPresentButton() {
		// Unlike the camera and contact buttons, this calls the delegate without a null check, so
		// setConversationDelegate must have run.
		mConversationDelegate.openPresentMoney();
	}
}
