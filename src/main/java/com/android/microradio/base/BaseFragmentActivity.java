/*
 * Gives subclass screens three empty setup hooks run after the platform's onCreate, a view lookup
 * cast to the caller's type, and a fade-in and slide-out-right animation on Back.
 */
package com.android.microradio.base;

import android.os.Bundle;
import android.view.View;

import com.android.microradio.R;

/**
 * FragmentActivity version of BaseActivity: onCreate calls initViews, initListener and initData
 * in that order.
 */
public class BaseFragmentActivity extends BaseWakelockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListener();
		initData();
	}

	protected void initViews() {
		
	}
	
	protected void initListener() {
		
	}
	
	protected void initData() {
		
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id) {
		// The cast is unchecked, so a wrong T fails with ClassCastException where the caller
		// assigns the result, not here.
		return (T) findViewById(id);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Placed after super.onBackPressed(), which finishes the activity, so the animation
		// applies to that exit.
		overridePendingTransition(R.anim.fadein_2, R.anim.right_slide_out_2);
	}
}
