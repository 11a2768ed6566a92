// Stand-in for ShareSDK's PlatformDb: a platform's account on the device, in SharedPreferences named after the platform.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
	private SharedPreferences sp;

	public PlatformDb(Context context, String platformName) {
		sp = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	/**
	 * What the platform's app stores when the user signs in (unionid, nickname, gender, portrait...).
	 */
	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String get(String key) {
		return sp.getString(key, null);
	}

	/**
	 * An account is there once anything has been stored.
	 */
	public boolean isValid() {
		return !sp.getAll().isEmpty();
	}

	HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
			map.put(e.getKey(), e.getValue());
		}
		return map;
	}
}
