/*
 * Runs third-party login through ShareSDK and reports a single int state to one shared
 * OnLoginListener: 1 with the Platform on success, 0 on error, 2 on cancel. otherLogin stores the
 * listener and attaches an action listener that forwards each result as a message to the Handler.
 * The Handler then calls onLogin on the thread that first called getInstance. An already valid
 * platform is reported at once; otherwise Wechat fetches the user and other platforms authorize.
 */
package com.android.microradio.utils;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class LoginUtil {

	/**
	 * One shared field: a second otherLogin call replaces it, so any result still pending from the
	 * first call goes to the new listener.
	 */
	public OnLoginListener loginListener;

	public static LoginUtil getInstance() {
		return LoginUtilInstance.instance;
	}

	private static final class LoginUtilInstance {
		/**
		 * The holder class creates the instance, and with it the Handler, on the first getInstance
		 * call.
		 */
		private static final LoginUtil instance = new LoginUtil();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the singleton, and
	 * that thread must have a Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 登录成功后的回调方法
				Platform platform = (Platform) msg.obj;
				if (loginListener != null) {
					loginListener.onLogin(platform, 1);
				}
				break;
			case 0:
				// 登录错误后的回调方法
				if (loginListener != null) {
					loginListener.onLogin(null, 0);
				}
				break;
			case 2:
				// 取消登录后的回调方法
				if (loginListener != null) {
					loginListener.onLogin(null, 2);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 第三方登录
	 * 
	 * @param platform
	 */
	public void otherLogin(String platform, OnLoginListener loginListener) {
		this.loginListener = loginListener;
		Platform plat = ShareSDK.getPlatform(platform);
		if (plat == null) {
			// An unknown platform name returns without calling the listener at all.
			return;
		}
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable t) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				handler.obtainMessage(1, plat).sendToTarget();
			}

			@Override
			public void onCancel(Platform plat, int action) {
				handler.sendEmptyMessage(2);
			}

		});
		if (plat != null) {
			if (plat.isValid()) {
				// 返回用户的一些资料
				handler.obtainMessage(1, plat).sendToTarget();
			} else {
				if (Wechat.NAME.equals(platform)) {
					// 微信登陆
					plat.SSOSetting(true);
					plat.showUser(null);
				} else {
					plat.SSOSetting(true);
					plat.authorize();
				}
			}
		}
	}

	public interface OnLoginListener {
		public void onLogin(Platform platform, int loginState);
	}
}
