/*
 * Wraps a contact for a sortable list. Each instance holds a display name, a subtitle, an optional
 * asset avatar and a User, plus a sort key derived from sortSource. compareTo delegates to
 * compareSortKey, so lists sort by that key.
 */
package cc.obnovo.im.model;

import android.net.Uri;
import android.text.TextUtils;

import cc.obnovo.datacenter.model.User;
import cc.obnovo.utils.PinYinUtil;

//@formatter:off
/**
 * 联系人包裹类
 */
//@formatter:on
public class UIContact implements Comparable{

    /**
     * In the four-argument constructor, type decides whether a sort key is computed at all.
     */
    private int type;
    private String sortSource;
    private String displayName; // 显示名
    private String sort_key; // 排序的拼音key
    private String subtitle; // 小标题
    private Uri avatarUri;
    private User user;

    @Override
    public int compareTo(Object another){

        return compareSortKey((UIContact) another);
    }

    public int getType(){

        return type;
    }

    public String getDisplayName(){

        return displayName;
    }

    public String getSortSource() {

        return sortSource;
    }

    public String getSubtitle(){

        return subtitle;
    }

    public Uri getAvatarUri(){

        return avatarUri;
    }

    public User getUser(){

        return user;
    }

    public String getSortKey() {

        return sort_key;
    }

    public UIContact(int type, String displayName, String sortSource, String subtitle, String avatar, User user){
        this.type = type;
        this.displayName = displayName;
        this.sortSource = sortSource;
        // An empty sort source gets "#" as its key; otherwise the key is its plain pinyin from
        // PinYinUtil.
        if(TextUtils.isEmpty(sortSource)){
            this.sort_key = "#";
        } else {
            this.sort_key = PinYinUtil.toPinyinPlain(sortSource);
        }
        this.subtitle = subtitle;
        if(!TextUtils.isEmpty(avatar)){
            // The avatar name is lowercased and read as a PNG from the assets pic folder; for
            // example, "CN" maps to pic/cn.png.
            this.avatarUri = Uri.parse("file:///android_asset/pic/" + avatar.toLowerCase() + ".png");
        }
        this.user = user;
    }

    public UIContact(int type, String displayName, String sortSource, String subtitle) {
        this.type = type;
        this.displayName = displayName;
        this.sortSource = sortSource;
        // Only type 0 gets a sort key here; other types leave sort_key null.
        if (type == 0) {
            if(TextUtils.isEmpty(sortSource)){
                this.sort_key = "#";
            } else {
                this.sort_key = PinYinUtil.toPinyinPlain(sortSource);
            }
        }
        this.subtitle = subtitle;
    }

    public int compareSortKey(UIContact another){
        // A null argument, or one with an empty key, compares as 0. Otherwise String.compareTo
        // orders the keys by character code, so "#" (0x23) sorts before any letter.
        if(another == null || TextUtils.isEmpty(another.sort_key)) return 0;
        return this.sort_key.compareTo(another.sort_key);
    }
}
