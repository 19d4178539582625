/*
 * Shows and edits the settings of one group chat: its name, introduction, avatar, tags, members,
 * the mute option, clearing local history, sharing and quitting. The group id comes from the
 * "targetId" extra. initData asks DataHelper for a stored Group. initView2 binds the views, gives
 * the id and group to a GroupSetPresenter and asks it to load the group and its members. The
 * activity acts as the presenter's View, so showGroup, showMembers, showQuitSuccess and
 * showQuitFailure repaint the screen when they are called. The mute option goes straight to
 * TIMGroupManager, and cleared history and quitting are announced on EventBus as
 * ClearGroupMsgEvent and QuitGroupEvent.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.GroupMemberGridAdapter;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.component.AlertDialog;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.component.FlowLayout;
import cc.obnovo.component.LLShareDialog;
import cc.obnovo.component.MyGridView;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.datacenter.model.GroupTag;
import cc.obnovo.datacenter.model.Share;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.im.model.VCardMessageElement;
import cc.obnovo.presenter.GroupSetPresenter;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DensityUtil;
import cc.obnovo.utils.ImageUtils;
import cc.obnovo.utils.MessageManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.TIMCustomElem;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupSetActivity
    extends BaseActivity
    implements AdapterView.OnItemClickListener, GroupSetPresenter.View {

    private final static String TAG = GroupSetActivity.class.getSimpleName();
    private CheckBox receiveMsgCheckBox;
    private Button quitButton, clearMsgButton;
    private MyGridView memberGrid;
    private TextView loadMoreButton;
    private GroupMemberGridAdapter memberAdapter;
    /**
     * Set at the very start of onCreate, before super.onCreate, so code that runs inside the base
     * class already sees true.
     */
    protected boolean initialized = false;
    /**
     * Empty until initData reads the "targetId" extra; it is the id passed to every TIM,
     * DataHelper and presenter call here.
     */
    private String groupId = "";
    private List<GroupMember> groupMembers = new ArrayList<>();
    private TextView groupNameView;
    private CircleImageView groupAvatar;
    private FlowLayout tagsLayout;
    private TextView groupIntroduction;
    /**
     * Null until the DataHelper callback or showGroup stores a group; the tag, share and clear
     * handlers and refreshGroupInfo check it for null before use.
     */
    private Group group;
    private GroupSetPresenter presenter = null;
    /**
     * Path of the cached avatar file, computed in loadGroupAvatar each time an avatar is shown.
     */
    private String groupAvatarPath = null;
    private RelativeLayout showAllTagsLayout;
    private RelativeLayout shareGroupLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initialized = true;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // ORs ADJUST_RESIZE into the current soft-input mode, so the window resizes for the
        // keyboard while the other mode bits are kept.
        getWindow().setSoftInputMode(attrs.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_setting);
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    public void initData() {
        final Intent intent = getIntent();
        // A missing extra makes getStringExtra return null, which replaces the field's empty
        // default.
        groupId = intent.getStringExtra("targetId");

        // The callback only stores the Group in the field and does not redraw, so refreshGroupInfo
        // in initView2 shows it only if the callback has run by then; errors are ignored and group
        // stays null.
        DataHelper.getInstance().getGroup(groupId, new DatabaseCallBack() {
            @Override
            public void onSuccess(Object data) {
                onGroupLoaded((Group) data);
            }

            @Override
            public void onError(String msg) {

            }

            public void onGroupLoaded(Group data) {
                group = data;
            }

        });

    }

    @Override
    public void initView2() {
        receiveMsgCheckBox = (CheckBox) findViewById(R.id.setting_checkbox);
        memberGrid = (MyGridView) findViewById(R.id.group_member_list);
        loadMoreButton = (TextView) findViewById(R.id.load_more);
        groupNameView = (TextView) findViewById(R.id.group_name);
        groupAvatar = (CircleImageView) findViewById(R.id.group_avatar);
        groupIntroduction = (TextView) findViewById(R.id.group_introduction);
        tagsLayout = (FlowLayout) findViewById(R.id.group_tags);
        showAllTagsLayout = (RelativeLayout) findViewById(R.id.show_all_group_tags);
        // Opens AllGroupTagsActivity with the whole Group as the "group" extra; taps made before a
        // group is known do nothing.
        showAllTagsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(group != null){
                    Intent intent = new Intent(GroupSetActivity.this, AllGroupTagsActivity.class);
                    intent.putExtra("group", group);
                    startActivity(intent);
                }
            }
        });

        shareGroupLayout = (RelativeLayout) findViewById(R.id.share_group_layout);

        shareGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (group != null) {
                    try {
                        // For group id 42 the link is SHARE_GROUP_URL followed by "?id=42"; the
                        // group name is formatted into the title string, and the original-size
                        // icon becomes the share image.
                        String shareUrl = HttpConstants.SHARE_GROUP_URL + "?id=" + group.getId();
                        LLShareDialog shareDialog = new LLShareDialog();
                        Share share = new Share();
                        String title = getString(R.string.share_group_title);
                        String content = getString(R.string.share_group_content);
                        title = String.format(title, group.getGroup_name());
                        share.setTitle(title);
                        share.setContent(content);
                        share.setShare_url(shareUrl);
                        share.setImagePath(group.getIcon_original());
                        shareDialog.setShare(share);
                        shareDialog.show(getSupportFragmentManager(), "ShareDialog");
                    } catch (Exception ex) {
                    }
                }
            }
        });


        // Reads this user's receive option for the group to set the starting box state:
        // ReceiveNotNotify shows it checked (muted), ReceiveAndNotify unchecked, any other value
        // leaves the box alone, and errors are ignored.
        TIMGroupManager.getInstance().getSelfInfo(groupId, new TIMValueCallBack() {
            @Override
            public void onError(int code, String msg) {

            }


            @Override
            public void onSuccess(Object data) {
                applyRecvOpt((TIMGroupSelfInfo) data);
            }

            public void applyRecvOpt(TIMGroupSelfInfo result) {
                TIMGroupReceiveMessageOpt status = result.getRecvOpt();
                if (status == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                    receiveMsgCheckBox.setChecked(false);
                } else if (status == TIMGroupReceiveMessageOpt.ReceiveNotNotify) {
                    receiveMsgCheckBox.setChecked(true);
                }

            }
        });

        receiveMsgCheckBox.setOnCheckedChangeListener(receiveMsgCheckListener);

        quitButton = (Button) findViewById(R.id.quit_group);
        // Both buttons route to this activity's onClick, which switches on the view id.
        quitButton.setOnClickListener(this);

        clearMsgButton = (Button) findViewById(R.id.clear_msg);
        clearMsgButton.setOnClickListener(this);
        // onStart, onResume and onPause call the presenter without a null check, so it must be
        // created here before they run. The views above must be bound before loadGroup, because
        // showGroup writes to them.
        presenter = new GroupSetPresenter(this);
        presenter.setView(this);
        // First paints whatever group is already stored, then gives the presenter the same id and
        // group and has it fetch fresh group data and the member list.
        refreshGroupInfo();
        initMemberGrid();
        presenter.setGroupId(groupId);
        presenter.setGroup(group);
        presenter.loadGroup(groupId);
        presenter.loadGroupMembers(groupId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled, and only when the result Intent is not null.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    String chatType = data.getStringExtra("type");
                    TIMConversationType timConversationType = null;
                    String conversationType = null;
                    String targetId = null;
                    String targetName = "";
                    String targetIcon = "";
                    String targetUserId = "";
                    // For chatType "group" with group 42, the target and peer id are both "42" and
                    // the type is "Group". For "friend", both ids are the user's user_id and the
                    // type is "C2C".
                    if ("group".equals(chatType)) {
                        timConversationType = TIMConversationType.Group;
                        conversationType = "Group";
                        Group group = (Group) data.getParcelableExtra("data");
                        targetId = "" + group.getId();
                        targetName = group.getGroup_name();
                        targetIcon = "" + group.getIcon_original();
                        targetUserId = "" + group.getId();
                    } else if ("friend".equals(chatType)) {
                        timConversationType = TIMConversationType.C2C;
                        conversationType = "C2C";
                        User user = (User) data.getParcelableExtra("data");
                        targetName = user.getFull_name();
                        targetIcon = user.getAvatar_original();
                        targetUserId = user.getUser_id();
                        targetId = "" + targetUserId;
                    }
                    TIMConversation conversation = TIMManager.getInstance().getConversation(timConversationType, targetId);
                    // Sends the chosen group or friend as a VCard element into that conversation,
                    // then opens it. FLAG_ACTIVITY_CLEAR_TOP brings an existing
                    // ConversationActivity in the task to the top and closes the activities above
                    // it.
                    TIMCustomElem e = VCardMessageElement.buildCustomElem(chatType, targetName, targetIcon, targetUserId);
                    MessageManager.getInstance().sendMessage(conversation, e, null);
                    Intent intent = new Intent(this, ConversationActivity.class);
                    intent.putExtra("conversation_type", conversationType);
                    intent.putExtra("peer", targetId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
        }
    }

    private void refreshGroupInfo() {

        // Does nothing until a Group is known.
        if (group != null) {
            showGroupTags(group);
            showGroup(group);
            // The title is the groupchat_info string formatted with group.getNum().
            setToolbarTitle(getString(R.string.groupchat_info, group.getNum()));
        }
    }

    private void showGroupTags(Group group) {
        if (tagsLayout != null && group != null) {
            // Cleared first so that repeated calls, from refreshGroupInfo and from showGroup, do
            // not stack duplicate tags.
            tagsLayout.removeAllViews();
            List<GroupTag> tags = group.getGroup_tag();
            // One params object with a 10dp right margin is shared by every tag; the dp sizes are
            // converted to pixels once, outside the loop.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = DensityUtil.dip2px(this, 10);
            int paddingHor = DensityUtil.dip2px(this, 12);
            int paddingVer = DensityUtil.dip2px(this, 7);
            params.setMargins(0, 0, margin, 0);
            Resources resources = getResources();
            for (GroupTag tag : tags) {
                // TextUtils.isEmpty is true for both null and "", so tags without a name add no
                // empty chip.
                if (!TextUtils.isEmpty(tag.getTag_name())) {
                    TextView tagView = new TextView(this);
                    tagView.setText(tag.getTag_name());
                    tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tagView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
                    tagView.setTextColor(resources.getColor(R.color.text_white));
                    tagView.setBackgroundDrawable(resources.getDrawable(R.drawable.group_tag_bg));
                    tagsLayout.addView(tagView, params);
                }
            }
        }
    }

    /**
     * The UI state changes only after the server accepts the new option. On error the box is put
     * back to its previous state without sending another request.
     */
    CompoundButton.OnCheckedChangeListener receiveMsgCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked means muted: checking asks TIM for ReceiveNotNotify, and unchecking asks for
            // ReceiveAndNotify.
            if (isChecked) {
                TIMGroupManager.getInstance().modifyReceiveMessageOpt(groupId, TIMGroupReceiveMessageOpt.ReceiveNotNotify, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        // False is the state the box had before the user checked it.
                        revertReceiveMsgCheckBox(false);
                    }

                    @Override
                    public void onSuccess() {
                        // Setting the state the box already has does not fire the listener again,
                        // because CompoundButton only notifies on a change. The presenter is then
                        // told the conversation is blocked.
                        receiveMsgCheckBox.setChecked(true);
                        presenter.setConversationBlocked(groupId, true);
                    }
                });
            } else {
                TIMGroupManager.getInstance().modifyReceiveMessageOpt(groupId, TIMGroupReceiveMessageOpt.ReceiveAndNotify, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        revertReceiveMsgCheckBox(true);
                    }

                    @Override
                    public void onSuccess() {
                        receiveMsgCheckBox.setChecked(false);
                        presenter.setConversationBlocked(groupId, false);
                    }
                });

            }
        }
    };

    private void initMemberGrid() {
        // Starts empty; showMembers fills it later.
        memberAdapter = new GroupMemberGridAdapter(this, new ArrayList<GroupMember>());
        // Caps what the grid shows at first; the load-more button later lifts the cap with
        // setRowCountLimit(0, 0).
        memberAdapter.setRowCountLimit(3, 4);
        updateShowMoreButton();
        memberGrid.setAdapter(memberAdapter);
        memberGrid.setOnItemClickListener(this);
    }

    @Override
    public void showGroup(Group data) {
        // Also replaces the group field, so later sharing, tag viewing and quitting use this copy.
        group = data;
        groupNameView.setText(data.getGroup_name());
        groupIntroduction.setText(data.getGroup_intro());
        // Quit is offered only when getIs_belong_group() and getQuit_type() both return 1; any
        // other value hides the button.
        quitButton.setVisibility(group.getIs_belong_group() == 1 && data.getQuit_type() == 1 ? View.VISIBLE : View.GONE);
        loadGroupAvatar(data);
        showGroupTags(data);
        setToolbarTitle(getString(R.string.groupchat_info, group.getNum()));
    }

    @Override
    public void showMembers(List<GroupMember> members) {

        // The button check runs after the refresh so that it sees the adapter's new list.
        memberAdapter.refreshGroupMemberList(members);
        updateShowMoreButton();
    }

    private void loadGroupAvatar(Group group) {
        File cache = AndroidUtilities.getCacheDir();
        String path = cache.getAbsolutePath();
        // the avatar is saved as "group.jpg" next to the cache file
        groupAvatarPath = path.substring(0, path.lastIndexOf("/") + 1) + "group.jpg";
        // With no icon URL nothing is loaded or saved and the view keeps its current image, but
        // groupAvatarPath is still updated.
        if (!TextUtils.isEmpty(group.getIcon_original())) {
            Glide.with(getApplicationContext()).load(group.getIcon_original()).asBitmap()
                    .placeholder(R.drawable.group_default_avatar).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    groupAvatar.setImageBitmap(resource);
                    try {
                        // The shown bitmap is also written to groupAvatarPath; a failed write is
                        // only logged.
                        ImageUtils.saveImage(groupAvatarPath, false, resource);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed load shows the default avatar and writes that same image to the
                    // file, so the file then matches what is on screen.
                    groupAvatar.setImageDrawable(getResources().getDrawable(R.drawable.group_default_avatar));
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.group_default_avatar);
                    try {
                        ImageUtils.saveImage(groupAvatarPath, false, bitmap);
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
            });
        }
    }


    private void revertReceiveMsgCheckBox(boolean checked) {
        // Unhooking the listener around setChecked is what keeps the revert from being treated as
        // a new user change.
        receiveMsgCheckBox.setOnCheckedChangeListener(null);
        receiveMsgCheckBox.setChecked(checked);
        receiveMsgCheckBox.setOnCheckedChangeListener(receiveMsgCheckListener);
    }

    private void updateShowMoreButton() {
        // This method only ever shows the button. Clicking it lifts the row limit, redraws the
        // grid and hides the button.
        if (memberAdapter.getShowMore()) {
            loadMoreButton.setVisibility(View.VISIBLE);
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memberAdapter.setRowCountLimit(0, 0);
                    memberAdapter.notifyDataSetChanged();
                    loadMoreButton.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void showQuitSuccess() {
        dismissLoading();
        showToast(getString(R.string.quit_group_succeed));
        navigateUp();
        // Listeners get the group id as text and the group's user id.
        QuitGroupEvent evt = new QuitGroupEvent("" + group.getId(), group.getUser_id());
        EventBus.getDefault().post(evt);
    }

    @Override
    public void showQuitFailure() {
        dismissLoading();
        showToast(getString(R.string.quit_group_failed));
    }

    /**
     * Posted on the default EventBus after a successful quit.
     */
    public static class QuitGroupEvent {
        public String groupId;
        public String userId;

        public QuitGroupEvent(String groupId, String userId) {
            this.groupId = groupId;
            this.userId = userId;
        }
    }

    /**
     * Posted on the default EventBus once the group's local messages are deleted; userId is null
     * if no group had been loaded.
     */
    public static class ClearGroupMsgEvent {
        public String groupId;
        public String userId;

        public ClearGroupMsgEvent(String groupId, String userId) {
            this.groupId = groupId;
            this.userId = userId;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_msg:
                final AlertDialog clearDialog = new AlertDialog();
                clearDialog.setTitle(getString(R.string.rc_setting_name));
                clearDialog.setContent(getString(R.string.rc_setting_clear_msg_prompt));
                clearDialog.setConfirm(getString(R.string.rc_dialog_cancel));
                clearDialog.setConfirm(getString(R.string.rc_dialog_ok));
                clearDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void confirm() {
                        // Confirming deletes only the locally stored messages of the group
                        // conversation through TIM; an error is ignored and posts no event.
                        TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId).deleteLocalMessage(new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onSuccess() {
                                // Posting the event lets other screens drop the messages they
                                // have already shown.
                                ClearGroupMsgEvent evt = new ClearGroupMsgEvent(groupId, group != null ? group.getUser_id() : null);
                                EventBus.getDefault().post(evt);

                            }
                        });
                    }
                });
                clearDialog.show(getSupportFragmentManager(), "AlertDialog");
                break;
            case R.id.quit_group:
                final AlertDialog quitDialog = new AlertDialog();
                quitDialog.setTitle(getString(R.string.alert_dialog_title));
                quitDialog.setContent(getString(R.string.quit_group_warning));
                quitDialog.show(getSupportFragmentManager(), "AlertDialog");
                // Confirm hands the quit to the presenter; cancel just closes the dialog.
                quitDialog.setAlertDialogListener(new AlertDialog.AlertDialogListener() {
                    @Override
                    public void cancel() {
                        quitDialog.dismiss();
                    }

                    @Override
                    public void confirm() {
                        presenter.quitGroup(groupId);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


}
