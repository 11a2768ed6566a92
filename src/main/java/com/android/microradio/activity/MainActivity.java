/*
 * Hosts the main screen: a top bar whose tabs switch between the home and search fragments in one
 * container or open the user menu, and a bottom play bar. On creation it starts LoginService and
 * shows HomeFragment. If the "path" extra passes JsonUtils.checkStringIsNull, it hands that file
 * to MyApplication.redirectPlayer as a one-item list and opens PlayActivity. A static Handler
 * takes message 0 to return to the home tab and -1 to ask for logout confirmation; confirming the
 * logout sends 0 back through the same handler. onActivityResult routes photo, web page and login
 * results to their handlers.
 */
package com.android.microradio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.microradio.R;
import com.android.microradio.activity.search.SearchFragment;
import com.android.microradio.activity.usercenter.PersonFragment;
import com.android.microradio.activity.usercenter.view.SelectPhotoPopupWindow;
import com.android.microradio.activity.view.UserInfoMenu;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseFragmentActivity;
import com.android.microradio.model.BaseBean;
import com.android.microradio.service.LoginService;
import com.android.microradio.service.PlayService;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.utils.Utils;
import com.android.microradio.view.BaseWebview;
import com.android.microradio.view.PlayView;
import com.android.microradio.view.TopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity implements TopBar.OnTypeChangeListener {
	private TopBar topbar;
	private LinearLayout maincontent;
	private PersonFragment personFragment;
	private HomeFragment homeFragment;
	private SearchFragment searchFragment;
	private Fragment fragment;
	private PlayView playview;
	String path;
	public static boolean isLauncher;
	/**
	 * Static so other components can post message 0 or -1 to this screen; onDestroy sets it to
	 * null.
	 */
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist by the time initViews looks
		// them up.
		setContentView(R.layout.main_layout);
		MyApplication.getScreenSize(this);
		super.onCreate(savedInstanceState);
		isLauncher = true;
	}

	@Override
	protected void initViews() {
		topbar = (TopBar) getView(R.id.topbar);
		topbar.changeTabBg(TopBar.TAB_HOME);
		maincontent = (LinearLayout) getView(R.id.maincontent);
		playview = (PlayView) getView(R.id.playview);
	}

	@Override
	protected void onResume() {
		// Set on every resume, so the application-wide play view refers to this screen's play bar.
		MyApplication.playview = playview;
		// While playback is not stopped, the play bar is shown and the content is lifted 70dp so
		// the bar does not cover it.
		if (PlayService.playStatus != PlayService.PLAYSTATUS_STOP) { // 显示底部播放条
			playview.showPlayView();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) maincontent.getLayoutParams();
			lp.bottomMargin = Utils.dip2px(this, 70);
			maincontent.setLayoutParams(lp);
		}
		super.onResume();
		
		/**
		 * 友盟 统计
		 */
		MobclickAgent.onPageStart ( "app start");
		MobclickAgent.onResume(this);
	}
	
	  @Override
	  public void onPause() {
	    super.onPause();
	    /**
	     * 友盟 统计
	     */
	    MobclickAgent.onPageEnd("app start");
	    MobclickAgent.onPause(this);
	  }


	@Override
	protected void initListener() {
		topbar.changeListener = this;
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					topbar.changeTabBg(TopBar.TAB_HOME);
					onTopChange(0);
					break;
				case -1:
					logoutConfirm();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void initData() {
		// 启动service
		startService(new Intent(this, LoginService.class));
		// The first fragment is placed with replace, and later tab changes use hide and show
		// through switchContent. The field fragment always tracks which fragment is currently
		// visible.
		homeFragment = new HomeFragment();
		fragment = homeFragment;
		changeContent(fragment);
		
		//播放本地文件
		playLocalFile();
	}

	/**
	 * 播放本地文件
	 */
	private void playLocalFile() {
		path = getIntent().getStringExtra("path");
		if (JsonUtils.checkStringIsNull(path)) {
			BaseBean localBean = new BaseBean();
			localBean.url = path;
			localBean.isLocalFile = true;
			localBean.localPath = path;
			// Name is the text between the last '/' and the last '.', e.g. "/sdcard/a/song.mp3"
			// gives "song"; a file name with no '.' is taken whole.
			int start = path.lastIndexOf("/") + 1, end = path.lastIndexOf(".");
			String name = path.substring(start, end < start ? path.length() : end);
			localBean.name = name;
			ArrayList<BaseBean> list = new ArrayList<BaseBean>();
			list.add(localBean);
			// Starts playback of the single item at index 0 with the tag "localfile", then opens
			// the player screen with the same tag.
			MyApplication.redirectPlayer(this, list, PlayService.START_PLAY, 0, "localfile");
			startActivity(new Intent(this, PlayActivity.class).putExtra("tag","localfile"));	
		}
	}

	private void changeContent(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.maincontent, fragment).commit();
	}

	@Override
	public void onBackPressed() {
		// Back asks MyApplication to confirm the exit instead of finishing this activity directly.
		MyApplication.exitConfirm(this);
	}

	@Override
	public void onTopChange(int type) {
		switch (type) {
		case 0: // 发现
			// Each fragment is created once and then reused. switchContent hides the previous
			// fragment rather than removing it, so its state survives tab switches.
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			switchContent(fragment, homeFragment);
			break;
		case 1: // 搜索
			if (searchFragment == null) {
				searchFragment = new SearchFragment();
			}
			switchContent(fragment, searchFragment);
			break;
		case 2: // 个人信息
			// Tab 2 never changes the fragment: it starts login when no user is stored, and opens
			// the user menu otherwise.
			if (MyApplication.userBean == null) {
				MyApplication.login(this);
			} else {
				new UserInfoMenu(this, topbar);
			}
			break;
		}
	}

	public void switchContent(Fragment from, Fragment to) {
		// Selecting the tab that is already shown does nothing. The check uses the field fragment
		// rather than "from". For example, going from home to search the first time hides home and
		// adds search; going back to home then hides search and shows home, because home is
		// already added.
		if (fragment != to) {
			fragment = to;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.maincontent, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, and super.onActivityResult is called only for those
		// as well.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case SelectPhotoPopupWindow.TAKE_BIG_PICTURE: // 照相
			case SelectPhotoPopupWindow.CROP_BIG_PICTURE: // 相册
			case SelectPhotoPopupWindow.CROP_BIG_PICTURE_OSVERSION_19: // 相册(android4.4以上)
				// Photo results are forwarded only when personFragment is set.
				if (personFragment != null) {
					personFragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			// Web page photo results go to the first child of the webViewcontent container, which
			// is cast to BaseWebview.
			case BaseWebview.TAKEPIC_FROM_CAMERA: // 打卡页里拍照、选图
			case BaseWebview.TAKEPIC_FROM_GRALLY:
			case 4:
				((BaseWebview) ((ViewGroup) findViewById(R.id.webViewcontent)).getChildAt(0)).onActivityResult(requestCode, resultCode, data);
				break;
			case MyApplication.LOGIN_RESULT: //登录
				// After a successful login, the user menu opens straight away, the same as tab 2
				// does for a logged-in user.
				new UserInfoMenu(this, topbar);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void logoutConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt).setMessage(R.string.logout_confirm).setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//注销登录
				MyApplication.userBean = null;
				// Removes the cached "userinfo" after clearing the in-memory user. Message 0 then
				// returns the screen to the home tab, and the null check skips this if the
				// activity is already destroyed.
				Utils.deleteCache(MainActivity.this, "userinfo");
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void onDestroy() {
		// Clearing the static handler stops later messages from reaching this destroyed activity's
		// views.
		handler = null;
		super.onDestroy();
	}
}
