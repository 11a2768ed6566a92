/*
 * Base activity that runs a fixed start-up sequence in onCreate: it caches Resources, then calls
 * the initViews, initListener and initData hooks in that order for subclasses to override. It also
 * provides typed view lookup, a progress-dialog open/close pair and a custom back animation.
 * Wake-lock handling and registration in the activity list come from BaseWakelockActivity.
 */
package com.android.microradio.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.android.microradio.R;
import com.android.microradio.view.shape.StatelistLinearlayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class BaseActivity extends BaseWakelockActivity implements View.OnClickListener{

	/**
	 * The names of the pull-to-refresh library's Mode values, taken through toString for use as
	 * string tags.
	 */
	public static final String PULL_TO_REFRESH = PullToRefreshBase.Mode.PULL_FROM_START.toString();
	public static final String PULL_TO_MORE = PullToRefreshBase.Mode.PULL_FROM_END.toString();
	
	
	protected Resources resources;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the hooks run, which may read it.
		resources = getResources();
		// The hooks run inside super.onCreate, before any code a subclass places after its super
		// call. setContentView therefore has to happen in initViews, or lookups there return null.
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
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * The cast is unchecked: if the wrong T is used, ClassCastException is thrown where the caller
	 * assigns the result.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id) {
		return (T) findViewById(id);
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(View view, int id) {
		return (T) view.findViewById(id);
	}
	
	/**
	 * The dialog is shown at once; Back cancels it but a touch outside it does not. The caller
	 * keeps the returned dialog and passes it to closeDialog.
	 */
	protected Dialog initDialog(String msg) {
		Dialog mDialog = ProgressDialog.show(this, null, msg);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(true);
		return mDialog;
	}
	
	/**
	 * Null is accepted, so the dialog can be closed even when it was never opened.
	 */
	protected void closeDialog(Dialog mDialog) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	public void onBack(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This is called after super.onBackPressed so that the closing transition uses these
		// animations.
		overridePendingTransition(R.anim.fadein_2, R.anim.right_slide_out_2);
	}
	
	
	/**
	 * Sets a white default background and a green_1 pressed background, both with the gray_3
	 * colour, on the same layout, then calls setStateDrawable last.
	 */
	public void setStyle(StatelistLinearlayout layout) {
		layout.setDefaultBgStype(Color.WHITE, 0, 1,
				getColor(R.color.gray_3))
				.setPressedBgStype(getColor(R.color.green_1), 0, 1,getColor(R.color.gray_3))
				.setStateDrawable();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
