/*
 * Shows the user's center page: a top bar, two round images, and three rows for subscriptions,
 * downloads and favorites, each with a count. initViews finds the views, initListener styles the
 * three rows and routes their clicks to onClick, and initData fills in the images and counts; all
 * three override BaseActivity hooks. Clicking a row starts the matching list activity. Logging out
 * clears the shared login state in MyApplication and the cached user info, then leaves the page.
 */
package com.android.microradio.activity.usercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.utils.Utils;
import com.android.microradio.view.TopBar;
import com.android.microradio.view.circleimage.CircularImage;
import com.android.microradio.view.shape.StatelistLinearlayout;

/**
 * 个人中心主页面
 */
public class PersonMainActivity extends BaseActivity implements TopBar.OnTypeChangeListener {
	private TopBar topbar;
	private StatelistLinearlayout booklist, downlist, collectlist;
	private TextView booknum, downnum, collectnum;
	private CircularImage avabg_imageview;
	private CircularImage userava_imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made during that call find
		// views in this layout.
		setContentView(R.layout.person_main_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		topbar = (TopBar) getView(R.id.topbar);
		avabg_imageview = (CircularImage) getView(R.id.avabg_imageview);
		userava_imageview = (CircularImage) getView(R.id.userava_imageview);
		booklist = (StatelistLinearlayout) getView(R.id.booklist);
		downlist = (StatelistLinearlayout) getView(R.id.downlist);
		collectlist = (StatelistLinearlayout) getView(R.id.collectlist);
		booknum = (TextView) getView(R.id.booknum);
		downnum = (TextView) getView(R.id.downnum);
		collectnum = (TextView) getView(R.id.collectnum);

	}

	@Override
	protected void initListener() {
		// Top bar changes are sent to onTopChange, which ignores them.
		topbar.changeListener = this;
		setStyle(booklist);
		setStyle(downlist);
		setStyle(collectlist);
		// All three rows use this activity as their click listener, so one switch keyed on view id
		// handles them.
		booklist.setOnClickListener(this);
		downlist.setOnClickListener(this);
		collectlist.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		avabg_imageview.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.bsbj));
		userava_imageview.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.wb_app_logo));
		// The counts are fixed text here and are not read from any list or server.
		booknum.setText("9");
		downnum.setText("19");
		collectnum.setText("29");
	}

	/**
	 * Dispatch is by view id. logout_button asks for confirmation first, booklist, downlist and
	 * collectlist open their lists, and any other id falls to default and does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_button:
			logoutConfirm();
			break;
		case R.id.booklist:
			startActivity(new Intent(this, MyBooksActivity.class));
			break;
		case R.id.downlist:
			startActivity(new Intent(this, DownloadListActivity.class));
			break;
		case R.id.collectlist:
			startActivity(new Intent(this, CollectListActivity.class));
			break;
		default:
			break;
		}
	}

	private void logoutConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt).setMessage(R.string.logout_confirm)
				.setIcon(android.R.drawable.ic_dialog_alert);
		// Confirming clears the global user, deletes the cached userinfo entry and then leaves the
		// page through onBackPressed. Cancel only closes the dialog.
		builder.setPositiveButton(R.string.logout,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MyApplication.userBean = null;
						Utils.deleteCache(PersonMainActivity.this, "userinfo");
						onBackPressed();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onTopChange(int tag) {
	}
}
