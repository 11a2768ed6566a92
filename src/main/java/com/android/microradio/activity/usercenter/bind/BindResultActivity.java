/*
 * Final screen of phone binding. It sets its button to half the screen width. After 5000 ms, or
 * when the button or back image is tapped, onBackPressed ends it with RESULT_OK and isClose set to
 * true, so the screens under it close as well.
 */
package com.android.microradio.activity.usercenter.bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.android.microradio.R;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseActivity;

/**
 * 绑定手机结果页面
 * @ClassName: BindResultActivity 
 *
 */
public class BindResultActivity extends BaseActivity{

	
	/**
	 * Runs the delayed auto-return runnable on the main thread.
	 */
	private Handler handler=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bind_result_layout);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		View sendcode_button = getView(R.id.sendcode_button);;
		ViewGroup.LayoutParams lp=sendcode_button.getLayoutParams();
		lp.width=MyApplication.phonewidth/2;
		sendcode_button.setLayoutParams(lp);	
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		handler.postDelayed(runnable, 5000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendcode_button:
		case R.id.back_imagebutton:
			onBackPressed();
			break;
		}
	}
		

	//倒计时结束后自动返回
	Runnable runnable= new Runnable() {
        @Override
        public void run() {
        	onBackPressed();
        }
    };
	
	
    public void onBackPressed() {
    	if(handler!=null){
    		// The pending runnable is cancelled here so it can't call onBackPressed a second time
    		// after the user has already left.
    		handler.removeCallbacks(runnable);	
    	}
    	setResult(RESULT_OK,new Intent().putExtra("isClose", true));
		super.onBackPressed();
	}



	
}
