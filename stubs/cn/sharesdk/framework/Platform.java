// Stand-in for ShareSDK's Platform: sign-in and share through a platform whose account is held in its PlatformDb.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SENDING_DIRECT_MESSAGE = 5;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_TIMELINE = 7;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private PlatformDb db;
	private PlatformActionListener listener;

	public Platform(Context context) {
		db = new PlatformDb(context, getName());
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * Client or web sign-in makes no difference here.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void authorize() {
		report(ACTION_AUTHORIZING, isValid() ? new HashMap<String, Object>() : null);
	}

	/**
	 * Gives the signed-in user's fields, or cancels when no account is on the device.
	 */
	public void showUser(String account) {
		report(ACTION_USER_INFOR, isValid() ? db.toMap() : null);
	}

	public void share(ShareParams params) {
		report(ACTION_SHARE, new HashMap<String, Object>());
	}

	/**
	 * Delivers the result on the main thread; a null result is a cancel.
	 */
	private void report(final int action, final HashMap<String, Object> res) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (res == null) {
					listener.onCancel(Platform.this, action);
				} else {
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams {
		private HashMap<String, Object> params;

		public ShareParams(HashMap<String, Object> params) {
			this.params = params;
		}

		public Object get(String key) {
			return params.get(key);
		}

		public String getTitle() {
			return (String) params.get("title");
		}

		public String getText() {
			return (String) params.get("text");
		}

		public String getUrl() {
			return (String) params.get("url");
		}

		public String getImagePath() {
			return (String) params.get("imagePath");
		}
	}
}
