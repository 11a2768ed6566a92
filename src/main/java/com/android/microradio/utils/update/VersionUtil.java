/*
 * Decides whether to offer an app update and runs the prompt. compareVersionAndUpdate parses the
 * installed version name as a double and, when it is lower than the bean's androidversion, posts
 * message 0 to the inner handler; compareAndUpdate posts it without comparing. Message 0 shows a
 * dialog; accepting starts DownloadUtil with this handler as its callback, and declining or
 * message 1 from DownloadUtil calls cancelUpdate. The context, caller Handler and isForce are
 * shared fields set on each call.
 */
package com.android.microradio.utils.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.microradio.R;

public class VersionUtil {
	/**
	 * The message "what" codes sent to the caller's Handler.
	 */
	public static final int UPDATEFLAG_NO_UPDATE = 3;// 无需更新
	public static final int UPDATEFLAG_QUIT = 201;// 强制升级，退出
	public static final int UPDATE_CHECK_COMPLATE = 202;// 更新查询完毕
	Handler mHandler;

	private static class VersionUtilInstance {
		private VersionUtilInstance() {
		}

		private static VersionUtil instance = new VersionUtil();
	}

	public static VersionUtil getInstance() {
		return VersionUtilInstance.instance;
	}

	/**
	 * Returns null when the package lookup fails.
	 */
	public String obtainCurrentVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public boolean existSDcard() {
		return android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Kept from the last bean shown so cancelUpdate can choose between quitting and finishing.
	 */
	String isForce;

	public void compareVersionAndUpdate(Context context, VersionInfoBean versionInfoBean,
			Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		String currentVersion = obtainCurrentVersion(context);
		if (versionInfoBean != null && currentVersion!=null) {
			// "1.2" parses to 1.2, which is lower than 1.3, so the dialog is shown; a name such as
			// "1.2.3" is not a double and makes parseDouble throw NumberFormatException out of
			// this method.
			double value=Double.parseDouble(currentVersion);
			if ( value < versionInfoBean.getAndroidversion()) {
				handler.obtainMessage(0, versionInfoBean).sendToTarget();
				return;
			}
		}
		// A missing bean, an unknown version or an installed version that is not older all end
		// here.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(VersionUtil.UPDATEFLAG_NO_UPDATE);
		}
	}

	public void compareAndUpdate(Context context, VersionInfoBean versionInfoBean,
			Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		handler.obtainMessage(0, versionInfoBean).sendToTarget();
	}

	private Context context;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:

				final VersionInfoBean bean = (VersionInfoBean) msg.obj;
				if (bean != null) {
					isForce = bean.getAndroidforce();
					String buttonValue = null;
					if ("1".equals(isForce)) {
						buttonValue = "退出";
					} else {
						buttonValue = "下次再说";
					}
					final String updateUrl = bean.getAndroidlink();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					String updateValue = bean.getAndroidupdates();
					if (updateValue != null) {
						// Each space becomes a line break, so notes like "fix bugs" show on
						// separate lines.
						updateValue = updateValue.replaceAll(" ", "\n");
					}
					builder.setTitle(R.string.find_newversion)
							.setMessage(updateValue + "")
							.setIcon(android.R.drawable.ic_dialog_info);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.update_on,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (!existSDcard()) {
										Toast.makeText(context,
												R.string.no_sdcard,
												Toast.LENGTH_SHORT).show();
										return;
									}
									String fileName = null;
									// fileName stays null when the link is null or has no '/'.
									if (updateUrl != null
											&& -1 != updateUrl
													.lastIndexOf("/")) {
										fileName = updateUrl
												.substring(updateUrl
														.lastIndexOf("/") + 1);
									}
									// Passing this class's handler routes DownloadUtil's message 1
									// to case 1 below.
									DownloadUtil.getInstance().downLoadAndInstall(context,
											updateUrl, fileName, handler);
								}
							}).setNegativeButton(buttonValue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									cancelUpdate();
								}
							}).show();

				}
				break;
			case 1:
				cancelUpdate();
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * A forced update reports UPDATEFLAG_QUIT; otherwise the check is reported complete. Nothing
	 * is sent without a caller Handler.
	 */
	private void cancelUpdate() {
		if (mHandler != null) {
			if ("1".equals(isForce))// 强制升级
				mHandler.sendEmptyMessage(UPDATEFLAG_QUIT);
			else {
				mHandler.sendEmptyMessage(UPDATE_CHECK_COMPLATE);
			}
		}
	}
}
