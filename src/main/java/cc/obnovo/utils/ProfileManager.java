/*
 * Keeps in-memory caches of users, groups and group members, plus a contact id list, behind one
 * eagerly built singleton. Each load first asks the local database through DataHelper's
 * asynchronous callbacks and, on some paths, falls back to an HTTP GET whose JSON is parsed with
 * Gson. Network results are cached and written back to the database, using hasUser to choose
 * between update and insert. The caches are static maps, so every caller shares them, and they are
 * filled from inside callbacks. Some paths never call the caller's callback, as noted per method.
 */
package cc.obnovo.utils;

import android.text.TextUtils;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.common.HttpConstants;
import cc.obnovo.database.DataHelper;
import cc.obnovo.database.DatabaseCallBack;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.HttpCallBack;
import cc.obnovo.http.HttpResponseJSONArrayCompatSubscriber;
import cc.obnovo.http.HttpResponseJSONObjectCompatSubscriber;
import cc.obnovo.http.ListResultCompat;
import cc.obnovo.http.NetworkManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link cc.obnovo.datacenter.model.User}相关管理类
 *
 */
public class ProfileManager {

	/**
	 * Built in the static block, so getInstance never returns null.
	 */
	private static ProfileManager instance;

	/**
	 * A plain list: addContactIds can add duplicates, and contains is a linear scan.
	 */
	private final List<String> contactIds = new ArrayList<String>();

	/**
	 * Keyed by user id; nothing in this class removes entries.
	 */
	private final static HashMap<String, User> userCache = new HashMap<String, User>();
	private final static HashMap<String, User> secondaryUserCache = new HashMap<String, User>();

	private final static HashMap<String, Group> groupCache = new HashMap<String, Group>();

	/**
	 * Outer key is group id, inner key is user id.
	 */
	private final static HashMap<String, HashMap<String, GroupMember>> groupMemberCache = new HashMap<String, HashMap<String, GroupMember>>();

	/**
	 * Ids whose network fetch from loadUser is in flight; each is removed on success or failure so
	 * a later call can retry.
	 */
	private static List<String> pendingUserIds = new ArrayList<String>();

	static {
		instance = new ProfileManager();
	}

	private ProfileManager() {

	}

	public static ProfileManager getInstance() {
		return instance;
	}

	/**
	 * Replaces the whole list; a null idList makes addAll throw.
	 */
	public void setContactIds(List<String> idList) {
		contactIds.clear();
		contactIds.addAll(idList);
	}

	public void cacheGroupMember(GroupMember member) {
		// A fresh inner map replaces any earlier one for the group, so only the most recently
		// cached member of a group stays reachable: caching A then B of group G leaves only B.
		HashMap<String, GroupMember> list = new HashMap<String, GroupMember>();
		list.put(member.getUser_id(), member);
		groupMemberCache.put(member.getGroup_id(), list);
	}

	public GroupMember getGroupMember(String groupId, String userId) {
		HashMap<String, GroupMember> list = groupMemberCache.get(groupId);

		// Returns null when either the group or the user is not cached.
		if (list != null && list.get(userId) != null) {
			return list.get(userId);
		}

		return null;
	}

	public void addContactIds(List<String> idList) {
		contactIds.addAll(idList);
	}

	public void removeContactIds(List<String> idList) {
		contactIds.removeAll(idList);
	}

	/**
	 * Returns the live list, so callers that modify it change the manager's state.
	 */
	public List<String> getContactIds() {
		return contactIds;
	}

	public boolean containsContact(String userId) {
		return contactIds.contains(userId);
	}

	/**
	 * 获取缓存中的{@link cc.obnovo.datacenter.model.User}
	 *
	 * @param userId
	 *            用户账号
	 * @return 内存中查找到的{@link cc.obnovo.datacenter.model.User}，不存在时返回null
	 */
	public User getCachedUser(String userId) {
		return userCache.get(userId);
	}

	public void cacheUser(User user) {
		userCache.put(user.getUser_id(), user);
	}

