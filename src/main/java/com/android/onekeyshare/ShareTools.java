/*
 * Prepares an image and starts a share, showing progress dialogs along the way. readyShare shows a
 * waiting dialog, copies the image on a background thread with Utils.copyFile, then closes that
 * dialog and calls share with the copy. share hands everything to ShareUtils with a callback that
 * shows a second dialog when a platform begins sharing and closes it on finish. The progressDialog
 * field carries that dialog between the two callbacks.
 */
package com.android.onekeyshare;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.microradio.R;
import com.android.microradio.utils.Utils;

public class ShareTools {

	/**
	 * 准备分享，把图片处理成新的
	 * 
	 * @param context
	 * @param image
	 * @param content
	 * @param shareUrl
	 */
	public void readyShare(final Context context, final String image,
			final String content, final String shareUrl) {
		readyShare(context, image, content, shareUrl, null);
	}

	/**
	 * 准备分享，把图片处理成新的
	 * 
	 * @param context
	 * @param image
	 * @param content
	 * @param shareUrl
	 * @param platName
	 */
	public void readyShare(final Context context, final String image,
			final String content, final String shareUrl, final String platName) {
		final Dialog dialog = initDialog(context,
				context.getString(R.string.ready_share));
		// The copy runs in doInBackground, which does not read its params. onPostExecute runs on
		// the UI thread, where dialogs can be touched, and receives the copied path.
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				return Utils.copyFile(context, image);
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				closeDialog(dialog);
				// The copied file becomes the local imagePath, and the original image string is
				// passed on as the original image URL.
				share(context, result, content, shareUrl, image, platName);
			}

		}.execute("");
	}

	/**
	 * 分享
	 * 
	 * @param context
	 * @param imagePath
	 * @param content
	 * @param url
	 * @param image
	 * @param platName
	 */
	public void share(final Context context, String imagePath, String content,
			String url, String image, String platName) {
		// content is used as both the title and the content.
		new ShareUtils(context, content, content, imagePath, url, image,
				new ShareContentCustomizeCallback() {

					@Override
					public void onShare(Platform platform,
							Platform.ShareParams paramsToShare) {
						// Any dialog from an earlier share is closed first, so progressDialog
						// holds at most one open prompt.
						closeDialog(progressDialog);
						// Wechat and WechatMoments get no prompt; every other platform shows a
						// cancelable one.
						if (Wechat.NAME.equals(platform.getName())
								|| WechatMoments.NAME.equals(platform
										.getName())) {

						} else {
							progressDialog = ProgressDialog.show(context, null,
									context.getString(R.string.share_prompt));
							progressDialog.setCancelable(true);
							progressDialog.setCanceledOnTouchOutside(false);
						}
					}

					@Override
					public void onFinish() {
						closeDialog(progressDialog);
					}
				}, platName);
	}

	ProgressDialog progressDialog;

	protected Dialog initDialog(Context context, String value) {
		Dialog dialog = null;
		dialog = ProgressDialog.show(context, null, value);
		dialog.setCancelable(true);
		((ProgressDialog) dialog).setCanceledOnTouchOutside(false);
		return dialog;
	}

	protected void closeDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
