/*
 * First step of sign-up: takes a phone number, asks LoginBiz to send a code to it, and on success
 * opens CheckCodeActivity for a result. Sending disables the button and starts a 30-second
 * countdown on a handler; when the countdown ends the button is enabled again, whether or not the
 * request worked. An OK result from the chain without a cancel flag passes RESULT_OK back and
 * closes this screen.
 */
package com.android.microradio.activity.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.login.biz.LoginBiz;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.utils.AsyncHttpClientUtil;

public class RegistActivity extends BaseActivity {
	private EditText phone_textview;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Seconds left before the send button is enabled again; reset to 30 on each send.
	 */
	int time = 30;
	
	// Counts down the resend delay once per second, then re-enables the button
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Example: after a send, the first run shows 29 and each run after it shows one less,
			// once a second. The run after the one that shows 0 restores the plain label and
			// enables the button, about 30 seconds after the send.
			if(time>0){
				time--;
				// runnable is a field, so the inner class looks it up when it runs and posts
				// itself again 1000 ms later.
				handler.postDelayed(runnable, 1000);
				sendcode_button.setText(getString(R.string.sendcode)+"("+time+")");
			}else{
				sendcode_button.setText(R.string.sendcode);
				sendcode_button.setEnabled(true);
			}
		}
	};
	

	private Button sendcode_button;
	private Button back_button;
	private LoginBiz loginBiz;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.regist_inputphone_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		phone_textview = getView(R.id.phone_textview);
		sendcode_button = getView(R.id.sendcode_button);
		back_button = getView(R.id.back_button);
	}

	@Override
	protected void initListener() {
		sendcode_button.setOnClickListener(this);
		back_button.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sendcode_button:
			String phone = phone_textview.getText().toString();
			// A number of whitespace only is rejected, but a valid number is sent untrimmed.
			if("".equals(phone.trim())){
				Toast.makeText(this, R.string.empty_phone, Toast.LENGTH_SHORT).show();
			}else{
				sendCode(phone);
			}
			break;
		case R.id.back_imagebutton:
		case R.id.back_button:
			onBackPressed();
			break;
		}
	}
	
	private void sendCode(final String phoneNum){
		if(null==loginBiz){
			loginBiz = new LoginBiz();
		}
		final Dialog dialog = initDialog(getString(R.string.sendcode_ing));
		sendcode_button.setEnabled(false);
		time = 30;
		// The countdown starts before the request, so the button stays disabled while the request
		// is pending.
		handler.post(runnable);
		loginBiz.sendCode(this, phoneNum, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String dataString) {
				closeDialog(dialog);
				Toast.makeText(RegistActivity.this, R.string.sendcode_ok, Toast.LENGTH_SHORT).show();
				startActivityForResult(new Intent(RegistActivity.this,CheckCodeActivity.class).putExtra("phone", phoneNum),LoginActivity.REGISTOK);
			}
			
			@Override
			public void onFailure(Throwable error, String msg) {
				closeDialog(dialog);
				// The server's message is shown when one is given, otherwise the default failure
				// text.
				Toast.makeText(RegistActivity.this, msg==null?getString(R.string.sendcode_faild):msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(RESULT_OK==resultCode){
			// A cancel flag in the result makes this screen stay open; otherwise OK is passed up
			// to LoginActivity and this screen closes.
			if(LoginActivity.REGISTOK==requestCode){
				if(null!=data){
					String flag = data.getStringExtra("flag");
					if("cancel".equals(flag)){
						return;
					}
				}
				setResult(RESULT_OK);
				onBackPressed();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Removing the pending tick on leave stops the countdown from touching this screen's
		// button after it has closed.
		if(null!=handler)
			handler.removeCallbacks(runnable);
		super.onBackPressed();
	}
}