	/**
	 * A database hit caches the user and calls back, and a null hit reports onError(""). A
	 * database error instead starts a network fetch that only writes the user to the database and
	 * never calls the callback, so the caller must load again to see it.
	 */
	public void loadUser(final String userId, final DataCallBack<User> callback) {
		DataHelper.getInstance().getUser(userId,
				new DatabaseCallBack<User>() {

					@Override
					public void onError(String errorMessage) {
						// Skips the request when one for the same id is already pending.
						if (!pendingUserIds.contains(userId)) {
							pendingUserIds.add(userId);

							String url = HttpConstants.USER_PREFIX_URL
									+ userId;
							// The token is added only when cached login data exists.
							if(LangLandApp.instance.getCacheData() != null) {
								url += "?access_token=" + LangLandApp.instance.getCacheData().getAccessToken();
							}

							NetworkManager.getInstance().compatAsyncHttpGetText(
									url, new HttpCallBack() {

										@Override
										public void onSuccess(
												final String response) {
											// The id is cleared before parsing, so a parse failure
											// still allows a retry.
											pendingUserIds.remove(userId);
											try {
												Gson gson = GsonManager
														.getInstance()
														.createGson();

												final User user = gson
														.fromJson(response,
																User.class);

												// Same update-or-insert choice as persistUser, but
												// without its empty-id check, and the user is not
												// put into userCache.
												DataHelper
														.getInstance()
														.hasUser(
																user.getUser_id(),
																new DatabaseCallBack<Boolean>() {

																	@Override
																	public void onSuccess(
																			Boolean data) {
																		if (data) {
																			DataHelper
																					.getInstance()
																					.updateUserProfile(
																							user);
																		} else {
																			DataHelper
																					.getInstance()
																					.insertUser(
																							user);
																		}
																	}

																	@Override
																	public void onError(
																			String errorMessage) {

																	}
																});
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(int errorCode,
												String responseString) {

											pendingUserIds.remove(userId);
										}
									});
						}
					}

					@Override
					public void onSuccess(User data) {
						if (data != null) {
							userCache.put(userId, data);
							callback.onSuccess(data);
						} else {
							callback.onError("");
						}
					}
				});

	}

	/**
	 * Each returned user is cached by its own id before the whole list goes to the callback; a
	 * database error becomes onError("").
	 */
	public void loadUsers(List<String> idList,
			final DataCallBack<List<User>> callback) {
		DataHelper.getInstance().getUsersByIds(idList,
				new DatabaseCallBack<List<User>>() {

					@Override
					public void onError(String errorMessage) {
						callback.onError("");
					}

					@Override
					public void onSuccess(List<User> data) {
						for (User user : data) {
							userCache.put(user.getUser_id(), user);
						}

						callback.onSuccess(data);
					}
				});
	}

	/**
	 * Unlike loadUser, a database error falls through to fetchUserFromNetwork, which does report
	 * to the callback; a database hit is cached and passed on without a null check.
	 */
	public void loadUserOrFetch(final String userId,
			final DataCallBack<User> callback) {
		DataHelper.getInstance().getUser(userId,
				new DatabaseCallBack<User>() {

					@Override
					public void onError(String errorMessage) {
						fetchUserFromNetwork(userId, callback);
					}

					@Override
					public void onSuccess(User data) {
						userCache.put(userId, data);
						callback.onSuccess(data);
					}
				});
	}

	/**
	 * userId is sent as the user id list of the network query; a database error here never reaches
	 * the callback.
	 */
	public void loadGroupMembers(final String groupId,
			final String userId, final DataCallBack<List<GroupMember>> callback) {
		DataHelper.getInstance().getGroupMember(groupId,
				userId, new DatabaseCallBack<GroupMember>() {

					@Override
					public void onError(String errorMessage) {
						
					}

					@Override
					public void onSuccess(GroupMember data) {
						handleGroupMember(data);
					}

					public void handleGroupMember(GroupMember member) {
						// A missing member, or one without a group id, triggers the network fetch
						// instead.
						if (member != null && member.getGroup_id() != null) {
							List<GroupMember> list = new ArrayList<GroupMember>();
							list.add(member);
							callback.onSuccess(list);
						} else {
							fetchGroupMembersFromNetwork(groupId, userId, callback);
						}
					}
				});
	}

	public void loadGroupMembers(String groupId, List<String> idList,
			final DataCallBack<List<GroupMember>> callback) {
		DataHelper.getInstance().getGroupMembersByIds(groupId, idList,
				new DatabaseCallBack<List<GroupMember>>() {

					@Override
					public void onSuccess(List<GroupMember> data) {
						// Because cacheGroupMember replaces a group's inner map, only the last
						// member of each group in this list stays cached.
						for (GroupMember groupMember : data) {
							ProfileManager.getInstance().cacheGroupMember(groupMember);
						}
						
						callback.onSuccess(data);
					}

					@Override
					public void onError(String errorMessage) {
						callback.onError("");
					}
				});
	}

	/**
	 * Builds a URL such as USER_PREFIX_URL + "42?access_token=T&timezone=Asia/Shanghai"; any
	 * exception while building it, such as absent login data, is reported as onError("").
	 */
	public void fetchUserFromNetwork(final String userId,
			final DataCallBack<User> back) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(HttpConstants.USER_PREFIX_URL);
			sb.append(userId);
			sb.append("?");

			sb.append("access_token=");
			sb.append(LangLandApp.instance.getCacheData().getAccessToken());

			sb.append("&timezone=");
			sb.append(TimeZone.getDefault().getID());

			NetworkManager.getInstance().compatAsyncHttpGetJSONObject(sb.toString(), new UserHandler(back));
		} catch (Exception e) {
			back.onError("");
		}
	}

