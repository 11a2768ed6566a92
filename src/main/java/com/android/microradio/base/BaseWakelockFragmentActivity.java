/*
 * Same as BaseWakelockActivity, but for fragment-hosting activities. It keeps the screen on with a
 * screen-bright wake lock from onResume until onPause or onDestroy. It also registers the activity
 * in MyApplication.activityList from onCreate until onDestroy, so the exit helpers can finish it.
 */
package com.android.microradio.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;

import com.android.microradio.application.MyApplication;

public class BaseWakelockFragmentActivity extends FragmentActivity {

	/**
	 * 常亮设置
	 */
	public PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication.activityList.add(this);
	}
	
	@Override
	protected void onResume() {
		initWakeLock();
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		releaseWakeLock();
		MyApplication.activityList.remove(this);
		
		super.onDestroy();
	}
	 
	 @Override
	protected void onPause() {
		releaseWakeLock();
		super.onPause();
	}
	 
	 

	/**
	 * 唤醒屏幕
	 */
	@SuppressLint("Wakelock")
	private void initWakeLock() {
		// Only one lock is held at a time; onPause clears the field, so the next onResume acquires
		// the lock again.
		if (mWakeLock == null) {
			PowerManager manager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
			mWakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
			mWakeLock.acquire();
		}
	}
	/**
	 * 释放灯光控制
	 */
	private void releaseWakeLock() {
		// After release the field is set to null, which makes the second release, in onDestroy
		// after onPause, do nothing.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
}
