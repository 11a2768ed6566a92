/*
 * Resolves the picture to share and starts a share through ShareMethod, with the fixed SHARE_URL
 * as the link.
 */
package com.android.onekeyshare;

import android.content.Context;

import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.android.microradio.R;
import com.android.microradio.utils.Const;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.utils.imageload.ImageLoader;

public class ShareUtils {

	public static final String SHARE_URL = "http://share.example/m/a/";

	public ShareUtils() {
	}

	public ShareUtils(Context context, String title, String content,
			String imagePath, String shareUrl, String orginImageUrl,
			ShareContentCustomizeCallback customizeCallback, String platName) {
		String picPath = imagePath;
		// When checkStringIsNull returns false for imagePath, a new picture is created from the
		// app logo drawable in the default temp folder, and its path is used instead.
		if (!JsonUtils.checkStringIsNull(imagePath)) {
			picPath = new ImageLoader(context).createNewPic(context,
					Const.DEFAULT_TEMP_FOLDER, null, R.drawable.wb_app_logo);
		}
		ShareMethod shareMethod = new ShareMethod(context);
		shareMethod.customizeCallback = customizeCallback;
		shareMethod.doShareNew(title, content, SHARE_URL, picPath,
				orginImageUrl, platName);
	}
}
