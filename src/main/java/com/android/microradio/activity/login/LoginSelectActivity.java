/*
 * Lets the user log in either through WeChat via ShareSDK or through the username and password
 * screen. The WeChat path asks LoginUtil to authorize the platform, then sends the platform's
 * stored profile to LoginBiz. The other path starts LoginActivity and waits for its result. Either
 * path, on success, sets RESULT_OK and closes this screen.
 */
package com.android.microradio.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.microradio.R;
import com.android.microradio.activity.login.biz.LoginBiz;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.LoginUtil;

public class LoginSelectActivity extends BaseActivity {
	Dialog dialog;
	LoginBiz loginBiz;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.loginselect_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		// The SDK is set up along with the views, before any button can start a platform login.
		ShareSDK.initSDK(this);
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_wx:
			// The dialog is kept in a field because both the listener and login() close it later.
			dialog = initDialog(getString(R.string.logining));
			LoginUtil.getInstance().otherLogin(Wechat.NAME, new LoginUtil.OnLoginListener() {
				@Override
				public void onLogin(Platform platform, int loginResult) {
					// Only a result of 1 goes on to the server login. Any other value just closes
					// the dialog and shows no message.
					if(1 == loginResult){
						login(platform);
					}else{
						closeDialog(dialog);
					}
				}
			});
			break;
		case R.id.login_wb:
			startActivityForResult(new Intent(this, LoginActivity.class),MyApplication.LOGIN_RESULT);
			break;
		}
	}
	
	private void login(Platform platform){
		if(null==loginBiz){
			loginBiz = new LoginBiz();
		}
		PlatformDb db = platform.getDb();
		// The gender flag is true only when the platform stores gender as "0"; unionid, nickname
		// and portrait are passed as stored.
		loginBiz.loginWx(this, db.get("unionid"), db.get("nickname"),"0".equals(db.get("gender")),db.get("portrait"), new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			@Override
			public void onSuccess(String dataString) {
				closeDialog(dialog);
				Toast.makeText(LoginSelectActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				onBackPressed();
			}
			
			@Override
			public void onFailure(Throwable error, String msg) {
				Toast.makeText(LoginSelectActivity.this, R.string.login_faild, Toast.LENGTH_SHORT).show();
				closeDialog(dialog);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from LoginActivity closes this screen, so a login that was backed out
		// of leaves the choice open.
		if(RESULT_OK==resultCode){
			if(requestCode==MyApplication.LOGIN_RESULT){
				setResult(RESULT_OK);
				onBackPressed();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
