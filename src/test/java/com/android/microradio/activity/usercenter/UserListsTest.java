/*
 * Robolectric tests of a signed-in user's collections and subscriptions lists. Before each test a
 * fresh backend starts and a user signs in. Items are added through CollectBiz and BooksBiz as the
 * app's buttons add them, then checked through collected() and subscribed(), which make the same
 * lookups the list screens make and block in Host.waitFor until the callback fires. Host.answering
 * makes the backend send a fixed reply and Host.backend() restores its normal answers.
 */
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
	/**
	 * The base url Host.backend() returns, used to build the file and cover urls the backend
	 * serves.
	 */
	private String server;

	@Before
	public void signIn() {
		server = Host.backend();
		app = RuntimeEnvironment.getApplication();
		Host.signIn(app);
	}

	@Test
	public void collectionsListRemoveAddAgainPlay() {
		// An answer that leaves the empty list out ends the load alike.
		Host.answering("{\"returnCode\":\"0000\",\"description\":\"成功\"}");
		CollectListActivity none = Robolectric.buildActivity(CollectListActivity.class).setup().get();
		Host.waitFor(() -> none.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		// That reply carries no list, yet loading still ends and the empty image shows.
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty_imageview).getVisibility());
		// Back to the backend's normal answers for the rest of the test.
		Host.backend();
		// No collection yet: the empty image and load_faild.
		CollectListActivity empty = Robolectric.buildActivity(CollectListActivity.class).setup().get();
		Host.waitFor(() -> empty.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_imageview).getVisibility());
		// With the backend's real empty list the screen also shows the load_faild toast.
		assertEquals(app.getString(R.string.load_faild), ShadowToast.getTextOfLatestToast());

		// Collected as PlayActivity's collect button does.
		String url = server + "/files/1600401.mp3";
		CollectBiz.getInstance().addCollect(app, "1600401", "音乐排行榜 第1期", url, server + "/files/g16004.png", null);
		// The collect call is asynchronous; waiting for exactly one item keeps the screen below
		// from loading before it lands.
		Host.waitFor(() -> collected().size() == 1);

		CollectListActivity screen = Robolectric.buildActivity(CollectListActivity.class).setup().get();
		ListView lv = screen.findViewById(R.id.collect_listview);
		// The adapter fills once the screen's own load answers.
		Host.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(View.GONE, screen.findViewById(R.id.empty_imageview).getVisibility());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("音乐排行榜 第1期", text(row, R.id.contentname_textview));

		// The collect toggle removes the item first and adds it again on the next click, each step
		// waiting for its own toast.
		row.findViewById(R.id.collectlayout).performClick();
		Host.waitFor(() -> app.getString(R.string.cancelcollect_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(collected().isEmpty());
		row.findViewById(R.id.collectlayout).performClick();
		Host.waitFor(() -> app.getString(R.string.do_success).equals(ShadowToast.getTextOfLatestToast()));
		List<BaseBean> again = collected();
		assertEquals(1, again.size());
		assertEquals(url, again.get(0).url);
		assertEquals("1600401", again.get(0).channelid);
		assertEquals(server + "/files/g16004.png", again.get(0).photo); // its cover, read back and sent again

		row.findViewById(R.id.item).performClick();
		// Tapping the row starts PlayService on the application and opens PlayActivity from the
		// screen.
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(PlayService.class.getName(), play.getComponent().getClassName());
		assertEquals(PlayService.START_PLAY, play.getIntExtra(PlayService.FLAG_ACTION, -1));
		assertEquals("collect", play.getStringExtra(PlayService.FLAG_TAG));
		// The item played is the playlist entry at playindex; a missing index gives -1 and the
		// lookup throws.
		BaseBean chosen = ((List<BaseBean>) play.getSerializableExtra(PlayService.FLAG_PLAYLIST)).get(play.getIntExtra(PlayService.FLAG_PLAYINDEX, -1));
		assertEquals(url, chosen.url);
		assertEquals("1600401", chosen.channelid);
		assertEquals(server + "/files/g16004.png", chosen.photo); // the cover the player shows
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("collect", opened.getStringExtra("tag"));

		// Removed again with the id the row kept.
		row.findViewById(R.id.collectlayout).performClick();
		Host.waitFor(() -> app.getString(R.string.cancelcollect_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(collected().isEmpty());
	}

	@Test
	public void subscriptionsListOpenUnsubscribe() {
		// An answer that leaves the empty list out ends the load alike.
		Host.answering("{\"returnCode\":\"0000\",\"description\":\"成功\"}");
		MyBooksActivity none = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
		Host.waitFor(() -> none.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty_imageview).getVisibility());
		Host.backend();

		// Subscribed as ContentListActivity's subscribe button does.
		String img = server + "/files/g16004.png";
		// Id, name, cover and an item count of 3, which the row shows below.
		new BooksBiz().addBooks(app, "16004", "音乐排行榜", img, 3, null);
		// Each subscription is awaited before the next so both are on the backend before the
		// screen loads.
		Host.waitFor(() -> subscribed() == 1);
		new BooksBiz().addBooks(app, "16005", "开车去旅行", server + "/files/g16005.png", 2, null);
		Host.waitFor(() -> subscribed() == 2);

		MyBooksActivity screen = Robolectric.buildActivity(MyBooksActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.mybooks_listview)).getRefreshableView();
		Adapter adapter = lv.getAdapter();
		// The screen's load is asynchronous, so the test waits for both rows.
		Host.waitFor(() -> adapter.getCount() == 2);
		View row = adapter.getView(0, null, lv);
		assertEquals("音乐排行榜", text(row, R.id.books_name_textview));
		assertTrue(text(row, R.id.itemnum_textview).endsWith("3"));

		row.findViewById(R.id.item).performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContentListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("16004", opened.getStringExtra("id"));
		assertEquals("音乐排行榜", opened.getStringExtra("name"));
		// The row passes its id, name and cover on to the content list.
		assertEquals(img, opened.getStringExtra("imgurl"));

		// The dialog's cancel keeps it; its delete unsubscribes.
		row.findViewById(R.id.delete_imageview).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button only closes the dialog, so the count stays at two.
		Host.waitFor(() -> true);
		assertEquals(2, subscribed());
		// Both deleted before either answer: each row's own item goes.
		View second = adapter.getView(1, null, lv);
		row.findViewById(R.id.delete_imageview).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Both deletes are confirmed before either answer arrives; each must remove its own item,
		// leaving none.
		second.findViewById(R.id.delete_imageview).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> adapter.getCount() == 0);
		assertEquals(app.getString(R.string.cancelbooks_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_imageview).getVisibility());
		// The backend holds no subscriptions either, not only the emptied adapter.
		assertEquals(0, subscribed());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The user's first page of collections, as CollectListActivity asks for it. */
	private List<BaseBean> collected() {
		List<List<BaseBean>> got = new ArrayList<>();
		// A null list becomes an empty one, so callers always get a list; collections are asked
		// for from page 0, ten at a time.
		CollectBiz.getInstance().obtainCollect(app, 0, 10, (m, list) -> got.add(list == null ? new ArrayList<>() : list));
		// Blocks until the asynchronous callback has added its result.
		Host.waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	/** How many subscriptions the user's first page holds, as MyBooksActivity asks for it. */
	private int subscribed() {
		List<Integer> got = new ArrayList<>();
		// A null list counts as zero; subscriptions are asked for from page 1, ten at a time, as
		// MyBooksActivity asks for them.
		new BooksBiz().obtainBooks(app, 1, 10, (m, list) -> got.add(list == null ? 0 : list.size()));
		Host.waitFor(() -> !got.isEmpty());
		return got.get(0);
	}
}
