/*
 * Shows the current user's followed users as a sectioned, fast-scrolling list with a pinned
 * section header, and opens a conversation when a row is tapped. On every resume it asks both the
 * local database and the network for the follow list. The database result is used only until the
 * network answers, and both feed FriendListAdapter.refreshContacts, which rebuilds the section
 * tables that the adapter's indexing, pinned-header and row-binding methods all read. A row's
 * follow button opens a SelectionDialog carrying that user's id, and onSelected cancels the follow
 * over the network and drops the user from the list. Subscriptions and the EventBus call made in
 * onResume are undone in onPause.
 */
package cc.obnovo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.activity.ConversationActivity;
import cc.obnovo.activity.base.BaseActivity;
import cc.obnovo.adapter.UserLanguagesAdapter;
import cc.obnovo.app.LangLandApp;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.component.LanguagerManager;
import cc.obnovo.component.PinnedHeaderListView;
import cc.obnovo.component.SelectionDialog;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.ApiException;
import cc.obnovo.http.HttpResponseSubscriber;
import cc.obnovo.http.NetworkManager;
import cc.obnovo.im.model.UIContact;
import cc.obnovo.utils.UserUtil;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class FollowFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SelectionDialog.SelectionDialogListener {
    public static Fragment newInstance() {
        return new FollowFragment();
    }

    /**
     * Last follow list shown, whether it came from the database or the network; onSelected removes
     * entries from it in place before re-indexing.
     */
    private List<User> users;
    private FriendListAdapter adapter;
    private PinnedHeaderListView listView;
    /**
     * Set to true by each onResume and cleared by the first network success. While it is true a
     * database result may replace the list; afterwards a late database result is ignored, so it
     * cannot overwrite the network list.
     */
    private boolean showLocalResults = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friend_fragment, container, false);
        listView = (PinnedHeaderListView) view.findViewById(R.id.freind_list);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is also the scroll listener, so every scroll moves the pinned header to the
        // first visible row's section. The header layout holds the group_index TextView that
        // configurePinnedHeader fills.
        adapter = new FriendListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        listView.setOnScrollListener(adapter);
        listView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.group_index, listView, false));

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no contacts there is no section to map a tap to, so getItem could not resolve it.
        if (adapter.mUIContacts.isEmpty()) {
            return;
        }
        // List positions count header views, so the header count is subtracted to get the adapter
        // position.
        UIContact contact = adapter.getItem(position - listView.getHeaderViewsCount());
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        // refreshContacts builds every contact with type 0, which opens a C2C conversation; any
        // other type would open a group conversation.
        intent.putExtra("conversation_type", contact.getType() == 0 ? "C2C" : "Group");
        intent.putExtra("peer", contact.getDisplayName());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Every long press returns true, marking it as handled; for positions other than 0 the
        // contact is still looked up using the same header offset as onItemClick.
        if (position == 0) {
            return true;
        }
        final int pos = position - listView.getHeaderViewsCount();
        UIContact contact = adapter.getItem(pos);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same string, so each resume/pause cycle
        // counts as one page visit.
        MobclickAgent.onPageStart(getString(R.string.contacts_friends));
        showLocalResults = true;
        // The network success below clears showLocalResults, so this database result is only
        // applied if it arrives before the network list.
        DataHelper.getInstance().getFollowUsers(LangLandApp.instance.getCurrentUser().getUser_id(), new DatabaseCallBack<List<User>>() {
            @Override
            public void onSuccess(List<User> result) {
                if (showLocalResults) {
                    users = result;
                    adapter.refreshContacts(users);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
        Subscription subscription = NetworkManager.getInstance().followWithGetList()
                .subscribe(new HttpResponseSubscriber<List<User>>() {
                    @Override
                    public void onSuccess(List<User> response) {
                        showLocalResults = false;
                        users = response;
                        adapter.refreshContacts(users);
                    }

                    @Override
                    public void onFailure(ApiException e) {

                    }
                });
        // Kept so that onPause can unsubscribe it; refreshContacts also refuses to run while the
        // fragment is not resumed.
        subscriptions.add(subscription);
        // Matched by EventBus.getDefault().unregister(this) in onPause, which keeps the two calls in step with the
        // resume/pause cycle.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        subscriptions.unsubscribe();
        EventBus.getDefault().unregister(this);
        MobclickAgent.onPageEnd(getString(R.string.contacts_friends));
        super.onPause();
    }

    @Override
    public void onSelected(int dialogId, int[] items, int action, Bundle instanceState) {
        // The id is read from the bundle that the row's follow button passed to
        // SelectionDialog.newInstance. dialogId, items and action are not checked, because that
        // dialog is created with the single delete-follow choice.
        final String follow_user_id = instanceState.getString("follow_user_id");
        Subscription subscription = NetworkManager.getInstance().followWithCancel(follow_user_id, null, null)
                .subscribe(new HttpResponseSubscriber<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement response) {
                        // Only the first user with a matching id is removed, and the loop stops
                        // right after, so the list is not iterated further once it has been
                        // changed.
                        for (User user : users) {
                            if (TextUtils.equals(follow_user_id, user.getUser_id())) {
                                users.remove(user);
                                break;
                            }
                        }
                        // Rebuilds every section from the shortened list; this is skipped if the
                        // fragment is no longer resumed.
                        adapter.refreshContacts(users);
                        ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.delete_follow_succeeded));
                    }

                    @Override
                    public void onFailure(ApiException e) {

                    }
                });
        subscriptions.add(subscription);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FriendAddEvent event) {
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FriendDeleteEvent event) {
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FriendStarEvent event) {
    }


    /**
     * These event classes carry no fields; the onEventMainThread overload that applies depends
     * only on the event's class.
     */
    public static class FriendAddEvent {
    }

    public static class FriendDeleteEvent {
    }

    public static class FriendStarEvent {
    }

    /**
     * Flattens users into sections. mUIContacts holds one entry per list row, with a starred user
     * appearing twice. mMap holds each section's rows, mSections holds the section titles in
     * display order, and mPositions holds the first row of each section. A row position is mapped
     * to its section by binary search and to its item by its offset inside that section's list.
     */
    private class FriendListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
        private List<UIContact> mUIContacts = new ArrayList<>();
        private Map<String, List<UIContact>> mMap = new HashMap<>();
        private List<String> mSections = new ArrayList<>();
        private List<Integer> mPositions = new ArrayList<>();
        private Map<String, Integer> mIndexer = new HashMap<>();
        /**
         * Boxed copy of mPositions for Arrays.binarySearch. It is null until the first refresh,
         * but getSectionForPosition only reaches it when getCount() is positive, which needs a
         * refresh.
         */
        private Object[] mPositionsArray;
        private LayoutInflater inflater;

        /**
         * Replaced on each bind of a user without an auth identity, so each languages RecyclerView
         * gets a fresh adapter and layout manager.
         */
        private UserLanguagesAdapter languagesAdapter;
        private LanguagerManager manager;

        private class ViewHolder {
            public ImageView followship_operation;
            public TextView groupIndex;
            public TextView auth_name;
            public TextView follow_name;
            public CircleImageView follow_avatar;
            public CircleImageView follow_country;
            public CircleImageView auth_identity;
            public ImageView follow_gender;
            public RecyclerView follow_languages;
            public View follow_divider;
        }

        public FriendListAdapter(Context content) {
            inflater = LayoutInflater.from(content);
        }

        @Override
        public Object[] getSections() {
            return mSections.toArray();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Returns -1 out of range, including for the index one past the last section that
            // getPinnedHeaderState asks for.
            if (sectionIndex < 0 || sectionIndex >= mPositions.size()) {
                return -1;
            }
            return mPositions.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            int index;
            if (position < 0 || position >= getCount()) {
                index = -1;
            } else {
                // Example: with section starts [0, 3, 7], position 5 is not found and binarySearch
                // returns -(2)-1 = -3; then -(-3)-2 = 1, which is section 1.
                index = Arrays.binarySearch(mPositionsArray, position);
                // Negative values mean "between section N and N+1," so we convert into section N.
                if (index < 0) {
                    index = -index - 2;
                }
            }
            return index;
        }

        @Override
        public int getCount() {
            return mUIContacts.size();
        }

        @Override
        public UIContact getItem(int position) {
            // Example: with section starts 0 and 3, position 4 is in section 1 at offset 4 - 3 =
            // 1, which is the second entry of that section's list.
            int sectionIndex = getSectionForPosition(position);
            return mMap.get(mSections.get(sectionIndex)).get(position - getPositionForSection(sectionIndex));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // The blank-page view gets no ViewHolder tag, so when it is recycled after contacts
            // arrive, the tag check below re-inflates a contact row.
            if (mUIContacts.size() == 0) {
                view = inflater.inflate(R.layout.list_blank_page, parent, false);
            } else {
                int sectionIndex = getSectionForPosition(position);
                final ViewHolder viewHolder;
                if (view == null || view.getTag() == null) {
                    view = inflater.inflate(R.layout.user_friend_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.groupIndex = (TextView) view.findViewById(R.id.group_index);
                    viewHolder.auth_name = (TextView) view.findViewById(R.id.auth_name);
                    viewHolder.follow_name = (TextView) view.findViewById(R.id.follow_name);
                    viewHolder.follow_avatar = (CircleImageView) view.findViewById(R.id.follow_avatar);
                    viewHolder.follow_country = (CircleImageView) view.findViewById(R.id.country_icon);
                    viewHolder.auth_identity = (CircleImageView) view.findViewById(R.id.auth_identity);
                    viewHolder.follow_gender = (ImageView) view.findViewById(R.id.follow_gender);
                    viewHolder.follow_languages = (RecyclerView) view.findViewById(R.id.follow_languages);
                    viewHolder.followship_operation = (ImageView) view.findViewById(R.id.followship_operation);
                    viewHolder.follow_divider = view.findViewById(R.id.friend_divider);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                // The section title is shown only on the first row of each section.
                if (getPositionForSection(sectionIndex) == position) {
                    viewHolder.groupIndex.setVisibility(View.VISIBLE);
                    viewHolder.groupIndex.setText(mSections.get(sectionIndex));
                } else {
                    viewHolder.groupIndex.setVisibility(View.GONE);
                }

                // The divider is hidden under the last row of the list and the last row of each
                // section; at the last row, the first check stops position + 1 from being looked
                // up.
                if (position == getCount() - 1 || sectionIndex != getSectionForPosition(position + 1)) {
                    viewHolder.follow_divider.setVisibility(View.GONE);
                } else {
                    viewHolder.follow_divider.setVisibility(View.VISIBLE);
                }

                UIContact contact = getItem(position);

                // Loads the image at the contact's subtitle into the round avatar view, with the
                // default_head mipmap passed along in the chain.
                Glide.with(getActivity())
                        .load(contact.getSubtitle())
                        .dontAnimate()
                        .placeholder(R.mipmap.default_head)
                        .into(viewHolder.follow_avatar);

                // Views are recycled, so each branch must reset the visibility that the other
                // branch may have set.
                if (contact.getType() == 0) {
                    final User user = contact.getUser();
                    int followship_mode = contact.getUser().getFollowship().getFollowship();

                    viewHolder.follow_country.setVisibility(View.VISIBLE);
                    viewHolder.followship_operation.setVisibility(View.VISIBLE);

                    // A user with a positive auth identity shows the auth name in place of the
                    // language list.
                    if (user.getAuth_identity() > 0) {
                        viewHolder.follow_languages.setVisibility(View.GONE);
                        viewHolder.auth_name.setVisibility(View.VISIBLE);
                        viewHolder.auth_name.setText(user.getAuth_name());
                    } else {
                        viewHolder.follow_languages.setVisibility(View.VISIBLE);
                        viewHolder.auth_name.setVisibility(View.GONE);

                        languagesAdapter = new UserLanguagesAdapter(getContext(), user.getUser_language());
                        manager = new LanguagerManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                        viewHolder.follow_languages.setAdapter(languagesAdapter);
                        viewHolder.follow_languages.setLayoutManager(manager);
                        viewHolder.follow_languages.setItemAnimator(null);
                    }

                    // Gender 0 hides the icon. Gender 1 shows the male drawable, and any other
                    // nonzero value shows the female one.
                    viewHolder.follow_gender.setVisibility(user.getGender() == 0 ? View.GONE : View.VISIBLE);
                    viewHolder.follow_gender.setImageResource(user.getGender() == 1 ? R.drawable.male : R.drawable.female);
                    // Followship 0 shows following_icon1; any other value shows followed_icon1.
                    viewHolder.followship_operation.setImageResource(followship_mode == 0 ? R.drawable.following_icon1 : R.drawable.followed_icon1);
                    // The listener is set on every bind and captures this row's user, so a
                    // recycled row never acts on the user it showed before.
                    viewHolder.followship_operation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("follow_user_id", user.getUser_id());
                            // Shown through the child fragment manager. This fragment implements
                            // SelectionDialogListener, and its onSelected reads follow_user_id
                            // back out of the bundle.
                            SelectionDialog conversationDialog = SelectionDialog.newInstance(new int[]{R.string.delete_follow}, 0, bundle, false);
                            conversationDialog.show(getChildFragmentManager(), SelectionDialog.TAG);
                        }
                    });

                    Glide.with(getActivity())
                            .load(contact.getAvatarUri())
                            .asBitmap()
                            .into(viewHolder.follow_country);

                    UserUtil.setAuthBadge(getContext(), user, viewHolder.auth_identity);
                } else {
                    viewHolder.follow_country.setVisibility(View.GONE);
                    viewHolder.followship_operation.setVisibility(View.GONE);
                    viewHolder.follow_gender.setVisibility(View.GONE);
                    viewHolder.follow_languages.setVisibility(View.GONE);
                }
                viewHolder.follow_name.setText(contact.getSortSource());
            }
            return view;
        }


        private void refreshContacts(List<User> list) {
            // Results that arrive while the fragment is paused are dropped; the next onResume
            // fetches the list again.
            if (!isResumed()) {
                return;
            }
            // Every table is cleared, so an empty list leaves a consistent empty index with no
            // sections.
            mUIContacts.clear();
            mSections.clear();
            mMap.clear();
            mPositions.clear();
            mPositionsArray = null;
            mIndexer.clear();
            if (!list.isEmpty()) {
                int pos = 0;
                final String star_friend = getString(R.string.star_follow);
                for (User user : list) {
                    UIContact item = new UIContact(0, user.getUser_id(), user.getFull_name(), user.getAvatar_original(), user.getCountry(), user);
                    // Starred users appear both in the star section and in their letter section
                    if (user.getFollowship().getIs_star() == 1) {
                        // Adding the starred item to mUIContacts a second time keeps getCount
                        // equal to the sum of all section sizes, which the position tables rely
                        // on.
                        mUIContacts.add(item);
                        if (mSections.contains(star_friend)) {
                            mMap.get(star_friend).add(item);
                        } else {
                            mSections.add(star_friend);
                            List<UIContact> friendList = new ArrayList<>();
                            friendList.add(item);
                            mMap.put(star_friend, friendList);
                        }
                    }
                    mUIContacts.add(item);
                    // The section is the upper-cased first character of the sort key, so the sort
                    // key must be non-empty. Characters that do not match the regex's class go
                    // under "#"; for example "anna" gives "A" and "3D" gives "#".
                    String section = item.getSortKey().substring(0, 1).toUpperCase();
                    if (!section.matches("^[a-zA-Z].*$")) {
                        section = "#";
                    }
                    if (mSections.contains(section)) {
                        mMap.get(section).add(item);
                    } else {
                        mSections.add(section);
                        List<UIContact> friendList = new ArrayList<>();
                        friendList.add(item);
                        mMap.put(section, friendList);
                    }
                }
                // Star section first, "#" last, letters alphabetically in between
                Collections.sort(mSections, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        // Example: sections B, star, #, A are sorted to star, A, B, #.
                        if (star_friend.equals(lhs)) {
                            return -1;
                        } else if (star_friend.equals(rhs)) {
                            return 1;
                        } else if ("#".equals(lhs)) {
                            return 1;
                        } else if ("#".equals(rhs)) {
                            return -1;
                        } else {
                            return lhs.compareTo(rhs);
                        }
                    }
                });
                // Each section is ordered by UIContact's own ordering, which getItem's offsets
                // depend on.
                for (List<UIContact> list1 : mMap.values()) {
                    Collections.sort(list1);
                }
                // Example: a star section of 2, A of 3 and B of 1 give start positions 0, 2 and 5.
                for (int i = 0; i < mSections.size(); i++) {
                    mIndexer.put(mSections.get(i), pos);
                    mPositions.add(pos);
                    pos += mMap.get(mSections.get(i)).size();
                }
            }
            // Also runs for an empty list, which leaves an empty array rather than null before the
            // list view is refreshed.
            mPositionsArray = mPositions.toArray();
            notifyDataSetChanged();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
            }
        }

        @Override
        public int getPinnedHeaderState(int position) {
            // Returns 0 out of range, 2 on the last row of a section that has a following section,
            // and 1 otherwise. Example: with sections starting at 0 and 3, position 2 gives 2 and
            // position 1 gives 1.
            if (position < 0 || position >= getCount()) {
                return PINNED_HEADER_GONE;
            }
            int section = getSectionForPosition(position) + 1;
            section = getPositionForSection(section);
            // Last item of a section: the header is pushed up by the next one
            if (section != PinnedHeaderListView.INVALID_POSITION && position == section - 1) {
                return PINNED_HEADER_PUSHED_UP;
            }
            return PINNED_HEADER_VISIBLE;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // Looks up the title of the section that the given position belongs to and shows it in
            // the pinned header.
            String text = (String) getSections()[getSectionForPosition(position)];
            TextView textView = (TextView) header.findViewById(R.id.group_index);
            textView.setText(text);
        }
    }
}
