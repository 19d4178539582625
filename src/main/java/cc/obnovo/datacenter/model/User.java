/*
 * Holds the profile of one user: identity, contact and school data, several integer flags, rating
 * counters, a followship, badges, statistics, languages, tags and an intimacy value, all
 * transferable as a Parcel. getMotherLangs and getSecondLangs split user_language by LanguageInfo
 * type on their first call and cache the results in motherLangs and secondLangs, which
 * writeToParcel also stores. writeToParcel and the Parcel constructor must handle the same 49
 * fields in the same order.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息; JSON keys (snake_case) are the field names, read by UserTypeAdapterFactory.
 */
public class User implements Parcelable {

    /**
     * Numeric id, separate from the string user_id. Both are parceled, and neither is derived from
     * the other.
     */
    private int id;
    private String user_id;
    private String full_name;
    private String avatar_original;
    private String avatar_small;
    private int gender;
    private String birthday;
    private String intro;
    private String voice;
    private int voice_length;
    private String country;
    private String areacode;
    private String phone;
    private String school;
    private int school_id;
    private String school_name;
    private String school_region;
    private int school_topic_poly_id;
    private String company;
    private String job;
    private String specialty;
    private String scholarship;
    private String timezone;
    /**
     * online_status, identity, is_assistant, is_perfect and auth_identity are plain ints, not
     * booleans or enums. Any value, including 0 when unset, round-trips through a Parcel
     * unchanged.
     */
    private int online_status;
    private int identity;
    private String sw_user_id;
    private int is_assistant;
    private int is_perfect;
    private String perfect_status;
    private String currency;
    private int auth_identity;
    private String auth_name;
    private String auth_refresh_time;
    private String service_num;
    /**
     * These six counters have namesakes in Statistics. user_statistics holds a separate object,
     * and no code in this class copies values between the two.
     */
    private int topic_num;
    private int user_level;
    private int user_score;
    private int chat_hours;
    private int eva_num;
    /**
     * This is the one double in User, so it is the only field written with writeDouble, between
     * eva_num and applause_rate.
     */
    private double eva_avg_score;
    private int applause_rate;
    /**
     * Written with writeParcelable, so FollowShip must be Parcelable. A null value is allowed and
     * reads back as null.
     */
    private FollowShip followship;
    /**
     * Parceled with writeTypedList and rebuilt through UserBadge.CREATOR, so a null list stays
     * null and an empty list comes back empty.
     */
    private List<UserBadge> user_badge;
    private Statistics user_statistics;
    /**
     * Source for the lazily built motherLangs and secondLangs. setUser_language does not clear
     * those caches, so lists derived earlier keep the old entries.
     */
    private List<LanguageInfo> user_language;
    private List<Tag> user_tag;
    private Intimacy intimacy_list;
    /**
     * Cache filled by getMotherLangs or by setMotherLangs; null means it has not been derived yet.
     */
    private ArrayList<LanguageInfo> motherLangs;
    /**
     * Cache filled by getSecondLangs or by setSecondLangs; null means it has not been derived yet.
     */
    private ArrayList<LanguageInfo> secondLangs;

    public User() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getAvatar_original() {
        return avatar_original;
    }

