/*
 * Follows the start path end to end. It checks the application state filled at launch and taps the
 * guide pager through its three pages until the main screen is started with the guide's "path"
 * extra passed on. It then checks that the destroyed guide has left the application's list of open
 * activities and that the main screen starts LoginService and shows the served index text.
 * Finally, a back press on the main screen opens a dialog instead of leaving.
 */
package com.android.microradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.microradio.activity.MainActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.service.LoginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

	@Test
	public void launcherLeadsToMainWhichShowsServedIndex() {
		Host.backend();
		// Before any screen exists, the application must already map channel names to EPG
		// addresses and read its download table.
		assertEquals("http://203.0.113.10/epg/news.json", MyApplication.epgMap.get("新闻广播"));
		assertNotNull(MyApplication.dbHelper.queryDownList());

		ActivityController<GuideActivity> guideScreen = Robolectric.buildActivity(GuideActivity.class, new Intent().putExtra("path", "p")).setup();
		GuideActivity guide = guideScreen.get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Before each tap nothing has been started and the pager sits on the page equal to the tap
		// count, so each tap moves exactly one page. Only after the third tap is the next screen
		// started.
		for (int page = 0; page < 3; page++) {
			assertNull(shadowOf(guide).getNextStartedActivity());
			assertEquals(page, pager.getCurrentItem());
			Launch.tapCurrentPage(pager);
			Host.waitFor(() -> true);
		}
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("p", next.getStringExtra("path"));
		assertTrue(guide.isFinishing());
		guideScreen.pause().stop().destroy(); // a destroyed screen leaves the list of open ones
		assertFalse(MyApplication.activityList.contains(guide));

		// Built without an intent. Its setup starts LoginService, which is the next service start
		// the application records.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		Host.waitFor(() -> Launch.texts(main.getWindow().getDecorView()).contains("春季音乐节开幕"));
		// Back on the main screen shows a confirmation dialog rather than finishing the activity.
		main.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
