/*
 * Holds one member of a group, with the member's name, avatars and role, and parcels it for
 * Android components. role_type is kept as a String, so comparing it with the int role constants
 * needs a conversion. The profile User is neither parcelled nor compared in equals, so it is null
 * after unparcelling.
 */
package cc.obnovo.datacenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 圈成员
 * 
 */

public class GroupMember implements Parcelable {
	public static final String MEMBER_ROLE_TYPE = "role_type";
	public static final String MEMBER_ROLE_NAME = "role_name";
	public static final String MEMBER_AVATAR_SMALL = "avatar_small";
	public static final String MEMBER_AVATAR_ORIGINAL = "avatar_original";
	public static final String MEMBER_USER_ID = "user_id";
	public static final String MEMBER_USER_NAME = "full_name";
	public static final String ID = "_id";
	public static final String GROUP_ID = "group_id";

	/**
	 * Role levels 1 to 3, from admin down to normal member.
	 */
	public static final int MEMBER_ROLE_ADMIN = 1;
	public static final int MEMBER_ROLE_ASSISTANT = 2;
	public static final int MEMBER_ROLE_NORMAL = 3;

	private int id;
	private String group_id;
	private String user_id;
	private String user_name;
	private String avatar_original;
	private String avatar_small;
	private String role_type;
	private String role_name;

	public GroupMember() {
		super();
	}

	/**
	 * Read order must match writeToParcel: id, group_id, user_id, user_name, both avatars, then
	 * role_type before role_name.
	 */
	protected GroupMember(Parcel in) {
		id = in.readInt();
		group_id = in.readString();
		user_id = in.readString();
		user_name = in.readString();
		avatar_original = in.readString();
		avatar_small = in.readString();
		role_type = in.readString();
		role_name = in.readString();
	}

	public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
		@Override
		public GroupMember createFromParcel(Parcel in) {
			return new GroupMember(in);
		}

		@Override
		public GroupMember[] newArray(int size) {
			return new GroupMember[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	/**
	 * Left out of writeToParcel and the Parcel constructor, so it does not cross a Parcel.
	 */
	private User profile;

	public User getProfile() {
		return profile;
	}

	public void setProfile(User profile) {
		this.profile = profile;
	}

	public String getRole_name() {
		return role_name;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public String getRole_type() {
		return role_type;
	}

	public void setRole_type(String role_type) {
		this.role_type = role_type;
	}

	public String getAvatar_original() {
		return avatar_original;
	}

	public void setAvatar_original(String avatar_original) {
		this.avatar_original = avatar_original;
	}

	@Override
	public boolean equals(Object o) {
		// Same reference is equal at once, skipping the field checks.
		if (this == o)
			return true;
		// instanceof also rejects null, so equals(null) returns false.
		if (!(o instanceof GroupMember))
			return false;

		GroupMember that = (GroupMember) o;

		// Compared string fields may be null; two nulls count as equal. id and profile do not
		// take part in the comparison.
		if (!eq(this.group_id, that.getGroup_id()))
			return false;
		if (!eq(this.user_id, that.getUser_id()))
			return false;
		if (!eq(this.user_name, that.getUser_name()))
			return false;
		if (!eq(this.avatar_original, that.getAvatar_original()))
			return false;
		if (!eq(this.avatar_small, that.getAvatar_small()))
			return false;
		if (!eq(this.role_name, that.getRole_name()))
			return false;
		if (!eq(this.role_type, that.getRole_type()))
			return false;

		return true;
	}

	/**
	 * Null-safe string comparison, e.g. eq(null, null) is true, eq(null, "a") is false, eq("a",
	 * "a") is true.
	 */
	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		// Leaves out id and profile; a null field prints as "null".
		return "group_id: " + group_id + ",user_id: " + user_id
				+ ",user_name: " + user_name + ",avatar_original: "
				+ avatar_original + ",avatar_small: " + avatar_small
				+ ",role_name: " + role_name + ",role_type: " + role_type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(group_id);
		dest.writeString(user_id);
		dest.writeString(user_name);
		dest.writeString(avatar_original);
		dest.writeString(avatar_small);
		// role_type is written before role_name, the same order the Parcel constructor reads them.
		dest.writeString(role_type);
		dest.writeString(role_name);
	}
}
