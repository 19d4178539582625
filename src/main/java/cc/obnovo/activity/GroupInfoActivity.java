/*
 * Reads the launch extras in initData, which pick the group from a "group_id" lookup in DataHelper
 * or from a parcelled Group, and sets the back-to-main flag. initView2 then binds the views and
 * draws whatever group data is already on hand. It then builds the presenter and asks it for fresh
 * group info and members by group_id. The presenter is created in initView2, and onStart, onResume
 * and onPause call it, so it must exist before those lifecycle steps run. currentGroup is the
 * shared state that the draw methods, click handlers, join flow and both EventBus handlers read
 * and update in place.
 */
package cc.obnovo.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.GroupInfoGroupMemberAdapter;
import cc.obnovo.common.HttpConstants;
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
import cc.obnovo.presenter.GroupInfoPresenter;
import cc.obnovo.utils.AndroidUtilities;
import cc.obnovo.utils.DensityUtil;
import cc.obnovo.utils.ImageUtil;
import cc.obnovo.utils.ImageUtils;

import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen showing one group's details, members and tags, with a bottom bar that offers join or chat
 * depending on membership. GroupInfoPresenter fetches fresh data and calls back through showGroup
 * and showMembers; EventBus carries quit and approval events.
 */
public class GroupInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener,GroupInfoPresenter.View{
    private static final String TAG = GroupInfoActivity.class.getSimpleName();
    private RelativeLayout avatarLayout;
    private CircleImageView group_avatar;
    private TextView group_name,memberNumberText,group_introduction,showAllMembersText;
    private MyGridView membersGridView;

    private FlowLayout tagsFlowLayout;
    private RelativeLayout tagsLayout;
    private FrameLayout bottomBar;
    private TextView joinGroupButton,startChatButton;
    /**
     * Set by initData from the parcel or the DataHelper callback, and replaced by showGroup.
     * onClick, joinGroup, showMember and the event handlers read it directly, so they rely on it
     * being set by the time they run.
     */
    private Group currentGroup;
    /**
     * Taken from the "group_id" extra and stays null when the group arrived only as a parcel. It
     * is what the presenter loads, joins by and what the chat screen gets as its peer.
     */
    String group_id=null;
    /**
     * Created by whichever comes first, the cached-members callback or showMembers. addGroupMember
     * and removeMemberFromList call it directly, so they need one of those to have run.
     */
    private GroupInfoGroupMemberAdapter memberAdapter;
    private ImageView shareButton;

