/*
 * Robolectric tests that attach fragments to a bare FragmentActivity and check which screen or
 * service each tap starts. open() stores the activity it builds in the shared host field, and
 * tap() reads started activities from that field, so every test must call open first. The first
 * test loads the best-select screen from the backend Host.backend() starts, waits for its progress
 * bar to hide, then taps the banner pages, the first pick tile and the first channel tile. The
 * second test checks the DaKa grid's size and its first tile's image.
 */
package com.android.microradio.activity.bestselect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.activity.WebviewActivity;
import com.android.microradio.activity.content.ContentListActivity;
import com.android.microradio.activity.daka.DaKaFragment;
import com.android.microradio.model.BaseBean;
import com.android.microradio.service.PlayService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BestSelectTest {

	/**
	 * Set by open() and read by tap(); it holds whichever activity the latest open() built.
	 */
	private FragmentActivity host;

	private View open(Fragment fragment) {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// The commit alone is queued, and running the pending transactions at once creates the
		// fragment's view before getView() is called.
		host.getSupportFragmentManager().executePendingTransactions();
		return fragment.getView();
	}

	private Intent tap(View view) {
		view.performClick();
		// getNextStartedActivity removes the intent it returns, so each tap sees only what its own
		// click started, or null if it started nothing.
		return shadowOf(host).getNextStartedActivity();
	}

	/** The first tile of a section row (row 0: picks, row 1: channels). */
	private View tile(ListView list, int row) {
		// Adapter position 0 is the banner head, so section rows start at 1: row 0 reads position
		// 1 and row 1 reads position 2, matching the count of 3 asserted below.
		View item = list.getAdapter().getView(row + 1, null, list);
		// The tile is found two getChildAt(0) steps below itemcontent, so a change to the item
		// layout's nesting breaks this lookup.
		return ((ViewGroup) ((ViewGroup) item.findViewById(R.id.itemcontent)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void bannerAndSectionsOpenAndPlay() {
		Host.backend();
		View view = open(new BestSelectFragment());
		Host.waitFor(() -> view.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) view.findViewById(R.id.best_listview)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// Three rows: the banner head plus the two sections that tile() reads.
		assertEquals(3, adapter.getCount());

		// the banner: isphotonews "0" opens the page, other items their content list
		View head = adapter.getView(0, null, list);
		ViewPager pager = (ViewPager) head.findViewById(R.id.imageivew_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Measuring and laying out the head at 320 by 200 lets the ViewPager build its page views,
		// which the loop below walks through.
		head.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		head.layout(0, 0, 320, 200);
		// The loop walks the pager's built child views, not its adapter, so only pages that exist
		// as views are tapped.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			String title = ((TextView) page.findViewById(R.id.title_textview)).getText().toString();
			Intent next = tap(page);
			if (title.equals("春季音乐节开幕")) {
				assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
				assertTrue(next.getStringExtra("url").endsWith("/pages/t1.html"));
			} else {
				assertEquals(ContentListActivity.class.getName(), next.getComponent().getClassName());
				// The expected id depends on the title: "16006" for that one banner, "16003" for
				// any other.
				assertEquals(title.equals("睡前故事全新上线") ? "16006" : "16003", next.getStringExtra("id"));
			}
		}

		// a pick plays the picks from its place (tag "bestselect") and opens the player
		View pick = tile(list, 0);
		assertEquals("音乐排行榜 第1期", ((TextView) pick.findViewById(R.id.title_textview)).getText().toString());
		Intent player = tap(pick);
		assertEquals(PlayActivity.class.getName(), player.getComponent().getClassName());
		// Started services are recorded on the application's shadow, not on the activity's.
		Intent play = shadowOf(host.getApplication()).getNextStartedService();
		assertEquals(PlayService.class.getName(), play.getComponent().getClassName());
		assertEquals("bestselect", play.getStringExtra("tag"));
		assertEquals(0, play.getIntExtra("playindex", -1));
		ArrayList<BaseBean> picks = (ArrayList<BaseBean>) play.getSerializableExtra("playlist");
		assertEquals(3, picks.size());
		assertTrue(picks.get(0).url.endsWith("/files/1600401.mp3"));

		// a channel opens its content list
		Intent channel = tap(tile(list, 1));
		assertEquals(ContentListActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals("16004", channel.getStringExtra("id"));
		assertEquals("音乐排行榜", channel.getStringExtra("name"));
	}

	@Test
	public void dakaGrid() {
		View view = open(new DaKaFragment());
		GridView grid = (GridView) view.findViewById(R.id.daka_gridview);
		assertEquals(12, grid.getAdapter().getCount());
		View tile = grid.getAdapter().getView(0, null, grid);
		assertNotNull(((android.widget.ImageView) tile.findViewById(R.id.user_imageview)).getDrawable());
	}
}
