/*
 * Robolectric tests of the update flow. Each test gives VersionUtil.compareVersionAndUpdate a
 * VersionInfoBean, either fetched through SystemBiz.obtainVersion or built by hand, and drives the
 * dialogs it shows by clicking their buttons. Outcomes are read from three places: the message
 * codes posted to the caller handler and recorded in said, the latest dialog and toast held by
 * Robolectric's shadows, and the services and activities the application was asked to start.
 * offer() clears the shadow's record of dialogs before it waits, so each call only picks up a
 * dialog shown after that reset.
 */
package com.android.microradio.utils.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.activity.SystemBiz;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Every Message.what the caller handler receives, in arrival order. Each assertion takes the
	 * head with said.remove(0), so the list is empty again before the next step waits on
	 * !said.isEmpty().
	 */
	private final List<Integer> said = new ArrayList<>();
	/**
	 * VersionUtil's reply channel on the main looper. The callback returns the result of said.add,
	 * which is always true, so each message counts as handled once it is recorded.
	 */
	private final Handler caller = new Handler(Looper.getMainLooper(), m -> said.add(m.what));

	/** Job 27: the server's newer version is offered; taking it downloads the file with its progress and hands it to the installer. */
	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		// Read first so the expected apk size can later be fetched from the same backend address
		// the app was given.
		String server = Host.backend();
		// With media mounted, the positive button goes on to download; updateRules sets
		// MEDIA_REMOVED to get the no_sdcard toast instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the callback lambda write the fetched bean back; the wait below
		// holds the test until it is set.
		VersionInfoBean[] got = {null};
		new SystemBiz().obtainVersion(a, v -> got[0] = v);
		Host.waitFor(() -> got[0] != null);
		VersionUtil.getInstance().compareVersionAndUpdate(a, got[0], caller);
		AlertDialog offer = offer();
		assertEquals("新版本\n支持节目回看", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A started service marks the end of the download, so the test waits on that and then
		// reads the progress dialog in its final state: bar at 100 and the label 100.0%.
		Host.waitFor(() -> shadowOf(a.getApplication()).peekNextStartedService() != null);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.updating), shadowOf(progress).getTitle().toString());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
		TextView percent = progress.findViewById(R.id.loadallsize);
		assertEquals("100.0%", percent.getText().toString());
		assertEquals(Color.WHITE, percent.getCurrentTextColor()); // on the dialog's dark background

		// The service intent carries the saved file's path as its filePath extra. The file must be
		// as long as a direct fetch of the apk url, which shows the whole body was written.
		Intent service = shadowOf(a.getApplication()).getNextStartedService();
		File apk = new File(service.getStringExtra("filePath"));
		assertEquals(bytes(server + "/files/microradio-1.1.apk").length, apk.length());
		// MyService is built from that very intent and its start command run. The install request
		// it makes is read as the application's next started activity: a VIEW of the file uri with
		// the package-archive MIME type.
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		Intent install = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** Job 27's rules: no newer version, no SD card, later, and a forced update refused. */
	@Test
	public void updateRules() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		VersionInfoBean bean = new VersionInfoBean();
		bean.androidversion = 1.0;
		// With androidversion 1.0, the expected result is UPDATEFLAG_NO_UPDATE on the handler and
		// no dialog at all.
		VersionUtil.getInstance().compareVersionAndUpdate(a, bean, caller);
		Host.waitFor(() -> !said.isEmpty());
		assertEquals(VersionUtil.UPDATEFLAG_NO_UPDATE, (int) said.remove(0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		bean.androidversion = 1.1;
		// A newer version whose link points at port 9 on loopback; with MEDIA_REMOVED the positive
		// click is expected to end at the no_sdcard toast.
		bean.androidlink = "http://127.0.0.1:9/files/microradio-1.1.apk";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		VersionUtil.getInstance().compareVersionAndUpdate(a, bean, caller);
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());

		// The same bean is offered again; the negative button (later) is expected to post
		// UPDATE_CHECK_COMPLATE.
		VersionUtil.getInstance().compareVersionAndUpdate(a, bean, caller);
		offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> !said.isEmpty());
		assertEquals(VersionUtil.UPDATE_CHECK_COMPLATE, (int) said.remove(0));

		// androidforce "1" makes the offer forced: its negative button reads 退出, and clicking it
		// posts UPDATEFLAG_QUIT instead of the completion code.
		bean.androidforce = "1";
		VersionUtil.getInstance().compareVersionAndUpdate(a, bean, caller);
		AlertDialog forced = offer();
		assertEquals("退出", forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> !said.isEmpty());
		assertEquals(VersionUtil.UPDATEFLAG_QUIT, (int) said.remove(0));
	}

	/** Job 27: a download that fails (no server, a missing file) closes the progress, says so and ends the update. */
	@Test
	public void failedDownloadEndsTheUpdate() {
		String server = Host.backend();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		VersionInfoBean bean = new VersionInfoBean();
		bean.androidversion = 1.1;
		// Each case pairs a link with the toast it should end in. Port 9 on loopback gives
		// load_faild. A path the backend does not know makes Backend.file return null, so the
		// server answers 404 and the toast reads "file not exist".
		String[][] cases = {{"http://127.0.0.1:9/files/microradio-1.1.apk", a.getString(R.string.load_faild)}, {server + "/files/none.apk", "file not exist"}};
		for (String[] c : cases) {
			bean.androidlink = c[0];
			// The same bean is reused across the cases, and only androidlink changes.
			VersionUtil.getInstance().compareVersionAndUpdate(a, bean, caller);
			AlertDialog offer = offer();
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The progress dialog is recognised as the first latest dialog that is no longer the
			// offer.
			Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.updating), shadowOf(progress).getTitle().toString());
			// The failure reaches the handler as UPDATE_CHECK_COMPLATE; by then the progress
			// dialog must be closed and the toast shown.
			Host.waitFor(() -> !said.isEmpty());
			assertEquals(VersionUtil.UPDATE_CHECK_COMPLATE, (int) said.remove(0));
			assertFalse(progress.isShowing());
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
	}

	/** The offer dialog that compareVersionAndUpdate shows. */
	private static AlertDialog offer() {
		ShadowAlertDialog.reset();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		return offer;
	}

	/**
	 * Reads the whole body at url straight from the backend, without going through the app, to get
	 * the expected size.
	 */
	private static byte[] bytes(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
