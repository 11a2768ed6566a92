package com.android.microradio.activity.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.activity.content.BooksBiz;
import com.android.microradio.activity.content.CollectBiz;
import com.android.microradio.activity.content.ContentListActivity;
import com.android.microradio.model.BaseBean;
import com.android.microradio.service.PlayService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20 and 21: the signed-in user's collections and subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {
	private Application app;
	private String server;

	@Before
	public void signIn() {
		server = Host.backend();
		app = RuntimeEnvironment.getApplication();
		Host.signIn(app);
	}

	@Test
	public void collectionsListRemoveAddAgainPlay() {
		// No collection yet: the empty image and load_faild.
		CollectListActivity empty = Robolectric.buildActivity(CollectListActivity.class).setup().get();
		Host.waitFor(() -> empty.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_imageview).getVisibility());
		assertEquals(app.getString(R.string.load_faild), ShadowToast.getTextOfLatestToast());

		// Collected as PlayActivity's collect button does.
		String url = server + "/files/1600401.mp3";
		CollectBiz.getInstance().addCollect(app, "1600401", "音乐排行榜 第1期", url, server + "/files/g16004.png", null);
		Host.waitFor(() -> collected().size() == 1);

		CollectListActivity screen = Robolectric.buildActivity(CollectListActivity.class).setup().get();
		ListView lv = screen.findViewById(R.id.collect_listview);
		Host.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(View.GONE, screen.findViewById(R.id.empty_imageview).getVisibility());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("音乐排行榜 第1期", text(row, R.id.contentname_textview));

		row.findViewById(R.id.collectlayout).performClick();
		Host.waitFor(() -> app.getString(R.string.cancelcollect_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(collected().isEmpty());
		row.findViewById(R.id.collectlayout).performClick();
		Host.waitFor(() -> app.getString(R.string.do_success).equals(ShadowToast.getTextOfLatestToast()));
		List<BaseBean> again = collected();
		assertEquals(1, again.size());
		assertEquals(url, again.get(0).url);
		assertEquals("1600401", again.get(0).channelid);

		row.findViewById(R.id.item).performClick();
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(PlayService.class.getName(), play.getComponent().getClassName());
		assertEquals(PlayService.START_PLAY, play.getIntExtra(PlayService.FLAG_ACTION, -1));
		assertEquals("collect", play.getStringExtra(PlayService.FLAG_TAG));
		BaseBean chosen = ((List<BaseBean>) play.getSerializableExtra(PlayService.FLAG_PLAYLIST)).get(play.getIntExtra(PlayService.FLAG_PLAYINDEX, -1));
		assertEquals(url, chosen.url);
		assertEquals("1600401", chosen.channelid);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("collect", opened.getStringExtra("tag"));
	}

	@Test
	public void subscriptionsListOpenUnsubscribe() {
		// Subscribed as ContentListActivity's subscribe button does.
		String img = server + "/files/g16004.png";
		new BooksBiz().addBooks(app, "16004", "音乐排行榜", img, 3, null);
		Host.waitFor(() -> subscribed() == 1);

		System.out.println("DBGP setup at " + System.currentTimeMillis()); org.robolectric.shadows.ShadowLog.stream = System.out;
		Thread mainT = Thread.currentThread();
		new Thread(() -> { for (int k = 0; k < 3; k++) { try { Thread.sleep(2500); } catch (InterruptedException e) {} for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { String st = java.util.Arrays.toString(e.getValue()); if (e.getKey() == mainT || st.contains("loopj") || st.contains("apache.http")) System.out.println("DBGW " + k + " " + e.getKey() + " " + st.substring(0, Math.min(2500, st.length()))); } } }).start();
		com.loopj.android.http.AsyncHttpClient probe = new com.loopj.android.http.AsyncHttpClient();
		probe.setTimeout(5000);
		try { probe.post(app, server + "/JSVO/services/subscribe/query", new org.apache.http.entity.StringEntity("{\"userid\":\"" + com.android.microradio.application.MyApplication.userBean.id + "\",\"pageIndex\":\"1\",\"pageSize\":\"10\"}", "UTF-8"), "application/json", new com.loopj.android.http.AsyncHttpResponseHandler() {
			@Override protected void sendMessage(android.os.Message msg) { System.out.println("DBGR send " + msg.what + " on " + Thread.currentThread() + " intr=" + Thread.currentThread().isInterrupted() + " at " + System.currentTimeMillis()); super.sendMessage(msg); }
			@Override protected void handleMessage(android.os.Message msg) { System.out.println("DBGR handle " + msg.what + " at " + System.currentTimeMillis()); super.handleMessage(msg); }
			@Override public void onSuccess(int c, String content) { System.out.println("DBGR ok " + content); }
			@Override public void onFailure(Throwable e, String content) { System.out.println("DBGR fail " + e + content); }
		}); } catch (Exception e) { throw new RuntimeException(e); }
		MyBooksActivity screen = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
		System.out.println("DBGP setup done at " + System.currentTimeMillis());
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { String st = java.util.Arrays.toString(e.getValue()); if (st.contains("loopj") || st.contains("apache.http")) System.out.println("DBGT " + e.getKey() + " " + st); }
		ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.mybooks_listview)).getRefreshableView();
		Adapter adapter = lv.getAdapter();
		try { Host.waitFor(() -> adapter.getCount() == 1); } catch (Throwable t) {
			android.os.MessageQueue q = android.os.Looper.getMainLooper().getQueue();
			try { java.lang.reflect.Field f = android.os.MessageQueue.class.getDeclaredField("mMessages"); f.setAccessible(true);
				android.os.Message m = (android.os.Message) f.get(q);
				java.lang.reflect.Field nf = android.os.Message.class.getDeclaredField("next"); nf.setAccessible(true);
				long now = android.os.SystemClock.uptimeMillis();
				while (m != null) { System.out.println("DBGQ when=" + (m.getWhen() - now) + " target=" + m.getTarget() + " cb=" + m.getCallback() + " what=" + m.what + " async=" + m.isAsynchronous()); m = (android.os.Message) nf.get(m); }
			} catch (Exception e) { e.printStackTrace(System.out); }
			long t0 = System.currentTimeMillis();
			while (adapter.getCount() != 1 && System.currentTimeMillis() - t0 < 60000) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); try { Thread.sleep(50); } catch (InterruptedException e) {} }
			System.out.println("DBGL late " + adapter.getCount() + " after " + (System.currentTimeMillis() - t0) + " at " + System.currentTimeMillis() + " toast " + ShadowToast.getTextOfLatestToast());
			throw t; }
		View row = adapter.getView(0, null, lv);
		assertEquals("音乐排行榜", text(row, R.id.books_name_textview));
		assertTrue(text(row, R.id.itemnum_textview).endsWith("3"));

		row.findViewById(R.id.item).performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContentListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("16004", opened.getStringExtra("id"));
		assertEquals("音乐排行榜", opened.getStringExtra("name"));
		assertEquals(img, opened.getStringExtra("imgurl"));

		// The dialog's cancel keeps it; its delete unsubscribes.
		row.findViewById(R.id.delete_imageview).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> true);
		assertEquals(1, subscribed());
		row.findViewById(R.id.delete_imageview).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> adapter.getCount() == 0);
		assertEquals(app.getString(R.string.cancelbooks_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_imageview).getVisibility());
		assertEquals(0, subscribed());
	}

	@Test
	public void zzScratch() throws Exception {
		for (int k = 0; k < 3; k++) {
		List<Integer> got = new ArrayList<>();
		long t0 = System.currentTimeMillis();
		new BooksBiz().obtainBooks(app, 1, 10, (m, list) -> got.add(list == null ? -1 : list.size()));
		Thread.sleep(3000 + 3000 * k);
		long t1 = System.currentTimeMillis();
		while (got.isEmpty() && System.currentTimeMillis() - t1 < 20000) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20); }
		System.out.println("DBGZ sleep " + (3000 + 3000 * k) + " got " + got + " after " + (System.currentTimeMillis() - t1));
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The user's first page of collections, as CollectListActivity asks for it. */
	private List<BaseBean> collected() {
		List<List<BaseBean>> got = new ArrayList<>();
		CollectBiz.getInstance().obtainCollect(app, 0, 10, (m, list) -> got.add(list == null ? new ArrayList<>() : list));
		Host.waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	/** How many subscriptions the user's first page holds, as MyBooksActivity asks for it. */
	private int subscribed() {
		List<Integer> got = new ArrayList<>();
		new BooksBiz().obtainBooks(app, 1, 10, (m, list) -> got.add(list == null ? 0 : list.size()));
		Host.waitFor(() -> !got.isEmpty());
		System.out.println("DBGP poll " + got + " at " + System.currentTimeMillis());
		return got.get(0);
	}
}
