/*
 * Backs an indexed list of IndexMode rows of three kinds, chosen by getInfoType. "index" rows show
 * an uppercased group header, "friend" rows show a User with a country flag, and "group" rows show
 * a Group. groupIndex supplies the section labels, and getPositionForSection maps a label to the
 * first row whose key name matches it. An avatar comes from a local file named after the last path
 * segment of its URL when that file exists; otherwise Glide loads the URL.
 */
package cc.obnovo.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.obnovo.R;
import cc.obnovo.app.CrashData;
import cc.obnovo.component.CircleImageView;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.IndexMode;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.utils.ImageUtil;
import cc.obnovo.utils.StringMatcher;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class IndexAdpter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private LayoutInflater inflater;
    private List<IndexMode> data = new ArrayList<>();
    private List<String> groupIndex = new ArrayList<>();
    private AssetManager assetManager = null;

    public IndexAdpter(Context context, List<IndexMode> data, List<String> groupIndex) {
        this.context = context;
        this.data = data;
        this.groupIndex = groupIndex;
        inflater = LayoutInflater.from(context);
        assetManager = context.getAssets();
    }

    /**
     * Returns the labels in groupIndex order; the array is sized to fit, so toArray fills it
     * rather than allocating another.
     */
    public String[] getSections() {
        String[] arrays = new String[groupIndex.size()];
        return groupIndex.toArray(arrays);
    }

    /**
     * Tries the requested section, then each earlier one, and returns the first row whose key name
     * fuzzy-matches the label, both uppercased. For labels A, B, C and index 2, with no row
     * matching C, it returns the first row matching B. Rows with null data are never targets. With
     * no match, or on any exception, the result is row 0.
     */
    public int getPositionForSection(int sectionIndex) {
        for (int i = sectionIndex; i >= 0; i--) {
            try {
                for (int j = 0; j < this.getCount(); j++) {
                    if (this.getItem(j) == null || this.getItem(j).getData() == null) {
                        continue;
                    }
                    if (StringMatcher.fuzzyMatch(String.valueOf(this.getItem(j).getKeyName()).toUpperCase(), String.valueOf(groupIndex.get(i)).toUpperCase())) {
                        return j;
                    }
                }
            } catch (Exception ex) {
                Timber.e(ex, "FriendAdpter");
                break;
            }
        }
        return 0;
    }

    public int getSectionForPosition(int position) {
        return 0;
    }


    public int getCount() {
        return data.size();
    }

    public IndexMode getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        try {
            // A view is reused only when its tag holds a holder; otherwise a new row is inflated
            // and its children are cached in the tag.
            if (convertView != null) {
                listItemView = (ListItemView) convertView.getTag();
            }
            IndexMode indexMode = getItem(position);
            if (listItemView == null) {
                listItemView = new ListItemView();
                convertView = inflater.inflate(R.layout.share_friend_item, null);
                listItemView.name = (TextView) convertView.findViewById(R.id.user_name);
                listItemView.lang = (TextView) convertView.findViewById(R.id.user_lang);
                listItemView.info = (LinearLayout) convertView.findViewById(R.id.info);
                listItemView.groupIndex = (TextView) convertView.findViewById(R.id.groupIndex);
                listItemView.head_pic = (CircleImageView) convertView.findViewById(R.id.user_head_pic);
                listItemView.country_pic = (CircleImageView) convertView.findViewById(R.id.user_country_pic);
                convertView.setTag(listItemView);
            }
            // Each branch sets the visibility of info and groupIndex every time, since a recycled
            // row may have been another kind.
            if ("index".equals(indexMode.getInfoType())) {
                listItemView.info.setVisibility(View.GONE);
                listItemView.groupIndex.setVisibility(View.VISIBLE);
                listItemView.groupIndex.setText(indexMode.getGroupName().toUpperCase());
            } else if ("friend".equals(indexMode.getInfoType())) {
                listItemView.info.setVisibility(View.VISIBLE);
                listItemView.groupIndex.setVisibility(View.GONE);
                // Friend rows show the flag that group rows hide.
                listItemView.country_pic.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.icon_v).setVisibility(View.GONE);

                User user = null;
                if (indexMode.getData() != null) {
                    user = (User) indexMode.getData();
                }

                if (user != null) {
                    listItemView.name.setText(user.getFull_name());
                    InputStream is = null;
                    // The flag is read from the assets as pic/<lowercased country>.png. A missing
                    // file or a null country is swallowed, and the flag is cleared.
                    try {
                        is = assetManager.open("pic/" + user.getCountry().toLowerCase() + ".png");
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        listItemView.country_pic.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        listItemView.country_pic.setImageBitmap(null);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    String avatar_url = user.getAvatar_original();
                    // Takes the text after the last slash as the file name, so "a/b/face.jpg"
                    // gives "face.jpg". With no slash, lastIndexOf returns -1 and the whole string
                    // is used. A null URL throws, and the outer handler catches it, leaving the
                    // row partly bound.
                    String avatar_name = avatar_url.substring(avatar_url.lastIndexOf("/") + 1, avatar_url.length());
                    File avatar_file = new File(CrashData.crashLogFile + "/image/" + avatar_name);
                    if (avatar_file.exists()) {
                        listItemView.head_pic.setImageBitmap(ImageUtil.loadBitmap(avatar_file));
                    } else {
                        Glide.with(context).load(user.getAvatar_original()).into(listItemView.head_pic);
                    }
                }
            } else if ("group".equals(indexMode.getInfoType())) {
                listItemView.info.setVisibility(View.VISIBLE);
                listItemView.groupIndex.setVisibility(View.GONE);
                convertView.findViewById(R.id.icon_v).setVisibility(View.GONE);

                Group group = null;
                if (indexMode.getData() != null) {
                    group = (Group) indexMode.getData();
                }

                if (group != null) {
                    listItemView.name.setText(group.getGroup_name());
                    // Group rows blank the language line and hide the flag.
                    listItemView.lang.setText("");
                    listItemView.country_pic.setVisibility(View.GONE);

                    String avatar_url = group.getIcon_small();
                    String avatar_name = avatar_url.substring(avatar_url.lastIndexOf("/") + 1, avatar_url.length());
                    File avatar_file = new File(CrashData.crashLogFile + "/image/" + avatar_name);
                    if (avatar_file.exists()) {
                        listItemView.head_pic.setImageBitmap(ImageUtil.loadBitmap(avatar_file));
                    } else {
                        Glide.with(context).load(group.getIcon_small()).into(listItemView.head_pic);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure while binding is only logged. The view is still returned, possibly partly
            // bound, or null if the failure came before inflation.
            Timber.e(ex, "FriendAdpter");
        }
        return convertView;
    }

    public final class ListItemView {
        public TextView name;
        public TextView lang;
        public LinearLayout info;
        public TextView groupIndex;
        public CircleImageView country_pic;
        public CircleImageView head_pic;
    }
}
