// Stand-in for ShareSDK's onekeyshare ShareContentCustomizeCallback, with the onFinish that ShareMethod calls when a share ends.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);

	public void onFinish();
}
