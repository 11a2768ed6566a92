/*
 * Drives the video screens in Robolectric against the server whose address Host.backend() gives.
 * The first test hosts VideoFragment in a bare FragmentActivity and follows a row click into
 * VideoDetailActivity. It then fakes the surface so the video plays, and moves the main looper's
 * clock to check the times, the seek bar, the overlay timeout and replay. The second test opens
 * the detail straight from a VideoBean and walks the comment box through blank, signed-out and
 * signed-in sends, then checks paging with a failed pull between two good ones. The static helpers
 * unwrap the pull-to-refresh list, count its data rows and script a drag.
 */
package com.android.microradio.activity.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.activity.bestselect.model.VideoBean;
import com.android.microradio.activity.login.LoginSelectActivity;
import com.android.microradio.application.MyApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/** Job 6 and 23: the video page lists the videos; a tap opens the detail, which plays it under its overlay. */
	@Test
	public void videoPageOpensDetailThatPlays() {
		Host.backend();
		// A bare FragmentActivity hosts the fragment, so only VideoFragment's own code fills the
		// screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoFragment()).commit();
		// Runs the commit at once, so the fragment's views exist before the list is looked up.
		host.getSupportFragmentManager().executePendingTransactions();
		// The list loads from the server asynchronously, so Host.waitFor polls until the adapter
		// reports more than three rows, header rows included.
		Host.waitFor(() -> list(host, R.id.video_listview).getAdapter().getCount() > 3);
		ListView list = list(host, R.id.video_listview);
		// Position getHeaderViewsCount() is the first data row past the headers; the click goes to
		// the row view itself, so the row's own listener must start the detail.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());

		// The detail is built from the very intent the row sent, so it gets the same extras.
		VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
		assertEquals("微电影 回家", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
		SurfaceView surface = (SurfaceView) detail.findViewById(R.id.surfaceView);
		// Robolectric's fake holder never makes a surface by itself, so each callback the detail
		// registered is told surfaceCreated by hand, which lets playback start.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		// The test media runs three seconds, as the total below shows: after 1.55 s the elapsed
		// time reads 00:01 and the bar, on a 0 to 100 scale, sits near 1.55 / 3 ≈ 52; the 40 to 55
		// range allows for the update ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1550));
		assertEquals("00:03", text(detail, R.id.totaltime_tv));
		assertEquals("00:01", text(detail, R.id.nowtime_tv));
		SeekBar seek = (SeekBar) detail.findViewById(R.id.seekbar);
		assertTrue("" + seek.getProgress(), seek.getProgress() >= 40 && seek.getProgress() <= 55);
		// dragging the bar back to a tenth seeks to 0.3 s
		seek.setProgress(10);
		// setProgress alone reports fromUser false, so the listener is called directly with true,
		// as a drag reports it; 10 of 100 on a 3 s item is 0.3 s.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 10, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		// 0.3 s plus 0.15 s is 0.45 s, still shown as 00:00, and 0.45 / 3 = 15 lies in the 10 to
		// 20 range.
		assertEquals("00:00", text(detail, R.id.nowtime_tv));
		assertTrue("" + seek.getProgress(), seek.getProgress() >= 10 && seek.getProgress() <= 20);
		// the overlay hides 5 s after the last touch
		assertTrue(detail.findViewById(R.id.progresslayout).isShown());
		// With no touch since the seek, 5 s on the clock hides the progress layout and the top
		// bar; those 5 s also run the item past its three-second end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(View.GONE, detail.findViewById(R.id.progresslayout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.top).getVisibility());
		// played to its end, the button plays it again and the time moves with it
		detail.findViewById(R.id.play_btn).performClick();
		// Replay starts from zero, so 1.05 s later the elapsed time reads 00:01 again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050));
		assertEquals("00:01", text(detail, R.id.nowtime_tv));
	}

	/** Job 23: a blank comment is refused, one asks for sign-in first, is added once signed in; comments page by ten. */
	@Test
	public void commentsAddAndPage() {
		// Signed out, so the second send below must ask for sign-in.
		MyApplication.userBean = null;
		VideoBean bean = new VideoBean();
		bean.name = "微电影 夜班";
		// A video id unique to this run keeps comments left on the server by earlier runs out of
		// the counts.
		bean.videoid = "f3-" + System.nanoTime();
		bean.url = Host.backend() + "/files/f3.mp4";
		Intent open = new Intent().putExtra("data", bean);
		VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
		EditText edit = (EditText) detail.findViewById(R.id.reply_edittext);
		View send = detail.findViewById(R.id.sendreply_btn);
		edit.setText("  ");
		send.performClick();
		// Whitespace counts as blank: no screen is started for it.
		assertNull(shadowOf(detail).getNextStartedActivity());
		edit.setText("好看");
		send.performClick();
		assertEquals(LoginSelectActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// Host.signIn signs an account in on this same detail screen, so its sends now go through.
		Host.signIn(detail);
		for (int i = 1; i <= 11; i++) {
			// Cleared each time so the wait below sees only this send's toast; every send must end
			// with the ok toast and an emptied edit text.
			ShadowToast.reset();
			edit.setText("好看" + i);
			send.performClick();
			Host.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(detail.getString(R.string.commit_ok), ShadowToast.getTextOfLatestToast());
			assertEquals("", edit.getText().toString());
		}
		// Eleven sends give eleven rows on this screen without reloading from the server.
		assertEquals(11, count(list(detail, R.id.replaylistview)));
		// opened again: the first page of ten from the server; pulled up: the next page is added
		VideoDetailActivity again = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
		ListView list = list(again, R.id.replaylistview);
		// A fresh screen loads only the first page: ten of the eleven comments.
		Host.waitFor(() -> count(list) == 10);
		// a pull whose answer fails asks for the same page the next time
		PullToRefreshListView replies = (PullToRefreshListView) again.findViewById(R.id.replaylistview);
		// Host.answering makes the server answer "{}" for now, which the list must treat as a
		// failed page.
		Host.answering("{}");
		pullUp(again);
		Host.waitFor(() -> !replies.isRefreshing());
		// Back to the server's real answers.
		Host.backend();
		pullUp(again);
		// Eleven means the second pull asked again for page two, which holds the one remaining
		// comment; had the failed pull moved the page on, page three would come back empty and the
		// count would stay at ten.
		Host.waitFor(() -> count(list) == 11);
		// Header count plus 10 is the eleventh data row; the last comment sent sits last, so pages
		// run oldest first.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 10, null, list);
		assertEquals("好看11", ((TextView) row.findViewById(R.id.replycontent_tv)).getText().toString());
		assertEquals("听众", ((TextView) row.findViewById(R.id.replyusername_tv)).getText().toString());
	}

	private static ListView list(android.app.Activity a, int id) {
		// Finds the pull-to-refresh wrapper by id and gives its inner ListView, whose adapter
		// holds the rows.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static int count(ListView list) {
		// The adapter also counts header and footer views, so these are taken off to leave only
		// data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger drag up at the end of the comment list, then released. */
	private static void pullUp(VideoDetailActivity a) {
		ListView list = list(a, R.id.replaylistview);
		// Selection and layout take effect on the looper, so the selection is retried until the
		// last row is visible, since a pull up loads more only from the list's end.
		Host.waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
		View v = a.findViewById(R.id.replaylistview);
		// The drag starts at the middle of the wrapper view.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Forty moves 15 px apart carry the finger 600 px up, the same point where it is released.
		for (int i = 1; i <= 40; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - 15 * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 600, 0));
	}
}
