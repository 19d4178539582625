/*
 * Reads and writes single string and boolean values in the private "langlandCache" preference
 * file, which every method reopens by name on each call.
 */
package cc.obnovo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	public static String getString(Context context,String key,String defaultStr){ 
		SharedPreferences share = context.getSharedPreferences("langlandCache", Context.MODE_PRIVATE);
		return share.getString(key, defaultStr);
		
	}
	
	public static void putString(Context context,String key,String value){ 
		SharedPreferences share = context.getSharedPreferences("langlandCache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=	share.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here.
		editor.commit();
	}
	
	public static boolean getBoolean(Context context,String key,boolean defaultValue){ 
		SharedPreferences share = context.getSharedPreferences("langlandCache", Context.MODE_PRIVATE);
		return share.getBoolean(key, defaultValue);
		
	}
	
	public static void putBoolean(Context context,String key,boolean flag){ 
		SharedPreferences share = context.getSharedPreferences("langlandCache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=	share.edit();
		editor.putBoolean(key, flag);
		// Same synchronous commit as putString; the value is on disk when this returns.
		editor.commit();
	}
}
