/*
 * Builds a sectioned contact picker for a ListView: users are grouped under a starred section and
 * under the upper-case first letter of their sort key, groups follow in their own section, and a
 * pinned header shows the current section name. buildContactsList fills parallel structures (the
 * flat row list, the section-to-contacts map, the ordered section names and each section's start
 * offset), which must all be rebuilt together before anything else reads them.
 * getSectionForPosition binary-searches the start offsets, and getItem, getView and the
 * pinned-header methods resolve a flat position to a section and an offset inside it. The adapter
 * is also the list's scroll listener, so the pinned header is reconfigured as the first visible
 * row changes.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.component.PinnedHeaderListView;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.im.model.UIContact;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectUserOrGroupAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

    private Context context;
    private LayoutInflater inflater; // 视图容器

    /**
     * One entry per row, so its size is the row count; a starred user is added twice, once for
     * each section it appears in.
     */
    private List<UIContact> mUIContacts = new ArrayList<UIContact>();
    /**
     * Section name to its contacts in display order; getItem reads rows from here rather than from
     * mUIContacts.
     */
    private Map<String, List<UIContact>> mMap = new HashMap<String, List<UIContact>>();
    private List<String> mSections = new ArrayList<String>(); // 分组名称的集合
    private List<Integer> mPositions = new ArrayList<Integer>(); // 分组出现的位置

    /**
     * Boxed copy of mPositions for the binary search, replaced at the end of every rebuild.
     */
    private Object[] mPositionsArray;
    private Map<String, Integer> mIndexer = new HashMap<String, Integer>();

    public SelectUserOrGroupAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;

    }

    private final static String FORMAT = "^[a-zA-Z].*$"; // 正则表达式，用来判断首字符是否是字母

    public final class ViewHolder { // 自定义控件集合
        public TextView groupIndex;
        public CircleImageView country_pic;
        public TextView name;
        public LinearLayout info;
        public CircleImageView auth_identity;
        public CircleImageView head_pic;
        public View friend_divider;
        public TextView lang;
    }

    @Override
    public int getCount() {
        return mUIContacts.size();
    }

    @Override
    public UIContact getItem(int position) {
        // With section starts [0, 3, 7], position 5 lands in section 1 and reads index 2 of that
        // section's list.
        int section = getSectionForPosition(position);
        return mMap.get(mSections.get(section)).get(
                position - getPositionForSection(section));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 当前一级索引
        int section = getSectionForPosition(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_friend_item, parent,
                    false);
            holder = new ViewHolder();
            holder.groupIndex = (TextView) convertView
                    .findViewById(R.id.group_index); // 分组
            holder.name = (TextView) convertView.findViewById(R.id.follow_name);
            holder.head_pic = (CircleImageView) convertView
                    .findViewById(R.id.follow_avatar);
            holder.country_pic = (CircleImageView) convertView
                    .findViewById(R.id.country_icon);
            holder.auth_identity = (CircleImageView) convertView
                    .findViewById(R.id.country_icon);
            holder.friend_divider = convertView
                    .findViewById(R.id.friend_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row of a section shows the section title, giving one header per section.
        if (getPositionForSection(section) == position) {
            holder.groupIndex.setVisibility(View.VISIBLE);

            holder.groupIndex.setText(mSections.get(section));
        } else {
            holder.groupIndex.setVisibility(View.GONE);
        }
        // 如果该分组下面除了当前联系人还有其它联系人, 则显示分割线
        if (position != (getCount() - 1) && section == getSectionForPosition(position + 1)) {
            holder.friend_divider.setVisibility(View.VISIBLE);
        } else {
            holder.friend_divider.setVisibility(View.GONE);
        }

        UIContact contact = getItem(position);
        // Type 0 rows are built from users and type 1 rows from groups, so each kind gets its own
        // placeholder.
        if (contact.getType() == 0) {
            Glide.with(context)
                    .load(contact.getSubtitle()).dontAnimate()
                    .placeholder(R.mipmap.default_head)
                    .into(holder.head_pic);
        } else {
            Glide.with(context)
                    .load(contact.getSubtitle()).dontAnimate()
                    .placeholder(R.drawable.group_default_avatar)
                    .into(holder.head_pic);

        }
        holder.auth_identity.setVisibility(View.GONE);
        // Only user rows load the second image; group rows hide it.
        if (contact.getType() == 0) {
            holder.country_pic.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(contact.getAvatarUri())
                    .asBitmap()
                    .into(holder.country_pic);
        } else {
            holder.country_pic.setVisibility(View.GONE);
        }
        holder.name.setText(contact.getSortSource());
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView receives header updates; other list types are left alone.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }

    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Out-of-range positions, including any position in an empty adapter, hide the header.
        if (position < 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }

        int section = getSectionForPosition(position);
        // For the last section this lookup returns -1, so its header stays visible; with starts
        // [0, 3, 7], position 6 sits just before 7 and is pushed up.
        int nextSectionPosition = getPositionForSection(section + 1);
        // 当前项是本分组的最后一项
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        } else {
            return PINNED_HEADER_VISIBLE;
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        int section = getSectionForPosition(position);
        // The title comes from the same ordered names used for the in-row headers, so both always
        // agree.
        String sectionName = (String) getSections()[section];
        ((TextView) header.findViewById(R.id.group_index)).setText(sectionName);
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // Asking for the section after the last one returns -1, which getPinnedHeaderState relies
        // on.
        if (section < 0 || section >= mPositions.size()) {
            return -1;
        }

        return mPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        // Starts ascend, so a miss returns minus the insertion point minus one; -index - 2 then
        // gives the section whose start is just below position, e.g. starts [0, 3, 7] and position
        // 5 give -3 and then section 1.
        int index = Arrays.binarySearch(mPositionsArray, position);

        return index >= 0 ? index : -index - 2;
    }

    public void buildContactsList(List<User> users, List<Group> groups) {
        // Every structure is cleared first so repeated calls rebuild from scratch instead of
        // appending.
        mUIContacts.clear();
        mSections.clear();
        mMap.clear();
        mPositions.clear();
        mPositionsArray = null;
        mIndexer.clear();
        // With no users nothing is listed, groups included, and the empty positions array keeps
        // later lookups consistent.
        if (users.isEmpty()) {
            mPositionsArray = mPositions.toArray();
            notifyDataSetChanged();
            return;
        }
        // Localized name of the starred section; the comparator below also uses it to force this
        // section first.
        final String star_friend = context.getString(R.string.star_follow);
        for (User user : users) {
            UIContact contact = new UIContact(0,
                    user.getUser_id(),
                    user.getFull_name(),
                    user.getAvatar_original(),
                    user.getCountry(),
                    user);

            // A starred user gets an extra row in the starred section in addition to its letter
            // section below.
            if (user.getFollowship().getIs_star() == 1) {
                mUIContacts.add(contact);
                if (mSections.contains(star_friend)) {
                    mMap.get(star_friend).add(contact);
                } else {
                    mSections.add(star_friend);
                    List<UIContact> list = new ArrayList<UIContact>();
                    list.add(contact);
                    mMap.put(star_friend, list);
                }
            }
            mUIContacts.add(contact);
            String index = contact.getSortKey()
                    .substring(0, 1)
                    .toUpperCase();
            // Keys whose first character is not a Latin letter are grouped under "#".
            if (!index.matches(FORMAT)) {
                index = "#";
            }
            if (mSections.contains(index)) {
                mMap.get(index)
                        .add(contact);
            } else {
                mSections.add(index);
                List<UIContact> list = new ArrayList<UIContact>();
                list.add(contact);
                mMap.put(index, list);
            }
        }
        // Sections end up ordered with the starred one first, "#" last and letters alphabetically
        // between them.
        Collections.sort(
                mSections, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        if (star_friend.equals(o1)) {
                            return -1;
                        } else if (star_friend.equals(o2)) {
                            return 1;
                        } else if ("#".equals(o1)) {
                            return 1;
                        } else if ("#".equals(o2)) {
                            return -1;
                        }

                        return o1.compareTo(o2);
                    }
                });

        // Each section's contacts are ordered by UIContact's own comparison before groups are
        // added.
        for (List<UIContact> list : mMap.values()) {
            Collections.sort(list);
        }

        // Group rows are appended after sorting, so their section comes after "#" and its list
        // keeps the order of the groups argument.
        for (Group group : groups) {
            UIContact contact = new UIContact(
                    1,
                    group.getId() + "",
                    group.getGroup_name(),
                    group.getIcon_original());
            mUIContacts.add(contact);
            if (mSections.contains(context.getString(R.string.group))) {
                mMap.get(context.getString(R.string.group)).add(contact);
            } else {
                mSections.add(context.getString(R.string.group));
                List<UIContact> list = new ArrayList<UIContact>();
                list.add(contact);
                mMap.put(context.getString(R.string.group), list);
            }
        }
        // 记录每个分段的头部的位置
        int pos = 0;
        // Starts accumulate section sizes, e.g. sizes 2, 3, 4 give starts 0, 2, 5; these must
        // match mMap exactly for getItem to resolve rows.
        for (int i = 0; i < mSections.size(); i++) {
            mIndexer.put(mSections.get(i), pos);

            mPositions.add(pos);
            pos += mMap.get(mSections.get(i)).size();
        }

        mPositionsArray = mPositions.toArray();
        // The view is refreshed only once every structure is consistent.
        notifyDataSetChanged();
    }
}