	/**
	 * userIds and groupId are appended as given, without URL encoding.
	 */
	public void fetchGroupMembersFromNetwork(final String groupId, final String userIds,
			final DataCallBack<List<GroupMember>> back) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(HttpConstants.GROUP_USER_URL);

			sb.append("?");
			sb.append("access_token=");
			sb.append(LangLandApp.instance.getCacheData().getAccessToken());

			sb.append("&group_id=");
			sb.append(groupId);
			sb.append("&user_idlist=");
			sb.append(userIds);

			sb.append("&timezone=");
			sb.append(TimeZone.getDefault().getID());

			NetworkManager.getInstance().compatAsyncHttpGetJSONArray(sb.toString(),
					new GroupMembersHandler(back));
		} catch (Exception e) {
			back.onError("");
		}
	}

	/**
	 * Turns a user JSON response into a User for the callback; a null callback is rejected at
	 * construction.
	 */
	private static class UserHandler extends
			HttpResponseJSONObjectCompatSubscriber<JsonObject> {
		private DataCallBack<User> callback;

		public UserHandler(DataCallBack<User> back) {
			if (back == null) {
				throw new IllegalArgumentException("CallBack must not be null!");
			}
			callback = back;
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			try {
				User user = parseUser(response);
				if (user != null) {
					// The callback runs before the cache and database are updated, so it sees the
					// old cache entry; if it throws, caching is skipped and onError is also
					// called.
					callback.onSuccess(user);
					userCache.put(user.getUser_id(), user);
					
					ProfileManager.persistUser(user);
					
				} else {
					callback.onError("");
				}
			} catch (Exception e) {
				callback.onError("statusCode = " + statusCode);
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable e, JSONObject response) {
			callback.onError("statusCode = " + statusCode);
		}
	}

	/**
	 * Parses a group JSON response, caches it and inserts it into the database.
	 */
	private static class GroupHandler extends
			HttpResponseJSONObjectCompatSubscriber<JsonObject> {
		private DataCallBack<Group> callback;

		public GroupHandler(DataCallBack<Group> back) {
			if (back == null) {
				throw new IllegalArgumentException("CallBack must not be null!");
			}
			callback = back;
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			try {
				Group group = parseGroup(response);
				if (group != null) {
					callback.onSuccess(group);
					// The id is turned into a string key; loadGroup keys by the caller's groupId
					// string, so both forms must match for getCachedGroup to hit.
					groupCache.put("" + group.getId(), group);

					persistGroup(group);
				} else {
					callback.onError("");
				}
			} catch (Exception e) {
				callback.onError("");
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, JSONObject response) {
			callback.onError("");
		}
	}

	private static class GroupMembersHandler extends
			HttpResponseJSONArrayCompatSubscriber<ListResultCompat> {
		private DataCallBack<List<GroupMember>> callback;

		public GroupMembersHandler(DataCallBack<List<GroupMember>> back) {
			if (back == null) {
				throw new IllegalArgumentException("CallBack must not be null!");
			}
			callback = back;
		}

		/**
		 * The list is assigned before the database insert, so an insert failure still delivers the
		 * parsed list; a parse failure leaves it null and reports onError("").
		 */
		@Override
		public void onSuccess(int statusCode, String response, JSONArray rawResponse) {
			List<GroupMember> list = null;
			try {
				list = JsonUtils.parseList(rawResponse.toString(), GroupMember.class);
				DataHelper.getInstance().insertGroupMembers(list);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (list != null) {
					callback.onSuccess(list);
				} else {
					callback.onError("");
				}
			} catch (Exception e) {
				// If the callback's onSuccess throws, onError is called as well.
				callback.onError("");
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable e, JSONObject response) {
			callback.onError("");
		}
	}

	private static User parseUser(JSONObject jso) {

		Gson gson = GsonManager.getInstance().createGson();

		return gson.fromJson(jso.toString(), User.class);
	}

	/**
	 * Writes a user to the database, updating an existing row or inserting a new one; a database
	 * error is ignored.
	 */
	public static void persistUser(final User user) {
		// 只有用户id不为空时才可以持久化
		if (!TextUtils.isEmpty(user.getUser_id()) && !"null".equals(user.getUser_id())) {
			DataHelper.getInstance().hasUser(
					user.getUser_id(),
					new DatabaseCallBack<Boolean>() {

						@Override
						public void onSuccess(Boolean data) {
							if (data) {
								DataHelper.getInstance().updateUserProfile(
										user);
							} else {
								DataHelper.getInstance()
										.insertUser(user);
							}
						}

						@Override
						public void onError(String errorMessage) {

						}
					});
		}
	}

	/**
	 * 获取缓存中的{@link cc.obnovo.datacenter.model.Group}
	 *
	 * @param groupId
	 *            讨论组账号
	 * @return 内存中查找到的{@link cc.obnovo.datacenter.model.Group}，不存在时返回null
	 */
	public Group getCachedGroup(String groupId) {
		return groupCache.get(groupId);
	}

	/**
	 * Database-only load: a null result reports onError(""), but a database error never reaches
	 * the callback.
	 */
	public void loadGroup(final String groupId,
			final DataCallBack<Group> callback) {
		DataHelper.getInstance().getGroup(groupId,
				new DatabaseCallBack<Group>() {

					@Override
					public void onError(String errorMessage) {

					}

					@Override
					public void onSuccess(Group data) {
						handleGroup(data);

					}

					public void handleGroup(Group data) {
						if (data != null) {
							groupCache.put(groupId, data);
							callback.onSuccess(data);
						} else {
							callback.onError("");
						}
					}
				});
	}

	/**
	 * A null database result falls back to fetchGroupFromNetwork; a database error never reaches
	 * the callback.
	 */
	public void loadGroupOrFetch(final String groupId,
			final DataCallBack<Group> callback) {
		DataHelper.getInstance().getGroup(groupId,
				new DatabaseCallBack<Group>() {

					@Override
					public void onError(String errorMessage) {
					}

					@Override
					public void onSuccess(Group data) {
						handleGroup(data);
					}

					public void handleGroup(Group data) {
						if (data == null) {
							fetchGroupFromNetwork(groupId, callback);
						} else {
							groupCache.put(groupId, data);
							callback.onSuccess(data);
						}
					}
				});

	}

	/**
	 * URL is GROUP + "/" + id + "?access_token=T", with no timezone parameter, unlike the user and
	 * member fetches.
	 */
	public void fetchGroupFromNetwork(final String groupId,
			final DataCallBack<Group> back) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(HttpConstants.GROUP);
			sb.append("/");
			sb.append(groupId);
			sb.append("?");

			sb.append("access_token=");
			sb.append(LangLandApp.instance.getCacheData().getAccessToken());
			
			NetworkManager.getInstance().compatAsyncHttpGetJSONObject(sb.toString(), new GroupHandler(back));
		} catch (Exception e) {
			back.onError("");
		}
	}

	private static Group parseGroup(JSONObject jso) {
		Gson gson = GsonManager.getInstance().createGson();

		return gson.fromJson(jso.toString(), Group.class);
	}

	/**
	 * Passes null as the callback, so the insert's result is not observed.
	 */
	private static void persistGroup(final Group group) {
		DataHelper.getInstance().insertGroup(group, null);
	}
}
