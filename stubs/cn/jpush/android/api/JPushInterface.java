// Stand-in for the JPush client (cn.jpush.android.api.JPushInterface): no network; pushes reach MyReceiver as the broadcasts below.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	/**
	 * No push server to connect to.
	 */
	public static void init(Context context) {
	}

	/**
	 * No push server to report the opened message to.
	 */
	public static void reportNotificationOpened(Context context, String msgId) {
	}
}
