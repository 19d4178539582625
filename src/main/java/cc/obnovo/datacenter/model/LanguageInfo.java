/*
 * Parcelable model of one language entry for a user, which infoType can flag as a group entry. Its
 * English and full names fill lazily from an attached Language the first time the getters find
 * them empty. contains, equals and hashCode all read names through those getters, so they see the
 * filled values. compareTo orders entries by groupName. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import cc.obnovo.utils.StringUtil;

public class LanguageInfo implements Parcelable, Cloneable, Comparable<LanguageInfo> {
    /**
     * Key strings for the stored fields, such as "_id" for id and "language_id" for language_id.
     * Nothing in this class reads them.
     */
    public static final String ID = "_id";
    public static final String USERID = "user_id";
    public static final String TYPE = "type";
    public static final String LANUAGE_ID = "language_id";
    public static final String EN_NAME = "en_name";
    public static final String FULL_NAME = "full_name";
    public static final String LEVEL = "level";
    /**
     * Value of infoType that marks a group entry, and contains returns false for such entries. It
     * is compared with infoType, not with type.
     */
    public static final int TYPE_GROUP = 1;

    private int id;
    private int user_id;
    private int type;
    private String language_id;
    private String en_name;
    private String full_name;
    /**
     * Starts at -1 rather than 0 until setLevel or a Parcel supplies a value.
     */
    private int level = -1;
    /**
     * Fallback source for en_name and full_name. Its getters are called only while those fields
     * are empty.
     */
    private Language language;
    private String groupName;
    /**
     * 0 for ordinary entries. TYPE_GROUP (1) excludes the entry from contains.
     */
    private int infoType = 0;

    public LanguageInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Reordering either side without the
     * other shifts every later value.
     */
    protected LanguageInfo(Parcel in) {
        id = in.readInt();
        user_id = in.readInt();
        type = in.readInt();
        language_id = in.readString();
        en_name = in.readString();
        full_name = in.readString();
        level = in.readInt();
        infoType = in.readInt();
        // The nested Language is read with its own class loader so its CREATOR can be found.
        language = in.readParcelable(Language.class.getClassLoader());
        groupName = in.readString();
    }

    public String getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    public String getEn_name() {
        // Copies the Language's English name into en_name on the first call where
        // StringUtil.isEmpty reports it empty. After that the stored copy is returned, so later
        // changes to the attached Language no longer show through.
        if (StringUtil.isEmpty(en_name) && language != null) {
            en_name = language.getEn_name();
        }
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getFull_name() {
        // Same lazy fill as getEn_name, but from the Language's trans name.
        if (StringUtil.isEmpty(full_name) && language != null) {
            full_name = language.getTrans_name();
        }
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Case-insensitive substring match against id, English name and full name; group rows never
     * match. Reads the names through the lazily filling getters, so names held only by the attached
     * Language are matched too. Example: "ENG" matches en_name "English".
     */
    public boolean contains(CharSequence constraint) {
        // constraint must be non-null. language_id and both names, after the lazy fill, must also
        // be non-null, or toLowerCase throws NullPointerException.
        constraint = constraint.toString().toLowerCase();
        if (infoType != TYPE_GROUP) {

            String filterString = constraint.toString().toLowerCase();

            if (language_id.toLowerCase().contains(filterString)
                    || getEn_name().toLowerCase().contains(filterString)
                    || getFull_name().toLowerCase().contains(filterString)) {
                return true;
            }
            return false;
        }
        return false;
    }


    @Override
    public int compareTo(LanguageInfo another) {
        // Prints the comparison result and both group names to standard output on every call, and
        // sorting makes many calls.
        System.out.println(groupName.compareTo(another.getGroupName())+"is.groupName "+groupName+"lInfo.getGroupName() "+another.getGroupName());
        // Orders by groupName alone with String.compareTo, so this groupName must be non-null and
        // the order is case-sensitive. For example, "Zulu" sorts before "alpha" because uppercase
        // code points are lower. Equal group names compare as 0 even when equals says the entries
        // differ.
        return (groupName.compareTo(another.getGroupName()));
    }

    /**
     * Two entries are equal when their English names match, through the getter, so a lazily filled
     * name counts; a null name is never equal to anything but itself. hashCode is overridden
     * to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (getEn_name() != null) {
            LanguageInfo that = (LanguageInfo) obj;
            return getEn_name().equals(that.getEn_name());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the getter so the hash agrees with equals. Calling it can fill en_name from the
        // Language as a side effect.
        String name = getEn_name();
        return name != null ? name.hashCode() : 0;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    @Override
    public String toString() {
        // Prints the raw en_name and full_name fields, so names not yet filled through the getters
        // show as stored. language is not printed.
        return "LanguageInfo{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", type=" + type +
                ", language_id='" + language_id + '\'' +
                ", en_name='" + en_name + '\'' +
                ", full_name='" + full_name + '\'' +
                ", level=" + level +
                ", groupName='" + groupName + '\'' +
                ", infoType=" + infoType +
                '}';
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<LanguageInfo> CREATOR = new Creator<LanguageInfo>() {
        @Override
        public LanguageInfo createFromParcel(Parcel in) {
            return new LanguageInfo(in);
        }

        @Override
        public LanguageInfo[] newArray(int size) {
            return new LanguageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the raw name fields, not the getters. An unfilled name travels empty, and the
        // receiver can still fill it from the parcelled Language.
        dest.writeInt(id);
        dest.writeInt(user_id);
        dest.writeInt(type);
        dest.writeString(language_id);
        dest.writeString(en_name);
        dest.writeString(full_name);
        dest.writeInt(level);
        dest.writeInt(infoType);
        // language may be null, and the matching readParcelable then yields null.
        dest.writeParcelable(language, flags);
        dest.writeString(groupName);
    }
}
