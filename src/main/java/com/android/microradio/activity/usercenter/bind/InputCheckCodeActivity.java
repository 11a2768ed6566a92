/*
 * Lets the user enter the verification code sent to the phone number passed in as the phone extra.
 * A 60-second countdown keeps the resend label disabled, and the label can restart that countdown.
 * Tapping the send button runs two server calls in turn: checkCode, then bindPhone. A successful
 * bind opens BindResultActivity with request code 1000. When that page returns isClose, this
 * screen passes the flag upward and finishes.
 */
package com.android.microradio.activity.usercenter.bind;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.login.biz.LoginBiz;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.utils.AsyncHttpClientUtil;

/** 
 * @ClassName: InputCheckCodeActivity 
 * @Description: 绑定手机
 *
 */
public class InputCheckCodeActivity extends BaseActivity {

	private EditText checkcode_textview;
	private TextView  resend_tv;
	private View sendcode_button;
	private String phone;
	private LoginBiz loginBiz;
	
	 /**
	  * Message 0 ends the countdown: it makes the resend label clickable again, shows the resend
	  * text and paints the label green3. It is sent both when the countdown runs out and when a
	  * send fails.
	  */
	 private Handler handler = new Handler() {
	    	public void handleMessage(Message msg) {
	  	      	switch (msg.what) {
	  	        case 0:
	  	            resend_tv.setEnabled(true);
	  	            resend_tv.setText(R.string.resend);
	  	            resend_tv.setBackgroundColor(getResources().getColor(R.color.green3));
	  	        }
			super.handleMessage(msg);
	  		}
	  	};
	
	
	/**
	 * Seconds left before resending is allowed. The runnable counts it down and sendCode resets it
	 * to 60.
	 */
	int time = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bind_inputcode_layout);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {		
		checkcode_textview = (EditText)getView(R.id.checkcode_textview);
		resend_tv = (TextView) getView(R.id.resend_tv);
		sendcode_button = getView(R.id.sendcode_button);
		ViewGroup.LayoutParams lp=sendcode_button.getLayoutParams();
		lp.width=MyApplication.phonewidth/2;
		sendcode_button.setLayoutParams(lp);
	}

	@Override
	protected void initListener() {
		loginBiz=new LoginBiz();
		resend_tv.setOnClickListener(this);
		// Resend starts disabled because initData starts the 60-second countdown straight away.
		resend_tv.setEnabled(false);
	}

	@Override
	protected void initData() {
		phone = getIntent().getStringExtra("phone");
		handler.post(runnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resend_tv:
			sendCode(phone);
			break;
		case R.id.sendcode_button:
			String checkcode=checkcode_textview.getText().toString();
			// Only an exactly empty string is rejected; whitespace is sent to the server as it is.
			if("".equals(checkcode)){
				Toast.makeText(this, R.string.empty_checkcode, Toast.LENGTH_SHORT).show();
				return;
			}
			validCheckCode(checkcode);
			break;
		case R.id.back_imagebutton:
			// Setting isClose before leaving makes InputPhoneActivity close as well, through its
			// onActivityResult.
			setResult(RESULT_OK,new Intent().putExtra("isClose", true));
			onBackPressed();
			break;
		}
	}
	
	
	/**
	 * 验证验证码
	 * @Title: validCheckCode 
	 * @return void
	 * @param checkcode
	 */
	private void validCheckCode(final String checkcode){
		// The code is checked first, and bindPhone runs only from the success callback, so binding
		// never happens with a code the server rejected.
		final Dialog dialog=initDialog(getString(R.string.checkcode_ing));
		loginBiz.checkCode(this, phone, checkcode,new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			@Override
			public void onSuccess(String data) {
				closeDialog(dialog);
				bindPhone();//绑定
				
			}
			
			@Override
			public void onFailure(Throwable error, String msg) {
				closeDialog(dialog);
				Toast.makeText(InputCheckCodeActivity.this, R.string.checkcode_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 设置验证按钮在一分钟后才能点击
	 */
	Runnable runnable= new Runnable() {
        @Override
        public void run() {
            // Starting from 60, the first run shows 59 at once and each later run comes 1000 ms
            // after the one before. The 60th run shows 0, and the 61st, about 60 s in, sends
            // message 0 instead of reposting, which ends the chain.
            if (time > 0) {
            	time--;
            	resend_tv.setText(time+getString(R.string.resend_suffix));
                handler.postDelayed(this, 1000);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    };
	
	
	/**
	 * 发送验证码
	 * @param phone 
	 * @Title: sendCode 
	 * @return void
	 */
	private void sendCode(final String phone) {
		resend_tv.setEnabled(false);
        resend_tv.setBackgroundColor(Color.TRANSPARENT);
        time=60;
        // Removing any pending run first keeps a single chain alive; with two chains, each would
        // decrement time and the label would count down twice per second.
        handler.removeCallbacks(runnable);
        handler.post(runnable);

		final Dialog dialog=initDialog(getString(R.string.sendcode_ing));
		loginBiz.sendCode(this, phone,new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			@Override
			public void onSuccess(String data) {
				closeDialog(dialog);
				Toast.makeText(InputCheckCodeActivity.this, R.string.sendcode_ok, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(Throwable error, String msg) {				
				// On a failed send the countdown is cut short and resend is enabled again at once,
				// so the user can retry.
				handler.removeCallbacks(runnable);
	            handler.sendEmptyMessage(0);
				closeDialog(dialog);
				// A null server message falls back to the generic send-failure text.
				Toast.makeText(InputCheckCodeActivity.this, msg==null?getString(R.string.sendcode_faild):msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	
	/**
	 * 绑定手机号
	 * @Title: bindPhone 
	 * @return void
	 */
	private void bindPhone(){
		final Dialog dialog=initDialog(getString(R.string.commit_ing));
		loginBiz.bindPhone(this,phone, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			@Override
			public void onSuccess(String data) {
				closeDialog(dialog);
				// Request code 1000 is matched in onActivityResult to close this screen when the
				// result page returns isClose.
				startActivityForResult(new Intent(InputCheckCodeActivity.this,BindResultActivity.class).putExtra("phone", phone),1000);
			}
			
			@Override
			public void onFailure(Throwable error, String msg) {
				closeDialog(dialog);
				Toast.makeText(InputCheckCodeActivity.this, msg==null?getString(R.string.bind_no):msg, Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only RESULT_OK with code 1000 and isClose true passes the close upward; any other result
    	// leaves this screen open.
    	if(resultCode==RESULT_OK){
    		if(requestCode==1000){
    			if(data!=null&&data.getBooleanExtra("isClose", false)){
    				setResult(RESULT_OK,new Intent().putExtra("isClose", true));
    				onBackPressed();
    			}
    		}
    	super.onActivityResult(requestCode, resultCode, data);
	}
}


}
