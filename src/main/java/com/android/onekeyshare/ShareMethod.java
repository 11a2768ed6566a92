/*
 * Builds and shows a OnekeyShare dialog for one piece of content and reports how it ended. The
 * constructor initializes ShareSDK with the context and keeps that context for the dialog and the
 * toasts. The doShareNew overloads all lead to the six-argument one, which cleans the link, fills
 * the share fields and registers a listener. That listener turns error, completion and cancel into
 * messages 1, 2 and 3 on a Handler, which calls the customize callback's onFinish and then shows a
 * toast.
 */
package com.android.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.demo.R;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import java.io.File;
import java.util.HashMap;

public class ShareMethod {
	public static String TEST_IMAGE;
	public ShareContentCustomizeCallback customizeCallback;
	File file;

	public ShareMethod(Context context) {
		_context = context;
		ShareSDK.initSDK(_context);
	}

	/**
	 * Uses content as the title too, and sets no platform name.
	 */
	public void doShareNew(String content, String shareUrl,
			String imagePath, String orginImageUrl) {
		doShareNew(content, content, shareUrl, imagePath, orginImageUrl);
	}

	public void doShareNew(String title, String content, String shareUrl,
			String imagePath, String orginImageUrl) {
		// Passes null for platName, so setPlatform is skipped below.
		doShareNew(title, content, shareUrl, imagePath, orginImageUrl, null);
	}

	public void doShareNew(String title, String content, String shareUrl,
			String imagePath, String orginImageUrl, String platName) {
		if (shareUrl != null) {
			// Removes the isappinstall marker with value 1 or 0, whether it follows & or ?, before
			// the URL is used as title, site and link URL; a ? before further parameters stays.
			shareUrl = shareUrl.replaceAll("\\?isappinstall=[01]&", "?")
					.replaceAll("&isappinstall=1", "")
					.replaceAll("&isappinstall=0", "")
					.replaceAll("\\?isappinstall=1", "")
					.replaceAll("\\?isappinstall=0", "");
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(shareUrl);
		oks.setText(content);
		if (platName != null) {
			oks.setPlatform(platName);
		}
		oks.setImagePath(imagePath);
		// Falls back to a fixed logo URL when no original image URL is given; imagePath is set
		// either way, even when it is null.
		oks.setImageUrl(orginImageUrl == null ? "http://image.example/home/logo.jpg"
				: orginImageUrl);
		oks.setUrl(shareUrl);
		// The content text also fills the comment and site fields, and the cleaned link fills the
		// title URL, URL and site URL.
		oks.setComment(content);
		oks.setSite(content);
		oks.setSiteUrl(shareUrl);
		// 是否直接分享
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();
		// Each outcome is only posted as a message code; shareFinish and the toast happen later,
		// in handleMessage.
		oks.setCallback(new cn.sharesdk.framework.PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> data) {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				handler.sendEmptyMessage(3);
			}
		});
		// This applies only if the caller assigned customizeCallback before this call; ShareUtils
		// assigns it right after construction.
		if (customizeCallback != null) {
			oks.setShareContentCustomizeCallback(customizeCallback);
		}
		oks.show(_context);
	}

	private Context _context;

	private void shareFinish() {
		if (customizeCallback != null) {
			customizeCallback.onFinish();
		}
	}

	/**
	 * Maps a Platform action constant to its name for display or logging; any other value gives
	 * UNKNOWN.
	 */
	public static String actionToString(int action) {
		switch (action) {
		case Platform.ACTION_AUTHORIZING:
			return "ACTION_AUTHORIZING";
		case Platform.ACTION_GETTING_FRIEND_LIST:
			return "ACTION_GETTING_FRIEND_LIST";
		case Platform.ACTION_FOLLOWING_USER:
			return "ACTION_FOLLOWING_USER";
		case Platform.ACTION_SENDING_DIRECT_MESSAGE:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case Platform.ACTION_TIMELINE:
			return "ACTION_TIMELINE";
		case Platform.ACTION_USER_INFOR:
			return "ACTION_USER_INFOR";
		case Platform.ACTION_SHARE:
			return "ACTION_SHARE";
		default: {
			return "UNKNOWN";
		}
		}
	}

	/**
	 * Created along with the instance. Codes 1, 2 and 3 match onError, onComplete and onCancel,
	 * and each first lets the callback close its dialogs through shareFinish before the toast is
	 * shown. Other codes are ignored.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:{
				shareFinish();
				Toast.makeText(_context, R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
				break;
			case 2:{
				shareFinish();
				Toast.makeText(_context, R.string.share_completed, Toast.LENGTH_SHORT).show();
				
			}
				break;
			case 3:{
				shareFinish();
				Toast.makeText(_context, R.string.share_canceled, Toast.LENGTH_SHORT).show();
				
			}
				break;

			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
}
