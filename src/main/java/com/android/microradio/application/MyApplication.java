/*
 * Sets up process-wide state when the app starts and offers static helpers that the activities
 * call. On start-up it opens the SQLite database through DBHelper, starts the push SDK, records
 * the app version, builds the programme-name-to-URL map from string arrays, and restores a saved
 * user from the "userinfo" file. The static fields are shared by every screen: the base activities
 * fill and drain activityList so the exit helpers can finish them all, and getScreenSize sets
 * phonewidth, which BaseFragment later reads. Playback, seeking and downloads are not done here;
 * they are packed into Intents and handed to PlayService or DownloadService through startService.
 */
package com.android.microradio.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.microradio.R;
import com.android.microradio.activity.MainActivity;
import com.android.microradio.activity.login.LoginSelectActivity;
import com.android.microradio.db.DBHelper;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.UserBean;
import com.android.microradio.service.DownloadService;
import com.android.microradio.service.PlayService;
import com.android.microradio.utils.Const;
import com.android.microradio.utils.Utils;
import com.android.microradio.view.PlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

	/**
	 * Set by BasePlayActivity.onResume to the play view of the screen resumed most recently; may
	 * be null.
	 */
	public static PlayView playview;
	/**
	 * Holds every activity that is alive: BaseWakelock*.onCreate adds it and onDestroy removes it,
	 * and the exit helpers walk the list to finish every screen still open.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	// 登录页面的请求码
	public static final int LOGIN_RESULT = 12345;
	/**
	 * Assigned once in onCreate and shared by the whole process.
	 */
	public static DBHelper dbHelper;
	
	/**
	 * Null until onCreate restores it from "userinfo", or until other code sets it.
	 */
	public static UserBean userBean;
	
	/**
	 * Screen size in pixels, which stays 0 until getScreenSize runs; BaseFragment uses phonewidth
	 * as both the width and height limit of its image memory cache.
	 */
	public static int phonewidth;
	public static int phoneheight;
	public static int sdkVersion ;
	public static String version;
	
	public static List<String> downloadUrls = new ArrayList<String>();
	public static List<String> downloadNames = new ArrayList<String>();
	public static Map<String, View> downloadViewMap = new HashMap<String, View>();
	// 节目单名称 -> 地址
	public static Map<String, String> epgMap = new HashMap<String, String>();
	
	@Override
	public void onCreate() {
		super.onCreate();

		sdkVersion = Build.VERSION.SDK_INT;
		
		dbHelper = new DBHelper(getApplicationContext());
		// The database is opened directly and stored on the helper, then getWritableDatabase is
		// called at start-up, so the cost of opening and any failure happen here rather than at
		// the first query.
		dbHelper.db = openOrCreateDatabase("microradio.db",
				Context.MODE_PRIVATE, null);
		dbHelper.getWritableDatabase();
		
		JPushInterface.init(getApplicationContext());

		// This may be null when the package lookup fails.
		version = obtainCurrentVersion(getApplicationContext());
		
		initEPGMenu();

		// A null result means nothing has been saved yet; userBean then keeps its default of null
		// in a fresh process.
		Object object = Utils.readObjectFromFile(getApplicationContext(), "userinfo");
		if (object != null) {
			// 读取上次保存的用户信息
			userBean = (UserBean)object;
		}
	}


	/**
	 * Pairs the two arrays by index, so epgnames[i] maps to epgurls[i]. The loop follows the
	 * length of epgnames, so epgurls needs at least as many entries. If a name appears twice, the
	 * later URL overwrites the earlier one.
	 */
	private void initEPGMenu() {
		String[] epgnames = getResources().getStringArray(R.array.epgnames);
		String[] epgurls = getResources().getStringArray(R.array.epgurls);
		int len = epgnames.length;
		for (int i = 0; i < len; i++) {
			epgMap.put(epgnames[i], epgurls[i]);
		}
	}


	/**
	 * On NameNotFoundException the stack trace is printed and null is returned, so callers must
	 * accept a null version.
	 */
	public String obtainCurrentVersion(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		String versionName = null;
		try {
			packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// 版本名
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Stores the size of the default display in the static fields; both stay 0 until some activity
	 * calls this method.
	 */
	@SuppressWarnings("deprecation")
	public static void getScreenSize(Activity activity) {
		int screenHeight = 0;
		int screenWidth = 0;

		WindowManager manage = activity.getWindowManager();
		Display display = manage.getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		phonewidth = screenWidth;
		phoneheight = screenHeight;
	}

	/**
	 * Reads from the private preference file "data", which saveData also writes; the value
	 * argument is returned when the key is absent.
	 */
	public static String obtainData(Context context, String key, String value) {
		SharedPreferences data = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		return data.getString(key, value);
	}

	public static void saveData(Context context, String key, String value) {
		SharedPreferences data = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread before it returns.
		editor.commit();
	}

	/**
	 * Starts the login chooser with LOGIN_RESULT, so the caller's onActivityResult receives the
	 * outcome under that request code.
	 */
	public static void login(Activity activity) {
		activity.startActivityForResult(new Intent(activity,
				LoginSelectActivity.class), LOGIN_RESULT);
	}

	/**
	 * Both branches show the same prompt, and the positive button always stops playback. Only
	 * while PlayService reports playing does the negative button offer background play, which
	 * calls exit and leaves the service running; otherwise the negative button just closes the
	 * dialog.
	 */
	public static void exitConfirm(final Activity activity) {
		// 101: 正在播放
		if (PlayService.playStatus == PlayService.PLAYSTATUS_PLAY) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.prompt)
					.setMessage(R.string.exit_confirm)
					.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.exit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitAndStopPlay(activity);
						}
					}).setNegativeButton(R.string.play_background,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exit(activity);
						}
					}).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.prompt)
					.setMessage(R.string.exit_confirm)
					.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.exit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitAndStopPlay(activity);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
	}
	
	/**
	 * Sends the whole task to the background without finishing activities or stopping PlayService,
	 * so playback can continue.
	 */
	public static void exit(Activity activity){
		MainActivity.isLauncher = false;
		activity.moveTaskToBack(true);
	}

	/**
	 * The dialog callbacks pass an Activity, so Java picks this overload over the Context one. It
	 * stops PlayService and finishes only this activity.
	 */
	public static void exitAndStopPlay(final Activity activity) {
		// 停止播放服务
		activity.stopService(new Intent(activity, PlayService.class));
		
		MainActivity.isLauncher = false;
		activity.finish();
		// The process is ended here only when PlayService.handler is null; otherwise it keeps
		// running.
		if (PlayService.handler == null) {
			System.exit(0);
		}
	}
	
	/**
	 * Unlike the Activity overload, this one does not stop PlayService. It finishes every
	 * unfinished registered activity and then ends the process unconditionally; its body is the
	 * same as exitApp.
	 */
	public static void exitAndStopPlay(Context activity) {
		MainActivity.isLauncher = false;
		
		// 结束所有未关闭的界面
		if (activityList != null && !activityList.isEmpty()) {
			// finish() does not run onDestroy at once, so the list keeps its size while this loop
			// walks it by index.
			int size = activityList.size();
			for (int i = 0; i < size; i++) {
				Activity a = activityList.get(i);
				if (a != null && !a.isFinishing()) {
					a.finish();
				}
			}

		}
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Finishes every registered activity that is not already finishing, then ends the process.
	 */
	public static void exitApp(Context activity) {

		MainActivity.isLauncher = false;
		// 结束所有未关闭的界面
		if (activityList != null && !activityList.isEmpty()) {
			int size = activityList.size();
			for (int i = 0; i < size; i++) {
				Activity a = activityList.get(i);
				if (a != null && !a.isFinishing()) {
					a.finish();
				}
			}

		}
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Deletes only the direct children of the temp folder; File.delete returns false and leaves a
	 * subdirectory in place when that subdirectory is not empty.
	 */
	public static void clearTempFile() {
		File file = new File(Const.DEFAULT_TEMP_FOLDER);
		if (file.exists()) {
			File[] files = file.listFiles();
			int len = files.length;
			for (int i = 0; i < len; i++) {
				File file2 = files[i];
				file2.delete();
			}
		}
	}
	
	/**
	 * Each call becomes a new startService Intent to PlayService. The playlist and tag extras are
	 * left out entirely, rather than set to null, when those arguments are null, while action and
	 * playindex are always sent.
	 */
	public static void redirectPlayer(Context context, ArrayList<BaseBean> playList,int action, int playindex, String tag) {
		// 通过播放服务执行播放操作
		Intent intent = new Intent(context.getApplicationContext(),PlayService.class);

		if (playList != null) {
			intent.putExtra("playlist", playList);
		}
		intent.putExtra("action", action);
		intent.putExtra("playindex", playindex);
		if (tag != null) {
			intent.putExtra("tag", tag);
		}
		context.startService(intent);
	}
	
	/**
	 * Works like redirectPlayer, but carries seekProgress instead of a playlist and index.
	 */
	public static void redirectBySeekChanged(Context context, int action, int seekProgress, String tag) {
		// 通过播放服务调整播放进度
		Intent intent = new Intent(context.getApplicationContext(),PlayService.class);
		intent.putExtra("action", action);
		intent.putExtra("seekProgress", seekProgress);
		if (tag != null) {
			intent.putExtra("tag", tag);
		}
		context.startService(intent);
	}
	
	/**
	 * Returns silently for a null bean, a null URL or a URL ending in ".m3u8". The suffix check is
	 * case-sensitive, so "live.M3U8" still goes on to DownloadService. The toast is shown before
	 * the service is started.
	 */
	public static void redirectDownload(Context context, BaseBean bean) {
		if (bean == null) {
			return ;
		}
		
		String downloadUrl = bean.url;
		// m3u8 直播流不支持下载
		if (downloadUrl == null || downloadUrl.endsWith(".m3u8")) {
			return;
		}
		
		Toast.makeText(context, R.string.tobe_downloaded, Toast.LENGTH_SHORT).show();
		
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("bean", bean);
		context.startService(intent);
		
	}
	
	/**
	 * Removes the notification posted under this id, if any.
	 */
	public static void cancelNotification(Context context, final int id) {
		NotificationManager mNotificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationMgr.cancel(id);
	}
	

}
