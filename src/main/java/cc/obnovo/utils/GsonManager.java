/*
 * Holds one shared GsonManager. Its createGson builds a fresh lenient Gson on each call, with
 * custom type adapter factories for users, countries, languages, groups and group members. Callers
 * such as the list parser in JsonUtils use it, so JSON for these models goes through the same
 * adapters.
 */
package cc.obnovo.utils;

import cc.obnovo.datacenter.model.CountryInfo;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.http.GsonTypeAdapter.CountryInfoTypeAdapterFactory;
import cc.obnovo.http.GsonTypeAdapter.GroupMemberTypeAdapterFactory;
import cc.obnovo.http.GsonTypeAdapter.GroupTypeAdapterFactory;
import cc.obnovo.http.GsonTypeAdapter.LanguageInfoTypeAdapterFactory;
import cc.obnovo.http.GsonTypeAdapter.UserTypeAdapterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonManager {

	private static GsonManager instance = new GsonManager();


	/**
	 * Lenient mode accepts non-strict JSON, such as unquoted names, instead of failing on it.
	 */
	public Gson createGson() {
		return new GsonBuilder()
				.setLenient()
				.registerTypeAdapterFactory(new UserTypeAdapterFactory(User.class))
				.registerTypeAdapterFactory(new CountryInfoTypeAdapterFactory(CountryInfo.class))
				.registerTypeAdapterFactory(new LanguageInfoTypeAdapterFactory(LanguageInfo.class))
				.registerTypeAdapterFactory(new GroupTypeAdapterFactory(Group.class))
				.registerTypeAdapterFactory(new GroupMemberTypeAdapterFactory(GroupMember.class)).create();
	}
	
	public static GsonManager getInstance() {
		return instance;
	}
}
