/*
 * Builds the user-centre page: avatar, nickname, counters, links to the booked, downloaded and
 * collected lists, and logout. onCreateView looks up the views, then onActivityCreated styles and
 * wires them before initData fills them from MyApplication state. Tapping the avatar opens a photo
 * picker. Its result is shown at once, uploaded through UserBiz and, on success, saved into the
 * stored user info. onActivityResult forwards successful results to the picker, and logout clears
 * the user and signals MainActivity through its static handler.
 */
package com.android.microradio.activity.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.MainActivity;
import com.android.microradio.activity.usercenter.view.SelectPhotoPopupWindow;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseFragment;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.utils.Utils;
import com.android.microradio.view.circleimage.CircularImage;
import com.android.microradio.view.shape.StatelistLinearlayout;
import com.android.microradio.view.shape.StatelistTextview;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonFragment extends BaseFragment {

	private StatelistLinearlayout booklist, downlist, collectlist;
	private CircularImage userava_imageview;
	private TextView username_textview, booknum, downnum, collectnum;
	private StatelistTextview logout_button;
	private PullToRefreshScrollView scrollview;
	private UserBiz userBiz;
	private SelectPhotoPopupWindow popupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so no layout params from the container are applied to the
		// root view.
		View view = inflater.inflate(R.layout.person_main_fragment_layout, null);
		scrollview = (PullToRefreshScrollView) getView(view, R.id.scrollview);
		userava_imageview = (CircularImage) getView(view, R.id.userava_imageview);
		username_textview = (TextView) getView(view, R.id.username_textview);
		booklist = (StatelistLinearlayout) getView(view, R.id.booklist);
		downlist = (StatelistLinearlayout) getView(view, R.id.downlist);
		collectlist = (StatelistLinearlayout) getView(view, R.id.collectlist);
		booknum = (TextView) getView(view, R.id.booknum);
		downnum = (TextView) getView(view, R.id.downnum);
		collectnum = (TextView) getView(view, R.id.collectnum);
		logout_button = (StatelistTextview) getView(view, R.id.logout_button);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Listeners and data are set up here, after onCreateView has assigned every view field,
		// because both steps use those fields.
		initListener();
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	protected void initListener() {
		logout_button.setDefaultBgStype(Color.WHITE, 0, 1, getResources().getColor(R.color.gray_3)).setPressedBgStype(getResources().getColor(R.color.pressed_gray), 0, 1, getResources().getColor(R.color.gray_3)).setStateDrawable();
		setStyle(booklist);
		setStyle(downlist);
		setStyle(collectlist);
		userava_imageview.setOnClickListener(this);
		booklist.setOnClickListener(this);
		downlist.setOnClickListener(this);
		collectlist.setOnClickListener(this);
		logout_button.setOnClickListener(this);
		// Pulling is disabled, so the refresh listener below fires only if the mode is switched on
		// later.
		scrollview.setMode(PullToRefreshBase.Mode.DISABLED);
		scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// initData reads the database synchronously, so the indicator is completed right
				// after it returns.
				initData();
				scrollview.onRefreshComplete();
			}
		});
	}

	/**
	 * Gives the row a white default background and a pressed_gray pressed background, each
	 * bordered in gray_3. The logout button uses the same builder chain.
	 */
	public void setStyle(StatelistLinearlayout linearlayout) {
		linearlayout.setDefaultBgStype(Color.WHITE, 0, 1, getResources().getColor(R.color.gray_3)).setPressedBgStype(getResources().getColor(R.color.pressed_gray), 0, 1, getResources().getColor(R.color.gray_3)).setStateDrawable();
	}

	protected void initData() {
		// The book and collect counters are cleared, not filled; only the download counter takes a
		// value, from the database count.
		booknum.setText(null);
		int count = MyApplication.dbHelper.queryDownloadComplateCount();
		downnum.setText(count + "");
		collectnum.setText(null);
		// With no logged-in user, the avatar and the name keep whatever they last showed.
		if (MyApplication.userBean != null) {
			String photo = MyApplication.userBean.portraiturl;
			// The avatar is loaded only when the stored portrait URL passes checkStringIsNull.
			if (JsonUtils.checkStringIsNull(photo)) {
				ImageLoader.getInstance().displayImage(photo, userava_imageview);
			}
			username_textview.setText(MyApplication.userBean.nickname);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userava_imageview:
			popupWindow = new SelectPhotoPopupWindow(getActivity(), new SelectPhotoPopupWindow.OnPhotoCallBackListener() {

				@Override
				public void onPhotoCallBack(int photoSource, Bitmap bitmap, String imagePath) {
					// The picked bitmap is displayed before uploading. A failed upload only shows
					// a toast and leaves that bitmap in place.
					popupWindow.dismiss();
					userava_imageview.setImageBitmap(bitmap);
					if (userBiz == null) {
						userBiz = new UserBiz();
					}
					userBiz.uploadPic(getActivity(), imagePath, new AsyncHttpClientUtil.OnAsyncHttpResponse() {

						@Override
						public void onSuccess(String response) {
							Toast.makeText(getActivity(), R.string.upload_success, Toast.LENGTH_SHORT).show();
							// The reply body is taken as the new portrait URL, and the whole user
							// bean is rewritten to the userinfo file so the stored copy matches
							// memory.
							MyApplication.userBean.portraiturl = response;
							Utils.writeObjectToFile(getActivity(), "userinfo", MyApplication.userBean);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							Toast.makeText(getActivity(), R.string.upload_faild, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			popupWindow.showWindow(userava_imageview);
			break;
		case R.id.booklist:
			startActivity(new Intent(getActivity(), MyBooksActivity.class));
			break;
		case R.id.downlist:
			startActivity(new Intent(getActivity(), DownloadListActivity.class));
			break;
		case R.id.collectlist:
			startActivity(new Intent(getActivity(), CollectListActivity.class));
			break;
		case R.id.logout_button:
			logoutConfirm();
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results reach the picker, which completes the photo selection from them.
		// Other result codes skip both the picker and the superclass handler.
		if (resultCode == Activity.RESULT_OK) {
			if (popupWindow != null) {
				popupWindow.onActivityResult(requestCode, resultCode, data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void logoutConfirm() {
		AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(getActivity());
		logoutBuilder.setTitle(R.string.prompt).setMessage(R.string.logout_confirm).setIcon(android.R.drawable.ic_dialog_alert);
		logoutBuilder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the in-memory user and its cached userinfo file, then sends message 0 to
				// MainActivity's static handler when it exists.
				MyApplication.userBean = null;
				Utils.deleteCache(getActivity(), "userinfo");
				if (MainActivity.handler != null) {
					MainActivity.handler.sendEmptyMessage(0);
				}
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

}