    GroupInfoPresenter presenter;
    /**
     * Read from the "back_main" extra; navigateUp uses it to decide where back leads.
     */
    private boolean backToMain=false;

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_info_activity);
    }

    @Override
    protected boolean shouldUseScrollView() {
        return true;
    }

    @Override
    protected void onStart() {
        // The isRegistered check is needed because onStart runs each time the screen becomes
        // visible while unregistering happens only in onDestroy. EventBus throws if the same
        // subscriber registers twice.
        super.onStart();
        presenter.onStart();
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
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
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onStart, so quit and approval events stop arriving once the
        // screen is gone.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String user_id=((GroupMember)(parent.getItemAtPosition(position))).getUser_id();
        if (app.getCurrentUser()!=null&&user_id.equals(""+ app.getCurrentUser().getUser_id())){
            Intent intent=new Intent(this,UserInfoEditActivity.class);
            Bundle bundle=new Bundle();
            bundle.putParcelable("user", app.getCurrentUser());
            intent.putExtras(bundle);
            startIntentSlideRight(intent);
        }
        else {
            UserInfoActivity.launch(this, user_id);
        }
    }

    @Override
    public void prepareInBackground() {

    }

    @Override
    protected void onInitialized() {

    }
    /**
     * The same BypassApproval=false map is set on both WeChat platforms before any share dialog
     * can be opened.
     */
    @Override
    public void initData() {
        backToMain=getIntent().getBooleanExtra("back_main",false);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("BypassApproval", false);
        ShareSDK.setPlatformDevInfo("Wechat", map);
        ShareSDK.setPlatformDevInfo("WechatMoments", map);

        // A non-empty "group_id" extra wins over a parcelled "group" extra. In that case
        // currentGroup is set only when the DataHelper callback fires, so it may still be null
        // when initView2 runs and the first draw is left to the presenter. The callback keeps a
        // group the server's answer set first.
        group_id=getIntent().getStringExtra("group_id");
        if (!TextUtils.isEmpty(group_id)){
            DataHelper.getInstance().getGroup(group_id, new DatabaseCallBack() {
                @Override
                public void onSuccess(Object object) {
                    onGroupLoaded((Group)object);
                }

                // A failed lookup leaves currentGroup as it was, so with no parcel the screen
                // waits for showGroup.
                @Override
                public void onError(String msg) {

                }

                public void onGroupLoaded(Group currentGroup){

                    if (GroupInfoActivity.this.currentGroup==null)
                        GroupInfoActivity.this.currentGroup=currentGroup;
                }
            });

        }
        else {
            // A missing "group" extra leaves currentGroup null, in which case showGroupInfo and
            // loadGroupMembers draw nothing.
            currentGroup=getIntent().getParcelableExtra("group");
        }
    }

    @Override
    public void initView2() {
        avatarLayout= (RelativeLayout) findViewById(R.id.group_info_avatar);
        group_avatar= (CircleImageView) findViewById(R.id.group_avatar);
        group_name= (TextView) findViewById(R.id.group_name);
        memberNumberText= (TextView) findViewById(R.id.group_member_number);
        group_introduction= (TextView) findViewById(R.id.group_introduction);
        showAllMembersText= (TextView) findViewById(R.id.show_all_group_member);
        membersGridView = (MyGridView) findViewById(R.id.show_some_members);

        tagsLayout= (RelativeLayout) findViewById(R.id.group_tags_layout);
        tagsFlowLayout= (FlowLayout) findViewById(R.id.group_tags);
        bottomBar= (FrameLayout) findViewById(R.id.group_bottombar);
        joinGroupButton= (TextView) findViewById(R.id.join_group);
        // The join and chat buttons route to onClick through this activity as their listener.
        joinGroupButton.setOnClickListener(this);
        startChatButton= (TextView) findViewById(R.id.start_group_chat);
        startChatButton.setOnClickListener(this);
        shareButton= (ImageView) findViewById(R.id.share);

        presenter=new GroupInfoPresenter(this);
        presenter.setView(this);

        // A blurred default avatar fills the header until loadAvatar replaces it with the group's
        // own icon.
        avatarLayout.setBackgroundDrawable(ImageUtil.stackBlur(BitmapFactory.decodeResource(getResources(),R.mipmap.default_group_avatar),this));

        // Cached or parcelled data is drawn first, then replaced by the server's answer through
        // showGroup and showMembers. group_id is passed as is and may be null when the group
        // came only as a parcel.
        showGroupInfo(currentGroup);
        loadGroupMembers();
        presenter.setGroup(currentGroup);
        presenter.loadGroupInfo(group_id);
        presenter.loadGroupMembers(group_id);
    }

    /**
     * Only non-empty name and intro and a nonzero count overwrite the layout's text. A group with
     * num 0 keeps the layout's count text, whereas showGroup would write the formatted zero.
     */
    private void showGroupInfo(Group group) {

        if (group!=null){
            if (!TextUtils.isEmpty(group.getGroup_name()))
                group_name.setText(group.getGroup_name());
            if (!TextUtils.isEmpty(group.getGroup_intro()))
                group_introduction.setText(group.getGroup_intro());

            if (group.getNum()!=0){
                // The count is substituted into the resource template, for example num 12 puts 12
                // into the group_member_number string.
                String text=String.format(getResources().getString(R.string.group_member_number),group.getNum());
                memberNumberText.setText(text);
            }

            updateBottomBar(group);

            loadAvatar(group);

            showTags(group);
        }
    }

    private void loadGroupMembers() {
        // The lookup uses currentGroup's id rather than group_id. When the group came by id, it
        // runs only if the DataHelper callback has already set currentGroup.
        if (currentGroup!=null){
            DataHelper.getInstance().getGroupMembers(""+currentGroup.getId(), new DatabaseCallBack<List<GroupMember>>() {
                @Override
                public void onSuccess(List<GroupMember> groupMembers) {
                    // An empty cached list creates no adapter, which leaves showMembers to
                    // create it later. The null check inside the constructor call can never be
                    // true here.
                    if(groupMembers!=null && groupMembers.size()>0){
                        memberAdapter = new GroupInfoGroupMemberAdapter(GroupInfoActivity.this, groupMembers == null ? new ArrayList<GroupMember>() : groupMembers);
                        // Uses the same setRowCountLimit(1, 5) as showMembers so both creation
                        // paths set up the adapter alike.
                        memberAdapter.setRowCountLimit(1, 5);
                        membersGridView.setAdapter(memberAdapter);
                        membersGridView.setOnItemClickListener(GroupInfoActivity.this);
                    }
                }
                @Override
                public void onError(String msg) {
                }
            });
        }
    }

    /**
     * Picks one of three bar states. A non-member with request_type 1 or 2 sees the blue join
     * button, and a member (is_belong_group 1) sees the green chat button. Anything else hides the
     * bar, for example is_belong_group 0 with request_type 0. A null group leaves the bar
     * untouched.
     */
    private void updateBottomBar(Group group) {
        if (group!=null){
            if (group.getIs_belong_group()==0&&(group.getRequest_type()==1||group.getRequest_type()==2)){
                joinGroupButton.setVisibility(View.VISIBLE);
                startChatButton.setVisibility(View.GONE);
                bottomBar.setBackgroundColor(getResources().getColor(R.color.group_info_bottom_bar_blue));
                bottomBar.setVisibility(View.VISIBLE);
            }
            else if (group.getIs_belong_group()==1){
                joinGroupButton.setVisibility(View.GONE);
                startChatButton.setVisibility(View.VISIBLE);
                bottomBar.setBackgroundColor(getResources().getColor(R.color.group_info_bottom_bar_green));
                bottomBar.setVisibility(View.VISIBLE);
            }
            else {
                joinGroupButton.setVisibility(View.GONE);
                startChatButton.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);

            }
        }
    }

    private void loadAvatar(final Group group) {
        if (group.getIcon_original()!=null){
            // The load is bound to the application context, so Glide does not tie it to this
            // activity's lifecycle. One decoded bitmap feeds both the round avatar and the blurred
            // header.
            Glide.with(getApplicationContext())
                    .load(group.getIcon_original())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            group_avatar.setImageBitmap(resource);
                            avatarLayout.setBackgroundDrawable(ImageUtil.stackBlur(resource,GroupInfoActivity.this));
                        }
                    });
        }
        else {
            // With no icon URL, only the header background is reset to the blurred default. The
            // round avatar view keeps whatever it showed before.
            avatarLayout.setBackgroundDrawable(ImageUtil.stackBlur(BitmapFactory.decodeResource(getResources(),R.mipmap.default_group_avatar),this));

        }

    }

    private void showTags(Group group) {
        // Clearing first lets showGroupInfo and later showGroup calls redraw the tags without
        // stacking duplicates.
        tagsFlowLayout.removeAllViews();
        List<GroupTag> tags=group.getGroup_tag();
        if (tags!=null && tags.size()>0){
            ViewGroup.MarginLayoutParams mLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            // One LayoutParams instance with a 15dp right margin is reused for every tag. Each tag
            // gets 12dp horizontal and 7dp vertical padding, and tags with empty names are
            // skipped.
            int rightMargin= DensityUtil.dpToPx(this, 15);
            int paddingLeft_Right= DensityUtil.dpToPx(this, 12);
            int paddingTop_Bottom=DensityUtil.dpToPx(this,7);
            mLayoutParams.setMargins(0,0,rightMargin,0);
            Resources r = getResources();

            for (GroupTag tag:tags){
                if (!TextUtils.isEmpty(tag.getTag_name())){
                    TextView textView = new TextView(this);
                    textView.setText(tag.getTag_name());
                    textView.setPadding(paddingLeft_Right, paddingTop_Bottom, paddingLeft_Right, paddingTop_Bottom);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                    textView.setTextColor(r.getColor(R.color.text_white));
                    textView.setBackgroundDrawable(r.getDrawable(R.drawable.group_info_group_tag_bg));
                    tagsFlowLayout.addView(textView,mLayoutParams);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The intent variable is declared in the tags case and reused by later cases, because all
        // cases of a switch share one scope.
        switch (v.getId()) {
            case R.id.back_image:
                navigateUp();
                break;

            case R.id.share:
                shareGroup(currentGroup);
                break;

            case R.id.group_tags_layout:
                Intent intent=new Intent(this,AllGroupTagsActivity.class);
                intent.putExtra("group",currentGroup);
                startActivity(intent);
                break;

            case R.id.show_all_group_member:
                 intent=new Intent(this,ShowAllGroupMemberActivity.class);
                 // The full member list is opened by currentGroup's id turned into a string, not
                 // by group_id.
                 intent.putExtra("group_id",""+currentGroup.getId());
                 startActivity(intent);
                 break;
            case R.id.join_group:
                joinGroup();
                break;

            case R.id.start_group_chat:
                intent=new Intent(this,ConversationActivity.class);
                intent.putExtra("conversation_type", "Group");
                intent.putExtra("peer", ""+group_id);
                // CLEAR_TOP is set so that an existing conversation screen higher in the task is
                // brought back rather than stacked again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntentSlideRight(intent);
                break;

            default:
                break;
        }
    }

    public void shareGroup(final Group group){
        // Only currentGroup is null-checked. The URL id comes from the group argument, while the
        // title and image come from currentGroup; onClick passes currentGroup for both.
        Group shareGroup=currentGroup;
        try {
            if(shareGroup!=null){

                // For a group with id 42 this gives SHARE_GROUP_URL followed by "?id=42".
                String url= HttpConstants.SHARE_GROUP_URL+"?id="+group.getId();
                LLShareDialog shareDialog = new LLShareDialog();
                Share share=new Share();


                String titleTemplate=getString(R.string.share_group_title);
                String content=getString(R.string.share_group_content);

                share.setTitle(String.format(titleTemplate,currentGroup.getGroup_name()));
                share.setContent(content);
                share.setShare_url(url);
                if(currentGroup.getIcon_original()!=null){
                    share.setImagePath(currentGroup.getIcon_original());
                }
                else {
                    Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.group_default_avatar);
                    String filePath = AndroidUtilities.getCacheDir().getAbsolutePath();
                    // The file name is placed beside the cache directory, not inside it. For a
                    // cache path "/data/app/cache" the result is
                    // "/data/app/default_group_avatar.png".
                    filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + "default_group_avatar.png";
                    File file = new File(filePath);
                    // The default image is written once and reused on later shares. If saving
                    // fails, the file is still missing and the share goes out without an image
                    // path.
                    if (!file.exists()) {
                        try {
                            ImageUtils.saveImage(filePath, false, defaultAvatar);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (file.exists()) {
                        share.setFilePath(filePath);
                    }
                }
                shareDialog.setShare(share);
                shareDialog.show(getSupportFragmentManager(),"ShareDialog");
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void showGroup(Group group) {
        String text=String.format(getResources().getString(R.string.group_member_number),group.getNum());
        memberNumberText.setText(text);

        group_name.setText(group.getGroup_name());
        group_introduction.setText(group.getGroup_intro());

        loadAvatar(group);

        showTags(group);
        updateBottomBar(group);
        currentGroup=group;
    }

    @Override
    public void showMembers(List<GroupMember> members) {
        // The first call builds the adapter, with a null list becoming an empty one. Later calls
        // refresh the existing adapter in place.
        if(memberAdapter== null){
            memberAdapter = new GroupInfoGroupMemberAdapter(this, members == null ? new ArrayList<GroupMember>() : members);
            memberAdapter.setRowCountLimit(1, 5);
            membersGridView.setAdapter(memberAdapter);
            membersGridView.setOnItemClickListener(GroupInfoActivity.this);
        }
        else {
            memberAdapter.refreshGroupMemberList(members);
        }
    }


    @Override
    public void showMember(GroupMember member) {
        showToast(getString(R.string.join_group_succeed));
        currentGroup.setNum(currentGroup.getNum()+1);
        currentGroup.setIs_belong_group(1);
        addGroupMember(member);
        showGroup(currentGroup);
    }

    @Override
    public void showJoinFailure() {
        showToast(getString(R.string.join_group_failed));
    }

    @Override
    public void showJoinSuccess() {
        showToast(getString(R.string.join_group_need_approval));
    }

    @Override
    public void showError() {
        showToast(getString(R.string.join_group_failed));
    }

    private void joinGroup() {
        // request_type 2 sends a join application, so showJoinSuccess will follow. Other types
        // join directly.
        if (currentGroup.getRequest_type()==2){
            presenter.joinGroup(group_id);
        }
        else
            presenter.joinGroupDirectly(group_id);
    }

    private void addGroupMember(GroupMember member) {

        // Relies on memberAdapter having been created by loadGroupMembers or showMembers.
        memberAdapter.addGroupMember(member);
    }

    public void onEventMainThread(GroupSetActivity.QuitGroupEvent event) {
        // The member is removed once, by removeMemberFromList below. Events for another group
        // are ignored.
        if (!TextUtils.equals(event.groupId, ""+currentGroup.getId()))
            return;

        // Membership goes to 0 and the count drops by one. updateBottomBar then shows join for
        // request_type 1 or 2, or hides the bar otherwise.
        currentGroup.setIs_belong_group(0);
        currentGroup.setNum(currentGroup.getNum()-1);
        String text=String.format(getResources().getString(R.string.group_member_number),currentGroup.getNum());
        memberNumberText.setText(text);
        updateBottomBar(currentGroup);
        removeMemberFromList(event.groupId,event.userId);
    }

    private void removeMemberFromList(String group_id,String user_id) {
        memberAdapter.removeGroupMember(group_id,user_id);
    }

    /**
     * Matches the event's member to this group by its group id. It then applies the same updates
     * as showMember, in the order: add the member, count plus one, membership 1, redraw.
     */
    public void onEventMainThread(JoinNeedApprovalGroupSucceedEvent event) {
        String groupId=""+currentGroup.getId();
        if (TextUtils.equals(event.member.getGroup_id(),groupId)){
            addGroupMember(event.member);
            currentGroup.setNum(currentGroup.getNum()+1);
            currentGroup.setIs_belong_group(1);
            showGroup(currentGroup);
            showToast(getString(R.string.join_group_succeed));
        }
    }

    /**
     * Carries the approved member whose group id the handler above compares against the shown
     * group.
     */
    public static class JoinNeedApprovalGroupSucceedEvent {
        public GroupMember member;
    }


    @Override
    protected boolean navigateUp() {
        if (backToMain){
            startActivitySlideLeft(MainActivity.class);
            finish();
            return true;
        }
        else {
            return super.navigateUp();
        }

    }
}