    public void setAvatar_original(String avatar_original) {
        this.avatar_original = avatar_original;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(int voice_length) {
        this.voice_length = voice_length;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getSchool_region() {
        return school_region;
    }

    public void setSchool_region(String school_region) {
        this.school_region = school_region;
    }

    public int getSchool_topic_poly_id() {
        return school_topic_poly_id;
    }

    public void setSchool_topic_poly_id(int school_topic_poly_id) {
        this.school_topic_poly_id = school_topic_poly_id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getScholarship() {
        return scholarship;
    }

    public void setScholarship(String scholarship) {
        this.scholarship = scholarship;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getOnline_status() {
        return online_status;
    }

    public void setOnline_status(int online_status) {
        this.online_status = online_status;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public String getSw_user_id() {
        return sw_user_id;
    }

    public void setSw_user_id(String sw_user_id) {
        this.sw_user_id = sw_user_id;
    }

    public int getIs_assistant() {
        return is_assistant;
    }

    public void setIs_assistant(int is_assistant) {
        this.is_assistant = is_assistant;
    }

    public int getIs_perfect() {
        return is_perfect;
    }

    public void setIs_perfect(int is_perfect) {
        this.is_perfect = is_perfect;
    }

    public String getPerfect_status() {
        return perfect_status;
    }

    public void setPerfect_status(String perfect_status) {
        this.perfect_status = perfect_status;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getAuth_identity() {
        return auth_identity;
    }

    public void setAuth_identity(int auth_identity) {
        this.auth_identity = auth_identity;
    }

    public String getAuth_name() {
        return auth_name;
    }

    public void setAuth_name(String auth_name) {
        this.auth_name = auth_name;
    }

    public String getAuth_refresh_time() {
        return auth_refresh_time;
    }

    public void setAuth_refresh_time(String auth_refresh_time) {
        this.auth_refresh_time = auth_refresh_time;
    }

    public String getService_num() {
        return service_num;
    }

    public void setService_num(String service_num) {
        this.service_num = service_num;
    }

    public int getTopic_num() {
        return topic_num;
    }

    public void setTopic_num(int topic_num) {
        this.topic_num = topic_num;
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public int getUser_score() {
        return user_score;
    }

    public void setUser_score(int user_score) {
        this.user_score = user_score;
    }

    public int getChat_hours() {
        return chat_hours;
    }

    public void setChat_hours(int chat_hours) {
        this.chat_hours = chat_hours;
    }

    public int getEva_num() {
        return eva_num;
    }

    public void setEva_num(int eva_num) {
        this.eva_num = eva_num;
    }

    public double getEva_avg_score() {
        return eva_avg_score;
    }

    public void setEva_avg_score(double eva_avg_score) {
        this.eva_avg_score = eva_avg_score;
    }

    public int getApplause_rate() {
        return applause_rate;
    }

    public void setApplause_rate(int applause_rate) {
        this.applause_rate = applause_rate;
    }

    public FollowShip getFollowship() {
        return followship;
    }

    public void setFollowship(FollowShip followship) {
        this.followship = followship;
    }

    public List<UserBadge> getUser_badge() {
        return user_badge;
    }

    public void setUser_badge(List<UserBadge> user_badge) {
        this.user_badge = user_badge;
    }

    public Statistics getUser_statistics() {
        return user_statistics;
    }

    public void setUser_statistics(Statistics user_statistics) {
        this.user_statistics = user_statistics;
    }

    /**
     * Returns the stored list itself, so entries a caller removes also vanish from later
     * derivations of the language caches, but not from caches already built.
     */
    public List<LanguageInfo> getUser_language() {
        return user_language;
    }

    public void setUser_language(List<LanguageInfo> user_language) {
        this.user_language = user_language;
    }

    public List<Tag> getUser_tag() {
        return user_tag;
    }

    public void setUser_tag(List<Tag> user_tag) {
        this.user_tag = user_tag;
    }

    /**
     * Parceled with writeParcelable, so Intimacy must be Parcelable; a null value is kept as null.
     */
    public Intimacy getIntimacy_list() {
        return intimacy_list;
    }

    public void setIntimacy_list(Intimacy intimacy_list) {
        this.intimacy_list = intimacy_list;
    }

    /**
     * Writes the same followship field as setFollowship, so both names lead to one value.
     */
    public void setFollowShip(FollowShip followship) {
        this.followship = followship;
    }

    /**
     * 母语 (user_language entries of type 0) unless set by the editor.
     */
    public ArrayList<LanguageInfo> getMotherLangs() {
        // Derives the list only when no cache exists and there is a source list. If user_language
        // is null, nothing is cached, so a later call made after setUser_language can still derive
        // it.
        if (motherLangs == null && user_language != null) {
            motherLangs = new ArrayList<>();
            for (LanguageInfo info : user_language) {
                // Entries of type 0 go here. For user_language types [0, 1, 0], the list gets the
                // first and third entries in their original order.
                if (info.getType() == 0) {
                    motherLangs.add(info);
                }
            }
        }
        // Returns the cached list itself, or null when both the cache and user_language are null.
        // Changes a caller makes to the returned list persist and are parceled.
        return motherLangs;
    }

    /**
     * A list set here takes precedence over derivation. Setting null lets the next getMotherLangs
     * call rebuild the list from user_language.
     */
    public void setMotherLangs(ArrayList<LanguageInfo> motherLangs) {
        this.motherLangs = motherLangs;
    }

    /**
     * 第二语言 (the other user_language entries) unless set by the editor.
     */
    public ArrayList<LanguageInfo> getSecondLangs() {
        if (secondLangs == null && user_language != null) {
            secondLangs = new ArrayList<>();
            for (LanguageInfo info : user_language) {
                // Every non-zero type lands here, so for types [0, 1, 2] this list holds the
                // second and third entries. When both lists are derived from the same
                // user_language, each entry falls into exactly one of them.
                if (info.getType() != 0) {
                    secondLangs.add(info);
                }
            }
        }
        // Same null and sharing behaviour as getMotherLangs.
        return secondLangs;
    }

    public void setSecondLangs(ArrayList<LanguageInfo> secondLangs) {
        this.secondLangs = secondLangs;
    }

    /**
     * Returning 0 tells Android that this parcel content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the parcel layout. The Parcel constructor reads by
        // position, so any added, removed or reordered field must change both methods in the same
        // way.
        dest.writeInt(this.id);
        dest.writeString(this.user_id);
        dest.writeString(this.full_name);
        dest.writeString(this.avatar_original);
        dest.writeString(this.avatar_small);
        dest.writeInt(this.gender);
        dest.writeString(this.birthday);
        dest.writeString(this.intro);
        dest.writeString(this.voice);
        dest.writeInt(this.voice_length);
        dest.writeString(this.country);
        dest.writeString(this.areacode);
        dest.writeString(this.phone);
        dest.writeString(this.school);
        dest.writeInt(this.school_id);
        dest.writeString(this.school_name);
        dest.writeString(this.school_region);
        dest.writeInt(this.school_topic_poly_id);
        dest.writeString(this.company);
        dest.writeString(this.job);
        dest.writeString(this.specialty);
        dest.writeString(this.scholarship);
        dest.writeString(this.timezone);
        dest.writeInt(this.online_status);
        dest.writeInt(this.identity);
        dest.writeString(this.sw_user_id);
        dest.writeInt(this.is_assistant);
        dest.writeInt(this.is_perfect);
        dest.writeString(this.perfect_status);
        dest.writeString(this.currency);
        dest.writeInt(this.auth_identity);
        dest.writeString(this.auth_name);
        dest.writeString(this.auth_refresh_time);
        dest.writeString(this.service_num);
        dest.writeInt(this.topic_num);
        dest.writeInt(this.user_level);
        dest.writeInt(this.user_score);
        dest.writeInt(this.chat_hours);
        dest.writeInt(this.eva_num);
        dest.writeDouble(this.eva_avg_score);
        dest.writeInt(this.applause_rate);
        // writeParcelable stores the class name before the data, and readParcelable uses that name
        // to pick the CREATOR. A null followship is recorded as null.
        dest.writeParcelable(this.followship, flags);
        // writeTypedList records a null list as length -1 and writes each element without its
        // class name, so the reader must supply UserBadge.CREATOR.
        dest.writeTypedList(this.user_badge);
        dest.writeParcelable(this.user_statistics, flags);
        // The constructor uses LanguageInfo.CREATOR for this list and for both caches, so the
        // source list and the caches come back with the same element type.
        dest.writeTypedList(this.user_language);
        dest.writeTypedList(this.user_tag);
        dest.writeParcelable(this.intimacy_list, flags);
        // Writes the caches directly rather than through the getters. A User whose language lists
        // were never derived sends them as null, and the receiver derives them on demand.
        dest.writeTypedList(this.motherLangs);
        dest.writeTypedList(this.secondLangs);
    }

    /**
     * Counterpart of writeToParcel. It reads the 49 values by position and relies on the writer
     * having used this class's field order.
     */
    protected User(Parcel in) {
        this.id = in.readInt();
        this.user_id = in.readString();
        this.full_name = in.readString();
        this.avatar_original = in.readString();
        this.avatar_small = in.readString();
        this.gender = in.readInt();
        this.birthday = in.readString();
        this.intro = in.readString();
        this.voice = in.readString();
        this.voice_length = in.readInt();
        this.country = in.readString();
        this.areacode = in.readString();
        this.phone = in.readString();
        this.school = in.readString();
        this.school_id = in.readInt();
        this.school_name = in.readString();
        this.school_region = in.readString();
        this.school_topic_poly_id = in.readInt();
        this.company = in.readString();
        this.job = in.readString();
        this.specialty = in.readString();
        this.scholarship = in.readString();
        this.timezone = in.readString();
        this.online_status = in.readInt();
        this.identity = in.readInt();
        this.sw_user_id = in.readString();
        this.is_assistant = in.readInt();
        this.is_perfect = in.readInt();
        this.perfect_status = in.readString();
        this.currency = in.readString();
        this.auth_identity = in.readInt();
        this.auth_name = in.readString();
        this.auth_refresh_time = in.readString();
        this.service_num = in.readString();
        this.topic_num = in.readInt();
        this.user_level = in.readInt();
        this.user_score = in.readInt();
        this.chat_hours = in.readInt();
        this.eva_num = in.readInt();
        this.eva_avg_score = in.readDouble();
        this.applause_rate = in.readInt();
        // The class loader of the declared type lets readParcelable resolve the class name stored
        // by writeParcelable.
        this.followship = in.readParcelable(FollowShip.class.getClassLoader());
        // Returns null for a list written as null, keeping the sender's distinction between null
        // and empty.
        this.user_badge = in.createTypedArrayList(UserBadge.CREATOR);
        this.user_statistics = in.readParcelable(Statistics.class.getClassLoader());
        this.user_language = in.createTypedArrayList(LanguageInfo.CREATOR);
        this.user_tag = in.createTypedArrayList(Tag.CREATOR);
        this.intimacy_list = in.readParcelable(Intimacy.class.getClassLoader());
        // Restores the caches exactly as sent. Derived or set lists come back filled, while null
        // ones stay null and are rebuilt from user_language on the next getter call.
        this.motherLangs = in.createTypedArrayList(LanguageInfo.CREATOR);
        this.secondLangs = in.createTypedArrayList(LanguageInfo.CREATOR);
    }

    /**
     * Android calls this CREATOR to rebuild a User; newArray gives an array of nulls of the
     * requested size.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
