/*
 * Tests PlayService through the commands the screens send, its notification, a local file opened
 * through MainActivity, and the play bar on MainActivity. One service is built on the first
 * startService call; later commands go to that instance through run, which idles the main looper
 * and returns the static PlayService.playStatus. The service's state is read from its static
 * fields. A ShadowMediaPlayer create listener records each MediaPlayer the service makes, and
 * playing() waits until it plays. items(n) builds a programme of n episodes, each three seconds
 * long on the server, as the 00:03 totals show.
 */
package com.android.microradio.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.activity.MainActivity;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 12 (PlayService and its notification), 3 (a local file given to MainActivity) and 14 (PlayView). */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private Application app;
	private String server;
	private PlayService service;
	/**
	 * volatile, so any thread reading it sees the last player the listener stored.
	 */
	private volatile MediaPlayer player; // the device's player the service made

	@Before
	public void setUp() {
		server = Host.backend();
		app = RuntimeEnvironment.getApplication();
		// Each new MediaPlayer replaces the last, so player is always the newest one.
		ShadowMediaPlayer.setCreateListener((made, shadow) -> player = made);
		Host.resetPlayer();
	}

	@Test
	public void commandsDriveThePlayerRoundTheList() {
		// Starts at index 1 of three, hence 第1期 below.
		MyApplication.redirectPlayer(app, items(3), PlayService.START_PLAY, 1, "t");
		startService();
		assertEquals("第1期", PlayService.playname);
		assertEquals("00:03", PlayService.totalTime);
		assertEquals(PlayService.PLAYSTATUS_PLAY, PlayService.playStatus);
		// One second of clock moves the elapsed time to 00:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:01", PlayService.nowTime);

		// send returns the status after the command: PAUSE_PLAY and REPLAY set it,
		// START_OR_PAUSE_PLAY flips it.
		assertEquals(PlayService.PLAYSTATUS_PAUSE, send(PlayService.PAUSE_PLAY));
		assertFalse(player.isPlaying());
		assertEquals(PlayService.PLAYSTATUS_PLAY, send(PlayService.REPLAY));
		assertTrue(player.isPlaying());
		assertEquals(PlayService.PLAYSTATUS_PAUSE, send(PlayService.START_OR_PAUSE_PLAY));
		assertEquals(PlayService.PLAYSTATUS_PLAY, send(PlayService.START_OR_PAUSE_PLAY));
		// Online items seek by percentage: 50% of 3000 ms is 1500 ms.
		MyApplication.redirectBySeekChanged(app, PlayService.SEEKBAR_CHANGED, 50, "t"); // online: a percentage
		run(shadowOf(app).getNextStartedService());
		assertEquals(1500, player.getCurrentPosition());

		// From index 1 next goes to 2, next again wraps to 0, and previous from 0 wraps back to 2.
		send(PlayService.NEXT_PLAY);
		assertEquals(2, PlayService.playIndex);
		playing();
		send(PlayService.NEXT_PLAY);
		assertEquals("第0期", PlayService.playname);
		playing();
		send(PlayService.PRE_PLAY);
		assertEquals(2, PlayService.playIndex);
		playing();
		// After 3 s the item at index 2 ends and play moves on to index 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the item ends: the next, from the top
		assertEquals(0, PlayService.playIndex);
		playing();

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback and the idle state resumes it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertFalse(player.isPlaying());
		assertEquals(PlayService.PLAYSTATUS_PAUSE, PlayService.playStatus);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(player.isPlaying());
		assertEquals(PlayService.PLAYSTATUS_PLAY, PlayService.playStatus);
		send(PlayService.PAUSE_PLAY); // paused by the user, a call comes and ends: it stays paused
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertFalse(player.isPlaying());
	}

	@Test
	public void notificationButtonsCommandTheService() {
		MyApplication.redirectPlayer(app, items(2), PlayService.START_PLAY, 0, "t");
		startService();
		assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId()); // 0 is no foreground id
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The only notification, the one of the foreground service.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// Tapping it opens PlayActivity.
		assertEquals(PlayActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The RemoteViews are inflated into real views so their buttons can be clicked; each click
		// queues a service start that run feeds to the service.
		View big = notification.bigContentView.apply(app, new FrameLayout(app));
		assertEquals("第0期", ((TextView) big.findViewById(R.id.notification_playname_textview)).getText().toString());
		assertEquals("节目", ((TextView) big.findViewById(R.id.notification_channelname_textview)).getText().toString());
		View small = notification.contentView.apply(app, new FrameLayout(app));
		small.findViewById(R.id.play_button).performClick();
		assertEquals(PlayService.PLAYSTATUS_PAUSE, run(shadowOf(app).getNextStartedService()));
		// From index 0, next gives 第1期.
		big.findViewById(R.id.next_button).performClick();
		run(shadowOf(app).getNextStartedService());
		assertEquals("第1期", PlayService.playname);
		small.findViewById(R.id.close_button).performClick(); // not run: stopping ends the process
		assertEquals(PlayService.STOP_PLAY, shadowOf(app).getNextStartedService().getIntExtra(PlayService.FLAG_ACTION, -1));
	}

	@Test
	public void mainGivenAPathPlaysTheLocalFile() throws Exception {
		MyApplication.redirectPlayer(app, items(1), PlayService.START_PLAY, 0, "t"); // an online episode first
		startService();
		PlayActivity play = openLocal("晨曲.mp3", "晨曲");
		assertEquals("localfile", PlayService.tag);
		// A local file leaves no online id.
		assertNull(PlayService.id);
		assertEquals("00:03", ((TextView) play.findViewById(R.id.total_playtime)).getText().toString());
		SeekBar seekbar = play.findViewById(R.id.seekbar);
		assertEquals(3000, seekbar.getMax()); // a local file seeks in milliseconds
		// The online-only controls, share, collect and download, are hidden and the praise layout
		// disabled.
		assertEquals(View.INVISIBLE, play.findViewById(R.id.share_button).getVisibility());
		assertEquals(View.INVISIBLE, play.findViewById(R.id.collect_layout).getVisibility());
		assertEquals(View.INVISIBLE, play.findViewById(R.id.download_layout).getVisibility());
		assertFalse(play.findViewById(R.id.bottomprised_layout).isEnabled());
		// A local file's bar is in milliseconds, so progress 1200 seeks to 1200 ms, unlike the
		// percentage used online.
		shadowOf(seekbar).getOnSeekBarChangeListener().onProgressChanged(seekbar, 1200, true);
		run(shadowOf(app).getNextStartedService());
		assertEquals(1200, player.getCurrentPosition());
		play.findViewById(R.id.nowplay_layout).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		// The playlist dialog's item spans the full screen width.
		assertEquals(play.getResources().getDisplayMetrics().widthPixels, list.findViewById(R.id.item).getLayoutParams().width);
		openLocal("晚曲", "晚曲"); // a second file, with no extension, the same tag: it replaces the first
	}

	/** Opens the file as the system hands it to MainActivity; gives the player once the file plays. */
	private PlayActivity openLocal(String fileName, String name) throws Exception {
		// A three-byte file in the app's files dir; its path is what MainActivity receives.
		File file = new File(app.getFilesDir(), fileName);
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		// MainActivity given a "path" extra must start PlayActivity with tag "localfile".
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("path", file.getPath())).setup().get();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("localfile", open.getStringExtra("tag"));
		// Only created here, so the animation can be cleared before start.
		ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class, open).create();
		PlayActivity play = screen.get();
		play.findViewById(R.id.channel_imageview).clearAnimation(); // its frames would move the clock
		screen.start().postCreate(null).resume().visible();
		// Runs the play command the screen queued.
		startService();
		assertEquals(file.getPath(), PlayService.playUrl);
		// The shown name is the file name without its extension: "晨曲.mp3" gives "晨曲", and "晚曲" has
		// none to drop.
		assertEquals(name, ((TextView) play.findViewById(R.id.nowplay_name)).getText().toString());
		return play;
	}

	@Test
	public void playViewShowsThePlayingItemAndCommandsIt() {
		MyApplication.redirectPlayer(app, items(2), PlayService.START_PLAY, 0, "t");
		startService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		shadowOf(app).clearStartedServices(); // LoginService
		View bar = main.findViewById(R.id.playview);
		// The bar is shown while something plays.
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("第0期", ((TextView) bar.findViewById(R.id.playname_textview)).getText().toString());
		assertEquals("00:03", ((TextView) bar.findViewById(R.id.totaltime_textview)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:01", ((TextView) bar.findViewById(R.id.nowtime_textview)).getText().toString());
		// Each tap queues one toggle; run feeds it to the service and returns the new status.
		bar.findViewById(R.id.play_button).performClick();
		assertEquals(PlayService.PLAYSTATUS_PAUSE, run(shadowOf(app).getNextStartedService()));
		bar.findViewById(R.id.play_button).performClick();
		assertEquals(PlayService.PLAYSTATUS_PLAY, run(shadowOf(app).getNextStartedService()));
		bar.findViewById(R.id.next_button).performClick();
		run(shadowOf(app).getNextStartedService());
		assertEquals("第1期", PlayService.playname);
		// Tapping the bar opens the full player.
		bar.findViewById(R.id.playerlayout).performClick();
		assertEquals(PlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Runs the play command the app has started (other services aside) in the PlayService, made at the first, until it plays. */
	private void startService() {
		Intent started;
		// Skips intents of other services the app started until the PlayService one.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!PlayService.class.getName().equals(started.getComponent().getClassName()));
		// The first call builds and creates the service; later calls reuse it, so its state
		// carries over.
		if (service == null) {
			service = Robolectric.buildService(PlayService.class, Host.delivered(started)).create().startCommand(0, 1).get();
		} else {
			run(started);
		}
		playing();
	}

	/** Items of a programme on the stand-in, named 第0期, 第1期, ... */
	private ArrayList<BaseBean> items(int n) {
		ArrayList<BaseBean> items = new ArrayList<BaseBean>();
		// Item i gets name 第i期 and the id and file 160010(i+1), so items(3) gives 1600101 to
		// 1600103.
		for (int i = 0; i < n; i++) {
			BaseBean item = new BaseBean();
			item.name = "第" + i + "期";
			item.channelName = "节目";
			item.channelid = "160010" + (i + 1);
			item.url = server + "/files/160010" + (i + 1) + ".mp3";
			items.add(item);
		}
		return items;
	}

	/** Sends a command as the screens do (MyApplication.redirectPlayer) and runs it; gives the play status. */
	private int send(int action) {
		// No list is passed with the command, so the service works on the list it already holds.
		MyApplication.redirectPlayer(app, null, action, 0, "t");
		return run(shadowOf(app).getNextStartedService());
	}

	private int run(Intent command) {
		// Called directly on the one service with startId 2, the intent passed through
		// Host.delivered first.
		service.onStartCommand(Host.delivered(command), 0, 2);
		// Idling runs posted work so playStatus is settled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return PlayService.playStatus;
	}

	/** Waits until the device's player plays what the service names. */
	private void playing() {
		// A supplier is passed, so each check reads the current player, even after a new one is
		// made.
		Host.playing(() -> player);
	}
}
