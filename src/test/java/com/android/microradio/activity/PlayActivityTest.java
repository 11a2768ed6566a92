/*
 * Opens PlayActivity the way the lists do: a row of a channel or content adapter is tapped, the
 * PlayService start it sends is run by hand, and the PlayActivity it starts is built. Later taps
 * on the screen send commands to that service. run() delivers each one and then returns the play
 * status. The ShadowMediaPlayer create listener keeps the player the service makes, so playing()
 * can wait on it. setUp clears the signed-in user and the last share before each test.
 */
package com.android.microradio.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.activity.channel.ChannelAdapter;
import com.android.microradio.activity.channel.ChannelBiz;
import com.android.microradio.activity.content.ContentAdapter;
import com.android.microradio.activity.content.ContentBiz;
import com.android.microradio.activity.login.LoginSelectActivity;
import com.android.microradio.activity.video.model.VideoUtil;
import com.android.microradio.activity.view.PlayEPGAdapter;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.ChannelBean;
import com.android.microradio.model.TDUrl;
import com.android.microradio.service.DownloadService;
import com.android.microradio.service.PlayService;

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
import org.robolectric.shadows.ShadowToast;

/** Job 13: PlayActivity for a live channel and for an online item, entered as the lists enter it. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	private Application app;
	private Activity list;
	private PlayService service;
	/**
	 * Replaced each time the service makes a player, so it always refers to the latest one.
	 */
	private volatile MediaPlayer player; // the device's player the service made

	@Before
	public void setUp() {
		Host.backend();
		app = RuntimeEnvironment.getApplication();
		// Registered before any service runs, so the first player made is caught.
		ShadowMediaPlayer.setCreateListener((made, shadow) -> player = made);
		Host.resetPlayer();
		MyApplication.userBean = null;
		OnekeyShare.lastShared = null;
		// A plain activity acts as the list screen. The adapters get it as their context, so the
		// activities their rows start are read from it.
		list = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void liveChannelShowsItsGuideAndReplaysAPastProgramme() {
		ArrayList<ArrayList<BaseBean>> got = new ArrayList<>();
		// The channel list is loaded as the channel page loads it, and the first callback's list
		// feeds the adapter.
		new ChannelBiz().obtainChannel(app, got::add);
		Host.waitFor(() -> !got.isEmpty());
		ChannelAdapter adapter = new ChannelAdapter(list);
		adapter.list = got.get(0);
		PlayActivity play = tap(adapter.getView(0, null, new FrameLayout(list)));
		assertEquals("新闻广播", text(play, R.id.nowplay_name));
		assertEquals("FM93.7", text(play, R.id.nowplay_channel));
		assertEquals("23:59:00", text(play, R.id.total_playtime));
		// A live channel spans a day: the seekbar max is 24 * 3600 = 86400 seconds, and the total
		// time reads 23:59:00.
		assertEquals(24 * 3600, ((SeekBar) play.findViewById(R.id.seekbar)).getMax());
		// A live channel hides collect and download but keeps their place in the layout.
		assertEquals(View.INVISIBLE, play.findViewById(R.id.collect_layout).getVisibility());
		assertEquals(View.INVISIBLE, play.findViewById(R.id.download_layout).getVisibility());

		play.findViewById(R.id.nowplay_layout).performClick();
		Dialog guide = ShadowDialog.getLatestDialog();
		ListView days = guide.findViewById(R.id.playtime_listview);
		ListView programmes = guide.findViewById(R.id.playepg_listview);
		Host.waitFor(() -> programmes.getCount() > 0);
		assertEquals(8, days.getCount()); // six days back to tomorrow
		days.getAdapter().getView(7, null, days).performClick(); // tomorrow: nothing to replay yet
		assertFalse(programmes.getAdapter().getView(0, null, programmes).isEnabled());
		days.getAdapter().getView(6, null, days).performClick(); // today
		// Today's first programme is the one the row below replays.
		ChannelBean first = ((PlayEPGAdapter) programmes.getAdapter()).list.get(0);
		assertEquals("夜间新闻", first.name);
		View row = programmes.getAdapter().getView(0, null, programmes);
		assertTrue(row.isEnabled());
		row.performClick();
		playing();
		// The replay URL joins the programme's start and end stamps from VideoUtil.timeTostamp
		// with a comma, under /live/news/.
		long start = VideoUtil.timeTostamp(first.start_time);
		assertTrue(PlayService.playUrl.endsWith("/live/news/" + start + "," + VideoUtil.timeTostamp(first.end_time) + ".m3u8"));
		assertFalse(guide.isShowing());
		// One second of looper time moves the shown position to " 00:00:01" and the seekbar to 1,
		// one step per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(" 00:00:01", text(play, R.id.current_playtime));
		assertEquals(1, ((SeekBar) play.findViewById(R.id.seekbar)).getProgress());

		play.findViewById(R.id.share_button).performClick();
		// The share is built after a request returns, hence the wait.
		Host.waitFor(() -> OnekeyShare.lastShared != null);
		assertTrue(OnekeyShare.lastShared.getText().contains("《新闻广播》"));
		assertTrue(PlayService.bean.fullhref.endsWith("/pages/live101.html")); // the link the share hands on
	}

	@Test
	public void onlineItemPlaysItsListAndAsksSignInForCollectPraiseDownload() {
		ArrayList<ArrayList<BaseBean>> got = new ArrayList<>();
		// Loads programme 16001's items through ContentBiz, as the content list screen does.
		new ContentBiz().obtainPlayList(app, TDUrl.getChannel_list_url("16001"), "早安热点", got::add);
		Host.waitFor(() -> !got.isEmpty());
		ContentAdapter adapter = new ContentAdapter(list);
		adapter.list = got.get(0);
		// The tag is set as a subject list sets it, and the service start carries it.
		adapter.tag = "subject16001";
		PlayActivity play = tap(adapter.getView(0, null, new FrameLayout(list)).findViewById(R.id.item));
		assertEquals("早安热点 第1期", text(play, R.id.nowplay_name));
		assertEquals("早安热点", text(play, R.id.nowplay_channel));
		// For a 3-second item, the total reads 00:03 and the seekbar runs from 0 to 100 as a
		// percentage. After one second, 1 of 3 seconds gives 33.
		assertEquals("00:03", text(play, R.id.total_playtime));
		SeekBar seekbar = play.findViewById(R.id.seekbar);
		assertEquals(100, seekbar.getMax());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:01", text(play, R.id.current_playtime));
		assertEquals(33, seekbar.getProgress());
		// Dragging to 50 sends SEEKBAR_CHANGED, and half of 3000 ms puts the player at 1500.
		shadowOf(seekbar).getOnSeekBarChangeListener().onProgressChanged(seekbar, 50, true);
		run(PlayService.SEEKBAR_CHANGED);
		assertEquals(1500, player.getCurrentPosition());

		play.findViewById(R.id.play_layout).performClick();
		assertEquals(PlayService.PLAYSTATUS_PAUSE, run(PlayService.PAUSE_PLAY));
		play.findViewById(R.id.play_layout).performClick();
		// The cover is stopped again after the resume tap, before the REPLAY command runs.
		still(play);
		assertEquals(PlayService.PLAYSTATUS_PLAY, run(PlayService.REPLAY));
		// Next goes from item 1 to item 2, and previous goes back to item 1, each followed by a
		// wait until the player plays it.
		play.findViewById(R.id.next_layout).performClick();
		run(PlayService.NEXT_PLAY);
		assertEquals("早安热点 第2期", PlayService.playname);
		playing();
		play.findViewById(R.id.pre_layout).performClick();
		run(PlayService.PRE_PLAY);
		assertEquals("早安热点 第1期", PlayService.playname);
		playing();

		play.findViewById(R.id.nowplay_layout).performClick();
		Dialog items = ShadowDialog.getLatestDialog();
		ListView rows = items.findViewById(R.id.play_listview);
		// The item dialog lists both items. Tapping row 1 sends START_PLAY, and the service moves
		// to index 1.
		assertEquals(2, rows.getCount());
		rows.getAdapter().getView(1, null, rows).performClick();
		run(PlayService.START_PLAY);
		assertEquals(1, PlayService.playIndex);
		playing();
		assertEquals("早安热点 第2期", text(play, R.id.nowplay_name));

		// Signed out, each of these three taps opens LoginSelectActivity instead of acting.
		for (int id : new int[] {R.id.collect_layout, R.id.bottomprised_layout, R.id.download_layout}) {
			play.findViewById(id).performClick();
			assertEquals(LoginSelectActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		}
		Host.signIn(app);
		play.findViewById(R.id.collect_layout).performClick();
		Host.waitFor(() -> !play.findViewById(R.id.collect_layout).isEnabled());
		assertEquals(play.getString(R.string.do_success), ShadowToast.getTextOfLatestToast());
		play.findViewById(R.id.bottomprised_layout).performClick();
		Host.waitFor(() -> !play.findViewById(R.id.bottomprised_layout).isEnabled());
		// The praise count shown goes from none to 1.
		assertEquals(play.getString(R.string.prised_ok) + "(1)", text(play, R.id.prised_tv));
		play.findViewById(R.id.download_layout).performClick();
		// Download starts DownloadService with a bean whose URL is the one playing.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals(PlayService.playUrl, ((BaseBean) download.getSerializableExtra("bean")).url);

		play.findViewById(R.id.share_button).performClick();
		Host.waitFor(() -> OnekeyShare.lastShared != null);
		assertTrue(OnekeyShare.lastShared.getText().contains("《早安热点 第2期》"));
	}

	/** Taps a row of a list as the user does, runs the service it starts and opens the player it starts. */
	private PlayActivity tap(View row) {
		row.performClick();
		// The service gets the start intent as Host.delivered gives it, then is created and
		// started with start id 1. Commands in run() use id 2.
		service = Robolectric.buildService(PlayService.class, Host.delivered(shadowOf(app).getNextStartedService())).create().startCommand(0, 1).get();
		// Only created at first, so the cover animation can be stopped before start, resume and
		// visible run any frames.
		ActivityController<PlayActivity> screen = Robolectric.buildActivity(PlayActivity.class, shadowOf(list).getNextStartedActivity()).create();
		PlayActivity play = still(screen.get());
		screen.start().postCreate(null).resume().visible();
		playing();
		return play;
	}

	/** Stops the turning cover, whose frames would move the clock (and end the items) while the test waits. */
	private static PlayActivity still(PlayActivity play) {
		play.findViewById(R.id.channel_imageview).clearAnimation();
		return play;
	}

	/** Waits until the device's player plays what the service names. */
	private void playing() {
		Host.playing(() -> player);
	}

	/** Runs the command the screen has just sent, checking it is the one expected; gives the play status. */
	private int run(int action) {
		// Takes the next unread service start, so commands must be run in the order the screen
		// sent them.
		Intent command = shadowOf(app).getNextStartedService();
		assertEquals(action, command.getIntExtra(PlayService.FLAG_ACTION, -1));
		service.onStartCommand(Host.delivered(command), 0, 2);
		// Idles the main looper so the screen updates posted by the command have run before the
		// status is read.
		shadowOf(Looper.getMainLooper()).idle();
		return PlayService.playStatus;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
