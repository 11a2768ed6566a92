/*
 * Logs the saved user back in once when started, then stops itself. With a valid WeChat
 * authorization in ShareSDK it sends the stored unionid, nickname, gender and portrait to
 * LoginBiz.loginWx. Otherwise, if MyApplication holds a user with no WeChat union id, it logs in
 * with the stored username and password. Every path ends in stopSelf, either at once or from the
 * success or failure callback.
 */
package com.android.microradio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.microradio.activity.login.biz.LoginBiz;
import com.android.microradio.application.MyApplication;
import com.android.microradio.utils.AsyncHttpClientUtil;

public class LoginService extends Service 
{
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		// ShareSDK is set up here because onCreate runs before the first onStartCommand, so
		// getPlatform in login can read the saved WeChat data.
		ShareSDK.initSDK(getApplicationContext());
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		login();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void login()
	{
		final Platform wx = ShareSDK.getPlatform(Wechat.NAME);
		if (wx != null && wx.isValid()) 
		{
			PlatformDb pdb = wx.getDb();
			String username = pdb.get("unionid");
			String nickname = pdb.get("nickname");
			String gender = pdb.get("gender");
			String avatar = pdb.get("portrait");//头像地址
			
			// The gender flag is true only when the stored value is the string "0".
			new LoginBiz().loginWx(this, username, nickname, "0".equals(gender), avatar, new AsyncHttpClientUtil.OnAsyncHttpResponse()
			{
				@Override
				public void onSuccess(String str) 
				{
					stopSelf();
				}
				@Override
				public void onFailure(Throwable t, String str) 
				{
					stopSelf();
				}
			});
		} 
		else 
		{
			// An account that has a WeChat union id but no valid WeChat authorization is not
			// logged in by password; the service just stops.
			if (MyApplication.userBean != null && MyApplication.userBean.wxUnionId == null) 
			{
				String username = MyApplication.userBean.username;//登录名
				String password = MyApplication.userBean.password; //密码
				
				new LoginBiz().login(getApplicationContext(), username, password, new AsyncHttpClientUtil.OnAsyncHttpResponse() 
				{
					@Override
					public void onSuccess(String str) 
					{
						stopSelf();
					}
					@Override
					public void onFailure(Throwable t, String str) 
					{
						stopSelf();
					}
				});
			}
			else
			{
				stopSelf();
			}
		}
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) 
	{
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}
}
