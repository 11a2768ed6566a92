/*
 * Adds an onActivityResult hook for the hosting screen to forward results to; here it is empty, so
 * the results are dropped unless a subclass overrides it.
 */
package com.android.microradio.view;

import android.content.Context;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;

/**
 * X5内核的WebView
 */
public class MyX5WebView extends WebView {

	public MyX5WebView(Context context) {
		super(context);
	}

	/**
	 * 页面里选图、拍照的结果,由所在界面转交,子类处理
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
