// Stand-in for ShareSDK's OnekeyShare: collects what to share and hands it to the chosen platform (Wechat when none is chosen).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class OnekeyShare {
	/** 最近一次分享出去的内容 */
	public static Platform.ShareParams lastShared;

	private HashMap<String, Object> params = new HashMap<String, Object>();
	private String platform = Wechat.NAME;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * There is no edit page to show before sharing, so silent or not shares the same way.
	 */
	public void setSilent(boolean silent) {
	}

	/**
	 * Client or web sign-in makes no difference here.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		ShareSDK.initSDK(context);
		Platform plat = ShareSDK.getPlatform(platform);
		Platform.ShareParams sp = new Platform.ShareParams(params);
		if (customizeCallback != null) {
			customizeCallback.onShare(plat, sp);
		}
		lastShared = sp;
		plat.setPlatformActionListener(callback);
		plat.share(sp);
	}
}
