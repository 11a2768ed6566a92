/*
 * First step of phone binding: it takes a phone number and asks LoginBiz to send a code to it.
 * Only after the server accepts does it open InputCheckCodeActivity with that number. A close
 * request coming back from that screen, or a tap on its own back image, ends this screen with
 * isClose set to true.
 */
package com.android.microradio.activity.usercenter.bind;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.login.biz.LoginBiz;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.utils.AsyncHttpClientUtil;

/** 
 * @ClassName: InputPhoneActivity 
 * @Description: 绑定手机
 *
 */
public class InputPhoneActivity extends BaseActivity {

	private EditText phone_textview;
	private View sendcode_button;
	private LoginBiz loginBiz;
	/**
	 * Request code for InputCheckCodeActivity; an isClose result under this code closes this
	 * screen too.
	 */
	public final static int BIND_CLOSE=10100;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bind_inputphone_layout);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		sendcode_button = getView(R.id.sendcode_button);
		phone_textview = (EditText)getView(R.id.phone_textview);
		ViewGroup.LayoutParams lp=sendcode_button.getLayoutParams();
		lp.width=MyApplication.phonewidth/2;
		sendcode_button.setLayoutParams(lp);
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendcode_button:
			String phone=phone_textview.getText().toString();
			// Only an exactly empty string is refused; no format check is done here.
			if("".equals(phone)){
				Toast.makeText(this, R.string.empty_phone, Toast.LENGTH_SHORT).show();
				return;
			}
			sendCode(phone);
			break;
		case R.id.back_imagebutton:
			// Returns isClose to whatever started this screen, the same flag the later screens use
			// to close the whole chain.
			setResult(RESULT_OK,new Intent().putExtra("isClose", true));
			onBackPressed();
			break;
		}
	}
	
	
	
	
	/**
	 * 发送验证码
	 * @param phone 
	 * @Title: sendCode 
	 * @return void
	 */
	private void sendCode(final String phone) {
		// LoginBiz is created on the first send and reused for later attempts.
		if(loginBiz==null){
			loginBiz=new LoginBiz();
		}
		final Dialog dialog=initDialog(getString(R.string.sendcode_ing));
		loginBiz.sendCode(this, phone,new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			@Override
			public void onSuccess(String data) {
				closeDialog(dialog);
				Toast.makeText(InputPhoneActivity.this, R.string.sendcode_ok, Toast.LENGTH_SHORT).show();
				// The next screen opens only after the server accepts the send, and it receives
				// the number as the phone extra.
				startActivityForResult(new Intent(InputPhoneActivity.this,InputCheckCodeActivity.class).putExtra("phone", phone),BIND_CLOSE);
			}
			
			@Override
			public void onFailure(Throwable error, String msg) {
				closeDialog(dialog);
				Toast.makeText(InputPhoneActivity.this, msg==null?getString(R.string.sendcode_faild):msg, Toast.LENGTH_SHORT).show();
			}
		});
	}



	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(resultCode==RESULT_OK){
    		if(requestCode==BIND_CLOSE){
    			// Only an isClose of true coming back under BIND_CLOSE closes this screen and
    			// passes the flag further up.
    			if(data!=null&&data.getBooleanExtra("isClose", false)){
    				setResult(RESULT_OK,new Intent().putExtra("isClose", true));
    				onBackPressed();
    			}
    		}
    	super.onActivityResult(requestCode, resultCode, data);
	}
}


}
