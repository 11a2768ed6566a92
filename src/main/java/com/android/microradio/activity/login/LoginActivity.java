/*
 * Username and password login, with an entry point into the sign-up chain. Both fields must be
 * non-blank before LoginBiz sends the login. A successful login, or an OK result from sign-up
 * under REGISTOK, sets RESULT_OK and closes the screen. A failure only shows a toast and leaves
 * the screen open.
 */
package com.android.microradio.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.login.biz.LoginBiz;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.utils.AsyncHttpClientUtil;

public class LoginActivity extends BaseActivity {
	/**
	 * Request code shared by the whole sign-up chain: RegistActivity, CheckCodeActivity and
	 * RegistInfoActivity each start the next screen with it.
	 */
	public static final int REGISTOK = 1000;
	private EditText username_textview,password_textview;
	private LoginBiz loginBiz;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initViews() {
		username_textview = getView(R.id.username_textview);
		password_textview = getView(R.id.password_textview);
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
		case R.id.back_imagebutton:
			onBackPressed();
			break;
		case R.id.login_button:
			String username = username_textview.getText().toString();
			// The blank checks use trimmed text, but the username and password are sent with their
			// spaces kept.
			if("".equals(username.trim())){
				Toast.makeText(this, R.string.empty_username, Toast.LENGTH_SHORT).show();
			}else{
				String password = password_textview.getText().toString();
				if("".equals(password.trim())){
					Toast.makeText(this, R.string.empty_pass, Toast.LENGTH_SHORT).show();
				}else{
					login(username,password);
				}
			}
			break;
		case R.id.regist_button:
			// Sign-up runs as a chain of screens, and its final OK comes back to onActivityResult
			// under this code.
			startActivityForResult(new Intent(this,RegistActivity.class),REGISTOK);
			break;
		}
	}
	
	private void login(String username,String password){
		final Dialog dialog = initDialog(getString(R.string.logining));
		// LoginBiz is created on the first login and reused on every retry.
		if(null==loginBiz){
			loginBiz = new LoginBiz();
		}
		loginBiz.login(this, username, password, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String dataString) {
				closeDialog(dialog);
				Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
				loginOk();
			}
			
			@Override
			public void onFailure(Throwable error, String msg) {
				closeDialog(dialog);
				Toast.makeText(LoginActivity.this, R.string.login_faild, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from sign-up counts as a finished login: a toast is shown and loginOk runs,
		// with no separate login call.
		if(RESULT_OK==resultCode){
			if(requestCode==REGISTOK){
				Toast.makeText(LoginActivity.this, R.string.regist_and_login_success, Toast.LENGTH_SHORT).show();
				loginOk();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * onBackPressed is not overridden here, so this finishes the activity with the result just
	 * set.
	 */
	private void loginOk(){
		setResult(RESULT_OK);
		onBackPressed();
	}
}
