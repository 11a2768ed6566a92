// Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK): the platforms the app knows, kept on the device.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/**
	 * Returns null for a platform name it does not know.
	 */
	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		}
		if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		}
		return null;
	}
}
