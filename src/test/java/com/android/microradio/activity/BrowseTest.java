/*
 * Drives the browsing screens against the served data: the main screen's home page; the channel,
 * video and subject fragments, each hosted in a bare FragmentActivity; search; the content list;
 * and the three "all" lists. Each test taps rows as a user would, then checks the activity started
 * through assertStarted or the PlayService intent through played. Host.answering swaps in other
 * answers to check empty or failed loads. pull drives a released pull-to-refresh through the
 * library's private members, and row builds rows straight from the adapter, so no layout pass is
 * needed.
 */
package com.android.microradio.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.activity.bestselect.AllMediaActivity;
import com.android.microradio.activity.bestselect.AllUserActivity;
import com.android.microradio.activity.bestselect.AllVideoActivity;
import com.android.microradio.activity.bestselect.model.VideoBean;
import com.android.microradio.activity.channel.ChannelFragment;
import com.android.microradio.activity.content.ContentAdapter;
import com.android.microradio.activity.content.ContentListActivity;
import com.android.microradio.activity.login.LoginSelectActivity;
import com.android.microradio.activity.search.SearchFragment;
import com.android.microradio.activity.subject.SubjectFragment;
import com.android.microradio.activity.subject.SubjectListActivity;
import com.android.microradio.activity.subject.model.SubjectBiz;
import com.android.microradio.activity.video.VideoDetailActivity;
import com.android.microradio.activity.video.VideoFragment;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.service.PlayService;
import com.android.microradio.utils.Const;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.utils.NetTools;
import com.android.microradio.view.TopBar;
import com.android.volley.CacheDispatcher;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 11: the home pages, search, the content list and the "all" lists. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * The server address, taken before every test. The channel test sets it as the
	 * microradio.server property and puts it back afterwards.
	 */
	private String server;

	@Before
	public void setUp() {
		server = Host.backend();
	}

	@Test
	public void indexPageFillsPlaysAndOpensMore() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		LinearLayout channels = (LinearLayout) main.findViewById(R.id.hotchannel_content);
		LinearLayout picks = (LinearLayout) main.findViewById(R.id.beastmedia_content);
		// The channel rows arrive after the request returns, hence the wait. The other section
		// counts are read right after without waiting, so they must be filled by the same load.
		Host.waitFor(() -> channels.getChildCount() == 4);
		assertEquals(3, picks.getChildCount());
		assertEquals(3, ((ViewPager) main.findViewById(R.id.imageivew_viewpager)).getAdapter().getCount());
		assertEquals(3, ((ViewPager) main.findViewById(R.id.morehotuser_viewpager)).getAdapter().getCount());
		// Pick 1 of 3 starts PlayService with the whole list of three, index 1 and tag
		// "bestselect", and then starts PlayActivity.
		picks.getChildAt(1).performClick();
		assertEquals("1600501", played("bestselect", 1, 3).channelid);
		assertStarted(main, PlayActivity.class);
		// Channel 2 of 4 plays its live stream, so the played bean carries the live URL.
		channels.getChildAt(2).performClick();
		assertTrue(played("indexchannel", 2, 4).url.endsWith("/live/traffic/live.m3u8"));
		assertStarted(main, PlayActivity.class);
		((ViewGroup) main.findViewById(R.id.videocontent)).getChildAt(0).performClick();
		assertEquals("直播间探班", ((VideoBean) assertStarted(main, VideoDetailActivity.class).getSerializableExtra("data")).name);
		main.findViewById(R.id.moremedia_tv).performClick();
		assertStarted(main, AllMediaActivity.class);
		main.findViewById(R.id.morevideo_tv).performClick();
		assertStarted(main, AllVideoActivity.class);
		main.findViewById(R.id.morehotuser_tv).performClick();
		// More users switches the main pager to page 3 instead of starting an activity, so the
		// check waits on the current item rather than calling assertStarted.
		Host.waitFor(() -> ((ViewPager) main.findViewById(R.id.mainviewpager)).getCurrentItem() == 3);
		// a pull asks again and fills the page anew
		channels.removeAllViews();
		PullToRefreshBase<?> page = (PullToRefreshBase<?>) main.findViewById(R.id.indexscrollview);
		pull(page, PullToRefreshBase.Mode.PULL_FROM_START);
		Host.waitFor(() -> channels.getChildCount() == 4);
		// a video without its videos array: the sections after it are still read
		Host.answering("{\"Q5\":[],\"Q1\":[{\"title\":\"无视频\"}],\"Q2\":[{\"title\":\"林晓\"}],\"Q3\":[],\"Q4\":[]}");
		pull(page, PullToRefreshBase.Mode.PULL_FROM_START);
		Host.waitFor(() -> ((ViewPager) main.findViewById(R.id.morehotuser_viewpager)).getAdapter().getCount() == 1);
		// Ends the custom-answer case. Every Host.answering use in this class is followed by a
		// Host.backend() call.
		Host.backend();
		// destroyed, the home page leaves no handler on its views
		controller.pause().stop().destroy();
		// The handler is static, so if it were still set it would outlive the destroyed activity.
		assertNull(HomeFragment.handler);
	}

	/** A Wi-Fi-only tablet (no mobile network) loads and reloads the index page; the timed gets share one Volley queue. */
	@Test
	public void indexPageOnWifiOnlyTabletSharesOneQueue() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// No mobile network info, plus a connected Wi-Fi one. isGPRSActive must then report false,
		// which is the case this test covers.
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(NetTools.getInstance().isGPRSActive(app));
		// Counts the live Volley cache threads before the screen opens. Three loads may add at
		// most one, so the check passes only if the loads share a queue.
		long queues = volleyQueues();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout channels = (LinearLayout) main.findViewById(R.id.hotchannel_content);
		for (int load = 0; load < 3; load++) {
			if (load > 0) {
				// Loads after the first start from empty rows and a pull, so each wait sees that
				// load's rows.
				channels.removeAllViews();
				pull((PullToRefreshBase<?>) main.findViewById(R.id.indexscrollview), PullToRefreshBase.Mode.PULL_FROM_START);
			}
			Host.waitFor(() -> channels.getChildCount() == 4);
		}
		assertTrue(volleyQueues() <= queues + 1);
	}

	/** Live Volley queues, one cache thread each. */
	private static long volleyQueues() {
		// Each Volley RequestQueue runs one CacheDispatcher thread, so counting the live ones
		// counts the queues started. Threads left over from earlier tests are counted as well,
		// which is why the test compares against a count taken at its start.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher && t.isAlive()).count();
	}

	@Test
	public void channelPagePlaysAndToastsAnEmptyAnswer() throws Exception {
		FragmentActivity host = host(new ChannelFragment());
		AbsListView grid = list(host, R.id.channelgridview);
		// Six channels load. Tapping index 4 plays the whole list of six from that position, with
		// tag "channel".
		Host.waitFor(() -> grid.getAdapter().getCount() == 6);
		row(grid, 4).performClick();
		assertEquals("经济广播", played("channel", 4, 6).name);
		assertStarted(host, PlayActivity.class);
		// Pointing the server property at a path with no answer makes the next ChannelFragment
		// load fail. The finally block restores the address even if the check throws, so later
		// steps and tests reach the server.
		System.setProperty("microradio.server", server + "/none");
		try {
			host(new ChannelFragment());
			// The toast only appears once the failed request returns, so the test waits before
			// reading its text.
			Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(host.getString(R.string.load_faild), ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("microradio.server", server);
		}
		// an answer without its documents is a failed load too
		ShadowToast.reset();
		Host.answering("{}");
		host(new ChannelFragment());
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(host.getString(R.string.load_faild), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoPagePagesAndOpensTheVideo() throws Exception {
		FragmentActivity host = host(new VideoFragment());
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) host.findViewById(R.id.video_listview);
		AbsListView list = list(host, R.id.video_listview);
		// The first page holds 10 rows. A pull from the end adds the next page, which has one row
		// (11), and a pull from the start reloads only the first page (back to 10).
		Host.waitFor(() -> count(list) == 10);
		pull(ptr, PullToRefreshBase.Mode.PULL_FROM_END);
		Host.waitFor(() -> count(list) == 11);
		pull(ptr, PullToRefreshBase.Mode.PULL_FROM_START);
		Host.waitFor(() -> count(list) == 10);
		failedPageAskedAgain(ptr);
		row(list, 1).performClick();
		assertEquals("微电影 电台往事", ((VideoBean) assertStarted(host, VideoDetailActivity.class).getSerializableExtra("data")).name);
	}

	@Test
	public void subjectPageOpensPageListAndProgramme() throws Exception {
		FragmentActivity host = host(new SubjectFragment());
		ViewPager top = (ViewPager) host.findViewById(R.id.subjectimageivew_viewpager);
		// The banner pager fills after its request. At least two child pages must exist so page()
		// can find both titles by their text.
		Host.waitFor(() -> top.getAdapter() != null && top.getChildCount() >= 2);
		// A banner with a page link opens WebviewActivity, and one naming a programme opens
		// ContentListActivity with that programme's id.
		page(top, "本周音乐排行").performClick();
		assertTrue(assertStarted(host, WebviewActivity.class).getStringExtra("url").endsWith("/pages/s1.html"));
		page(top, "自驾去远方").performClick();
		assertEquals("16005", assertStarted(host, ContentListActivity.class).getStringExtra("id"));
		// the categories arrive on their own request: a tap before them does nothing
		Host.waitFor(() -> {
			// The tap is retried inside the wait until one starts an activity, because the
			// categories may not have arrived yet. peek leaves the intent in place for
			// assertStarted below.
			host.findViewById(R.id.music_layout).performClick();
			return shadowOf(host).peekNextStartedActivity() != null;
		});
		// a pull refreshes and ends
		PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) host.findViewById(R.id.subject_scrollview);
		// The screen must end its own refresh once the pull's request returns, otherwise
		// isRefreshing stays true and the wait times out.
		pull(scroll, PullToRefreshBase.Mode.PULL_FROM_START);
		Host.waitFor(() -> !scroll.isRefreshing());
		// The music category opened SubjectListActivity with id "4", and that same intent builds
		// the list screen below.
		Intent category = assertStarted(host, SubjectListActivity.class);
		assertEquals("4", category.getStringExtra("id"));
		SubjectListActivity subjects = Robolectric.buildActivity(SubjectListActivity.class, category).setup().get();
		AbsListView grid = (AbsListView) subjects.findViewById(R.id.subjectgridview);
		// One subject comes back. Tapping it opens its programme with both the id and the name
		// extras.
		Host.waitFor(() -> grid.getAdapter().getCount() == 1);
		row(grid, 0).performClick();
		Intent programme = assertStarted(subjects, ContentListActivity.class);
		assertEquals("16004", programme.getStringExtra("id"));
		assertEquals("音乐排行榜", programme.getStringExtra("name"));

		// answers without their lists are failed loads
		Host.answering("{}");
		SubjectListActivity none = Robolectric.buildActivity(SubjectListActivity.class, category).setup().get();
		// With no list in the answer, the progress bar ends hidden and the empty image is shown.
		Host.waitFor(() -> none.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty_imageview).getVisibility());
		List<Object> banner = new ArrayList<>();
		// A callback with no list is recorded as the string "null", since String.valueOf(null)
		// gives that. This lets the wait tell a null result from no callback at all.
		new SubjectBiz().obtainSubjectTop(host, list -> banner.add(String.valueOf(list)));
		Host.waitFor(() -> !banner.isEmpty());
		assertEquals("null", banner.get(0));
	}

	@Test
	public void searchListsMatchesOnlyForAKeywordThatMatches() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TopBar) main.findViewById(R.id.topbar)).search_button.performClick();
		// Idles the main looper so the fragment change posted by the search button has run before
		// the fragment is looked up.
		shadowOf(main.getMainLooper()).idle();
		Fragment search = main.getSupportFragmentManager().findFragmentById(R.id.maincontent);
		assertTrue(search instanceof SearchFragment);
		EditText keyword = (EditText) search.getView().findViewById(R.id.search_edittext);
		View button = search.getView().findViewById(R.id.search_button);
		AbsListView results = (AbsListView) search.getView().findViewById(R.id.searchresult_listview);
		// A keyword of only spaces opens no dialog, so the latest dialog stays null.
		keyword.setText("  ");
		button.performClick();
		assertNull(ShadowDialog.getLatestDialog());
		// A keyword with no match ends in the search-failed toast.
		keyword.setText("没有这个节目");
		button.performClick();
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.search_faild), ShadowToast.getTextOfLatestToast());
		// an answer without programs fails alike
		ShadowToast.reset();
		Host.answering("{}");
		// The same keyword again, now met with the "{}" answer. The reset above ensures the wait
		// sees only this toast.
		button.performClick();
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.search_faild), ShadowToast.getTextOfLatestToast());
		Host.backend();
		// This keyword matches one programme, and its row opens content list 16010.
		keyword.setText("健康");
		button.performClick();
		Host.waitFor(() -> results.getAdapter().getCount() == 1);
		row(results, 0).performClick();
		assertEquals("16010", assertStarted(main, ContentListActivity.class).getStringExtra("id"));
	}

	@Test
	public void contentListShowsStatePlaysAndSubscribesAfterSignIn() throws Exception {
		// Signed out, so the first subscribe tap leads to LoginSelectActivity.
		MyApplication.userBean = null;
		Intent open = new Intent().putExtra("id", "16008").putExtra("name", "文艺午后").putExtra("channelname", "文艺午后");
		ContentListActivity content = Robolectric.buildActivity(ContentListActivity.class, open).setup().get();
		ListView list = (ListView) content.findViewById(R.id.content_listview);
		Host.waitFor(() -> list.getAdapter().getCount() == 2);
		// item 0 is downloaded: its row and its file, as DownloadService leaves them
		BaseBean done = ((ContentAdapter) list.getAdapter()).list.get(0);
		// Rows built after this step reflect the download: row 0 shows its result text and hides
		// its download button, while row 1 keeps the button.
		MyApplication.dbHelper.insertDownloadList(done, 0);
		File file = new File(Const.DEFAULT_DOWNLOADLIST_FOLDER, done.name + ".mp3");
		file.getParentFile().mkdirs();
		file.createNewFile();
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.downresult_textview).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.download_layout).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.download_layout).getVisibility());
		// Playing row 1 of 2 sends the list of two with index 1, tagged with the programme id
		// 16008.
		row(list, 1).findViewById(R.id.item).performClick();
		assertEquals("文艺午后 第2期", played("16008", 1, 2).name);
		assertStarted(content, PlayActivity.class);
		View subscribe = content.findViewById(R.id.booklayout);
		subscribe.performClick();
		assertStarted(content, LoginSelectActivity.class);
		Host.signIn(content);
		// Once signed in, the same tap subscribes. It disables the button and shows the success
		// toast.
		subscribe.performClick();
		Host.waitFor(() -> !subscribe.isEnabled());
		assertEquals(content.getString(R.string.do_success), ShadowToast.getTextOfLatestToast());
		// A new screen for the same programme starts with subscribe disabled, so the subscription
		// is read back from the server.
		ContentListActivity again = Robolectric.buildActivity(ContentListActivity.class, open).setup().get();
		Host.waitFor(() -> !again.findViewById(R.id.booklayout).isEnabled());
	}

	@Test
	public void allListsPlayOpenTheVideoAndTheUsersPage() throws Exception {
		AllMediaActivity media = Robolectric.buildActivity(AllMediaActivity.class).setup().get();
		AbsListView list = list(media, R.id.listview);
		// Each list shows four rows. Media row 3 of 4 plays with tag "bestselect", video row 2
		// opens video v3, and user row 0 opens that user's page.
		Host.waitFor(() -> count(list) == 4);
		row(list, 3).performClick();
		assertEquals("财经早知道 第1期", played("bestselect", 3, 4).name);
		assertStarted(media, PlayActivity.class);
		failedPageAskedAgain((PullToRefreshBase<?>) media.findViewById(R.id.listview));
		AllVideoActivity videos = Robolectric.buildActivity(AllVideoActivity.class).setup().get();
		AbsListView list2 = list(videos, R.id.listview);
		Host.waitFor(() -> count(list2) == 4);
		row(list2, 2).performClick();
		assertEquals("v3", ((VideoBean) assertStarted(videos, VideoDetailActivity.class).getSerializableExtra("data")).videoid);
		failedPageAskedAgain((PullToRefreshBase<?>) videos.findViewById(R.id.listview));
		// the first page starts with the first user
		AllUserActivity users = Robolectric.buildActivity(AllUserActivity.class).setup().get();
		AbsListView list3 = list(users, R.id.listview);
		Host.waitFor(() -> count(list3) == 4);
		// Row 0 must be the first user. If the first page started at a later offset, this name
		// would differ.
		View first = row(list3, 0);
		assertEquals("林晓", ((TextView) first.findViewById(R.id.title_textview)).getText().toString());
		first.performClick();
		assertTrue(assertStarted(users, WebviewActivity.class).getStringExtra("url").endsWith("/pages/u1.html"));
		failedPageAskedAgain((PullToRefreshBase<?>) users.findViewById(R.id.listview));
	}

	@Test
	public void jsonValuesDecodeAndBlankCheck() throws Exception {
		// Worked example: "&amp;lt;b&amp;gt; x+y%20" must decode to "<b> x y%20". The entities are
		// undone through both levels, "+" becomes a space, and "%20" is left as it is.
		JSONObject o = new JSONObject("{\"a\":\"&amp;lt;b&amp;gt; x+y%20\",\"n\":null}");
		assertEquals("<b> x y%20", JsonUtils.validStringIsNull(o, "a"));
		// A JSON null and a missing key both give null.
		assertNull(JsonUtils.validStringIsNull(o, "n"));
		assertNull(JsonUtils.validStringIsNull(o, "missing"));
		// checkStringIsNull returns true only for usable text: null, whitespace and the word
		// "null" give false, while "[]" gives true.
		assertFalse(JsonUtils.checkStringIsNull(null));
		assertFalse(JsonUtils.checkStringIsNull(" \t"));
		assertFalse(JsonUtils.checkStringIsNull("null"));
		assertTrue(JsonUtils.checkStringIsNull("[]"));
	}

	/**
	 * Puts the fragment into a bare FragmentActivity's content view. executePendingTransactions
	 * runs the add at once, so the fragment's views exist on return.
	 */
	private static FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	private static AbsListView list(Activity activity, int id) {
		// The ids name pull-to-refresh wrappers, and the AbsListView inside them holds the
		// adapter.
		return (AbsListView) ((PullToRefreshAdapterViewBase<?>) activity.findViewById(id)).getRefreshableView();
	}

	/** Rows the list's own adapter holds, without the pull headers. */
	private static int count(AbsListView list) {
		ListView l = (ListView) list;
		// Example: 10 rows with one header view give an adapter count of 11, and this returns 10.
		// Only ListViews are accepted, because of the cast.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Row i as the list's adapter makes it, listener included. */
	private static View row(AbsListView list, int i) {
		// A ListView's adapter puts header views first, so row i sits at i + headers, while grids
		// have no headers. With no convertView the row is always newly made and detached.
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		return list.getAdapter().getView(i + headers, null, list);
	}

	private static View page(ViewPager pager, String title) {
		// Only the pages the pager currently holds as children are searched, so a title outside
		// them ends in the AssertionError.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (title.equals(((TextView) page.findViewById(R.id.title_textview)).getText().toString())) {
				return page;
			}
		}
		throw new AssertionError("no page " + title);
	}

	/** A pull in the given direction, released: the view refreshes and calls the listener the screen registered. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void pull(PullToRefreshBase ptr, PullToRefreshBase.Mode mode) throws Exception {
		// The library has no public way to trigger a pull, so the current mode, setState and the
		// refresh listener are reached through their private declarations. The mode is set first,
		// so a listener that reads it sees the end that was pulled.
		Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		Method state = PullToRefreshBase.class.getDeclaredMethod("setState", PullToRefreshBase.State.class, boolean[].class);
		current.setAccessible(true);
		listener.setAccessible(true);
		state.setAccessible(true);
		current.set(ptr, mode);
		// REFRESHING keeps isRefreshing true until the screen ends the refresh, and the waits on
		// !isRefreshing depend on that.
		state.invoke(ptr, PullToRefreshBase.State.REFRESHING, new boolean[] {true});
		((PullToRefreshBase.OnRefreshListener) listener.get(ptr)).onRefresh(ptr);
	}

	/** A pull for more whose answer fails ends its refresh; pulled again, the same page is asked for. */
	private static void failedPageAskedAgain(PullToRefreshBase<?> ptr) throws Exception {
		// The returned list is expected to record each request made while "{}" is the answer.
		// After two pulls, both entries must match, so a failed page does not move the screen on
		// to the next page.
		List<String> asked = Host.answering("{}");
		pull(ptr, PullToRefreshBase.Mode.PULL_FROM_END);
		// The first refresh must end before the second pull, so the second pull starts from the
		// state the failure left.
		Host.waitFor(() -> !ptr.isRefreshing());
		pull(ptr, PullToRefreshBase.Mode.PULL_FROM_END);
		Host.waitFor(() -> asked.size() == 2);
		assertEquals(asked.get(0), asked.get(1));
		Host.backend();
	}

	private static Intent assertStarted(Activity from, Class<?> to) {
		// Robolectric returns the earliest started activity not yet read, so calls must come in
		// the order the taps started them.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The last PlayService start: action 1 at the index of a list of the size, with the tag. */
	@SuppressWarnings("unchecked")
	private static BaseBean played(String tag, int index, int size) {
		// Reads the last service start rather than the next one, so earlier starts left unread do
		// not get in the way.
		java.util.List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		Intent play = started.get(started.size() - 1);
		assertEquals(PlayService.class.getName(), play.getComponent().getClassName());
		assertEquals(tag, play.getStringExtra("tag"));
		// Missing extras fall back to 0 and -1, so an intent without them fails these checks
		// instead of matching.
		assertEquals(1, play.getIntExtra("action", 0));
		assertEquals(index, play.getIntExtra("playindex", -1));
		ArrayList<BaseBean> list = (ArrayList<BaseBean>) play.getSerializableExtra("playlist");
		assertEquals(size, list.size());
		return list.get(index);
	}
}
