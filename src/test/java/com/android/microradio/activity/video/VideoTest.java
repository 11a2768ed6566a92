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
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideoFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		Host.waitFor(() -> list(host, R.id.video_listview).getAdapter().getCount() > 3);
		ListView list = list(host, R.id.video_listview);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());

		VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
		assertEquals("微电影 回家", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
		SurfaceView surface = (SurfaceView) detail.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1550));
		assertEquals("00:03", text(detail, R.id.totaltime_tv));
		assertEquals("00:01", text(detail, R.id.nowtime_tv));
		SeekBar seek = (SeekBar) detail.findViewById(R.id.seekbar);
		assertTrue("" + seek.getProgress(), seek.getProgress() >= 40 && seek.getProgress() <= 55);
		// dragging the bar back to a tenth seeks to 0.3 s
		seek.setProgress(10);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 10, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals("00:00", text(detail, R.id.nowtime_tv));
		assertTrue("" + seek.getProgress(), seek.getProgress() >= 10 && seek.getProgress() <= 20);
		// the overlay hides 5 s after the last touch
		assertTrue(detail.findViewById(R.id.progresslayout).isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(View.GONE, detail.findViewById(R.id.progresslayout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.top).getVisibility());
	}

	/** Job 23: a comment is refused when blank, asks for sign-in first, is added once signed in; comments page by ten. */
	@Test
	public void commentsAddAndPage() {
		Host.backend();
		MyApplication.userBean = null;
		VideoBean bean = new VideoBean();
		bean.name = "微电影 夜班";
		bean.videoid = "f3-" + System.nanoTime();
		bean.url = Host.backend() + "/files/f3.mp4";
		VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtra("data", bean)).setup().get();
		long t0 = System.currentTimeMillis();
		for (int k = 0; k < 400; k++) { Host.waitFor(() -> true); try { java.lang.reflect.Field f = detail.viewUtil.getClass().getDeclaredField("isComplate"); f.setAccessible(true); if ((Boolean) f.get(detail.viewUtil)) { System.out.println("DEBUGINIT done after " + (System.currentTimeMillis() - t0)); break; } Thread.sleep(100);} catch (Exception e) { throw new RuntimeException(e); } }
		EditText edit = (EditText) detail.findViewById(R.id.reply_edittext);
		View send = detail.findViewById(R.id.sendreply_btn);
		edit.setText("  ");
		send.performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		edit.setText("好看");
		send.performClick();
		assertEquals(LoginSelectActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		Host.signIn(detail);
		ListView list = list(detail, R.id.replaylistview);
		for (int i = 1; i <= 11; i++) {
			ShadowToast.reset();
			edit.setText("好看" + i);
			send.performClick();
			Host.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(detail.getString(R.string.commit_ok), ShadowToast.getTextOfLatestToast());
			assertEquals("", edit.getText().toString());
		}
		assertEquals(11, count(list));
		// pulled down: the first page of ten from the server; pulled up: the next page is added
		pull(detail, 600);
		for (int k = 0; k < 20; k++) { Host.waitFor(() -> true); try { Thread.sleep(100);} catch (Exception e) {} System.out.println("DEBUGW " + count(list)); }
		Host.waitFor(() -> count(list) == 10);
		pull(detail, -600);
		Host.waitFor(() -> count(list) == 11);
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 10, null, list);
		assertEquals("好看11", ((TextView) row.findViewById(R.id.replycontent_tv)).getText().toString());
		assertEquals("听众", ((TextView) row.findViewById(R.id.replyusername_tv)).getText().toString());
	}

	private static ListView list(android.app.Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger drag on the comment list, down (positive) or up (negative), then released. */
	private static void pull(VideoDetailActivity a, float dy) {
		ListView list = list(a, R.id.replaylistview);
		int end = dy < 0 ? list.getCount() - 1 : 0;
		Host.waitFor(() -> {
			list.setSelection(end);
			return (dy < 0 ? list.getLastVisiblePosition() : list.getFirstVisiblePosition()) == end;
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		View v = a.findViewById(R.id.replaylistview);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 40, 0));
			System.out.println("DEBUGPULL " + i + " " + ((PullToRefreshListView) v).getState() + " " + v.getScrollY() + " first=" + list.getFirstVisiblePosition()+ " top=" + list.getChildAt(0).getTop() + " " + ((PullToRefreshListView) v).isRefreshing());
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
		try { java.lang.reflect.Field f = a.viewUtil.getClass().getDeclaredField("isComplate"); f.setAccessible(true);
		java.lang.reflect.Field f2 = a.viewUtil.getClass().getDeclaredField("pageNo"); f2.setAccessible(true);
		System.out.println("DEBUGUP " + ((PullToRefreshListView) v).getState() + " complete=" + f.get(a.viewUtil) + " page=" + f2.get(a.viewUtil) + " count=" + count(list)); } catch (Exception e) { throw new RuntimeException(e); }
	}
}
