/*
 * Tests the download path from PlayActivity's button through DownloadService into the database and
 * DownloadListActivity, and DBHelper's status rules on their own. Services are started by hand
 * from the intents the app queued. The static queues MyApplication.downloadUrls and downloadNames
 * are cleared first, since their emptying is taken as the end of a download. Files land in
 * Const.DEFAULT_DOWNLOADLIST_FOLDER, named after the item with the extension of the url's path,
 * and a row's status is read against that file. openList builds the list screen and waits for its
 * first laid-out row; longPress holds a touch past the long-press timeout.
 */
package com.android.microradio.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.activity.usercenter.DownloadListActivity;
import com.android.microradio.activity.usercenter.adapter.DownloadListAdapter;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.DownloadBean;
import com.android.microradio.service.DownloadService;
import com.android.microradio.service.PlayService;
import com.android.microradio.utils.Const;
import com.android.microradio.utils.DownloadUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 22: downloads, from PlayActivity's button through DownloadService to DownloadListActivity. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Test
	public void downloadShowPlayDelete() {
		String server = Host.backend();
		Application app = RuntimeEnvironment.getApplication();
		Host.signIn(app);
		// What a fresh process holds: nothing queued.
		MyApplication.downloadUrls.clear();
		MyApplication.downloadNames.clear();
		// A file on the server from Host.backend(); the item's name becomes the file name.
		BaseBean item = new BaseBean();
		item.url = server + "/files/1600601.mp3";
		item.name = "睡前故事 第1期";
		item.channelid = "1600601";
		ArrayList<BaseBean> list = new ArrayList<>();
		list.add(item);

		PlayActivity player = Robolectric.buildActivity(PlayActivity.class, new Intent().putExtra("tag", "16006")).setup().get();
		// Hands the one-item list to the player at index 0, which queues a PlayService start.
		MyApplication.redirectPlayer(player, list, 1, 0, "16006");
		PlayService.playUrl = null; // as in a fresh process: nothing playing
		// The queued intent, passed through Host.delivered, is run once by a freshly created
		// PlayService.
		Robolectric.buildService(PlayService.class, Host.delivered(shadowOf(app).getNextStartedService())).create().startCommand(0, 1);
		Host.waitFor(() -> true);
		player.findViewById(R.id.download_layout).performClick();
		// The tap only queues the download and says so in a toast.
		assertEquals(app.getString(R.string.tobe_downloaded), ShadowToast.getTextOfLatestToast());
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// An empty queue is taken as the end of the download.
		Host.waitFor(() -> MyApplication.downloadUrls.isEmpty());
		// Named item.name + ".mp3", the extension of the url.
		File file = new File(Const.DEFAULT_DOWNLOADLIST_FOLDER, item.name + ".mp3");
		// More than 1000 bytes shows the server's file was written, not an empty one.
		assertTrue(file.length() > 1000);
		assertEquals(DownloadBean.DOWNLOAD_STATUS_COMPLATE, MyApplication.dbHelper.queryDownloadByUrl(item.url).downLoadStatus);
		// The player showed the progress and then the downloaded icon.
		assertEquals(View.GONE, player.findViewById(R.id.download_tv).getVisibility());
		// The progress text is hidden again and the icon is the downloaded one.
		assertEquals(R.drawable.player_download_ok_btn,
				shadowOf(player.findViewById(R.id.download_imageview).getBackground()).getCreatedFromResId());

		View row = openList();
		assertEquals(item.name, text(row, R.id.contentname_textview));
		assertEquals(app.getString(R.string.download_complate), text(row, R.id.downresult_textview));
		// A complete row plays the local copy by starting PlayService with tag "download".
		row.findViewById(R.id.item).performClick();
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals("download", play.getStringExtra("tag"));
		// The playlist entry at playindex is this item; the default -1 would make get fail.
		assertEquals(item.url, ((ArrayList<BaseBean>) play.getSerializableExtra("playlist")).get(play.getIntExtra("playindex", -1)).url);

		// The file gone, the row offers to download again; the service reports progress to the row.
		assertTrue(file.delete());
		// Reopened so the status is read again: with the file gone it reads as not downloaded.
		row = openList();
		assertEquals(app.getString(R.string.re_download), text(row, R.id.downresult_textview));
		assertEquals(View.VISIBLE, row.findViewById(R.id.downresult_textview).getVisibility());
		// Tapping the status text queues the download again.
		row.findViewById(R.id.downresult_textview).performClick();
		Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// row is reassigned above, so this effectively final copy is what the lambda can capture.
		View shown = row;
		// The same row view turns to complete while the service runs, so progress is written into
		// rows already on screen.
		Host.waitFor(() -> app.getString(R.string.download_complate).equals(text(shown, R.id.downresult_textview)));
		assertTrue(file.exists());

		// held down, the row asks to delete and opens no player
		shadowOf(app).clearNextStartedActivities();
		// A long press must start no screen, which is why the start queue was emptied just before.
		longPress(row.findViewById(R.id.item));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The row's parent is the list, kept for the wait after the dialog.
		ListView lv = (ListView) row.getParent();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming deletes the item: the list empties and the database row is gone.
		Host.waitFor(() -> lv.getAdapter().getCount() == 0);
		assertNull(MyApplication.dbHelper.queryDownloadByUrl(item.url));
	}

	@Test
	public void rowBoundAgainShowsOnlyItsOwnDownload() {
		String server = Host.backend();
		Application app = RuntimeEnvironment.getApplication();
		MyApplication.downloadUrls.clear();
		MyApplication.downloadNames.clear();
		// Two rows, ids ending 1 and 2, both stored as ready; neither file exists.
		for (int i = 1; i <= 2; i++) {
			BaseBean item = new BaseBean();
			item.url = server + "/files/160060" + i + ".mp3";
			item.name = "睡前故事 第" + i + "期";
			MyApplication.dbHelper.insertDownloadList(item, DownloadBean.DOWNLOAD_STATUS_ONREADY);
		}
		View row = openList();
		ListView lv = (ListView) row.getParent();
		// The adapter's first item, the one downloaded below.
		DownloadBean first = (DownloadBean) ((DownloadListAdapter) lv.getAdapter()).list.get(0);
		// scrolled, the first row's view shows the second item
		lv.getAdapter().getView(1, row, lv);
		// The line above reused the first row's view for the second item, as a scroll recycles it.
		String shown = text(row, R.id.contentname_textview);
		assertNotEquals(first.name, shown);
		// Queues a DownloadService start for the first item only.
		MyApplication.redirectDownload(app, first);
		Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Host.waitFor(() -> MyApplication.downloadUrls.isEmpty());
		// The first item's progress must not reach a view now bound to the second: name and status
		// stay the second item's, and as its file is absent it offers re_download.
		assertEquals(shown, text(row, R.id.contentname_textview));
		assertEquals(app.getString(R.string.re_download), text(row, R.id.downresult_textview));
	}

	@Test
	public void rowsReadByTheirFiles() throws IOException {
		DBHelper db = MyApplication.dbHelper;
		BaseBean a = new BaseBean();
		a.url = "http://127.0.0.1/files/rule-a.mp3";
		a.name = "规则甲";
		db.insertDownloadList(a, DownloadBean.DOWNLOAD_STATUS_ONREADY);
		// A row stored as ready reads back as not downloaded.
		assertEquals(DownloadBean.DOWNLOAD_STATUS_UNDOWNLOAD, db.queryDownloadByUrl(a.url).downLoadStatus);
		File file = new File(Const.DEFAULT_DOWNLOADLIST_FOLDER, "规则甲.mp3");
		// The folder may not exist yet; createNewFile is true only if the file was absent.
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		// Not complete although its file is there.
		assertEquals(DownloadBean.DOWNLOAD_STATUS_UNDOWNLOAD, db.queryDownloadByUrl(a.url).downLoadStatus);
		// The url, name and status overload stores the given status; here it marks the row
		// complete.
		db.insertDownloadList(a.url, a.name, DownloadBean.DOWNLOAD_STATUS_COMPLATE);
		assertEquals(DownloadBean.DOWNLOAD_STATUS_COMPLATE, db.queryDownloadByUrl(a.url).downLoadStatus);
		// queryDownList reports the same status as queryDownloadByUrl.
		assertEquals(DownloadBean.DOWNLOAD_STATUS_COMPLATE, ((DownloadBean) db.queryDownList().get(0)).downLoadStatus);
		// Complete, but its file is missing.
		assertTrue(file.delete());
		// With the file deleted the list reads the complete row as not downloaded, so complete
		// there needs both the stored status and the file.
		assertEquals(DownloadBean.DOWNLOAD_STATUS_UNDOWNLOAD, ((DownloadBean) db.queryDownList().get(0)).downLoadStatus);
		// Deleting by url removes the row from both queries.
		db.deleteDownload(a.url);
		assertNull(db.queryDownloadByUrl(a.url));
		assertTrue(db.queryDownList().isEmpty());
	}

	@Test
	public void databaseOfTheFirstVersionIsMadeAnew() {
		// Marks the open database as version 1.
		MyApplication.dbHelper.db.setVersion(1); // as the first version of the app left it
		// onCreate builds the helper again, and it sees the old version.
		RuntimeEnvironment.getApplication().onCreate(); // the updated app starts
		// The earlier rows are gone, so the tables were made anew, and an insert and lookup work
		// on them.
		assertTrue(MyApplication.dbHelper.queryDownList().isEmpty());
		BaseBean a = new BaseBean();
		a.url = "http://127.0.0.1/files/old.mp3";
		MyApplication.dbHelper.insertDownloadList(a, DownloadBean.DOWNLOAD_STATUS_ONREADY);
		assertNotNull(MyApplication.dbHelper.queryDownloadByUrl(a.url));
	}

	/** A url with a query: the file takes the extension of the url's path, and the list finds it by the same name. */
	@Test
	public void fileNamedByThePathOfAUrlWithAQuery() {
		String server = Host.backend();
		BaseBean item = new BaseBean();
		item.url = server + "/files/1600602.mp3?from=share";
		item.name = "睡前故事 第2期";
		MyApplication.dbHelper.insertDownloadList(item, DownloadBean.DOWNLOAD_STATUS_ONREADY);
		// A one-element array, since the anonymous listener can capture only an effectively final
		// local.
		boolean[] done = {false};
		// Called directly, without DownloadService, with the folder and the item's name as the
		// file name.
		new DownloadUtils().downLoadFile(item.url, Const.DEFAULT_DOWNLOADLIST_FOLDER, item.name, new DownloadUtils.OnDownListener() {
			public void onDownProgress(String url, int progress, String fileName) {}
			public void onDownComplate(String url, String fileName) { done[0] = true; }
			public void onDownFaild(String url, String fileName) {}
		});
		Host.waitFor(() -> done[0]);
		// Saved as item.name + ".mp3", so the "?from=share" query is not in the file name.
		assertTrue(new File(Const.DEFAULT_DOWNLOADLIST_FOLDER, item.name + ".mp3").length() > 1000);
		MyApplication.dbHelper.insertDownloadList(item.url, item.name, DownloadBean.DOWNLOAD_STATUS_COMPLATE);
		assertEquals(DownloadBean.DOWNLOAD_STATUS_COMPLATE, MyApplication.dbHelper.queryDownloadByUrl(item.url).downLoadStatus);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger held on the view past the long-press time, then lifted. */
	private static void longPress(View view) {
		long t = SystemClock.uptimeMillis();
		// A down at (1, 1) inside the view, which posts the long-press check.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Moving the clock 100 ms past the long-press timeout fires that check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// Once a long press has fired, the up performs no click, which the caller relies on.
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs anything the up posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the download list as the user menu does; gives its first row once the list has laid it out. */
	private static View openList() {
		DownloadListActivity screen = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
		ListView lv = screen.findViewById(R.id.download_listview);
		// Rows load and lay out on the looper, so this waits until the list has child views; child
		// 0 is the first visible row.
		Host.waitFor(() -> lv.getChildCount() > 0);
		return lv.getChildAt(0);
	}
}
