/*
 * Opens every activity the manifest declares, with the application signed in, and records each one
 * that throws or inflates nothing into its content view. The loop keeps going past failures, so
 * one run reports every broken screen at once.
 */
package com.android.microradio;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.android.microradio.activity.bestselect.model.VideoBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity the manifest declares starts and inflates (signed in, with the extras it reads). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyDeclaredActivityOpens() throws Exception {
		String server = Host.backend();
		// Signs in before any screen is built, so each screen opens as it would for a signed-in
		// user.
		Host.signIn(RuntimeEnvironment.getApplication());
		// One VideoBean, with its file URL on the served host, goes into the "data" extra of every
		// intent.
		VideoBean video = new VideoBean();
		video.name = "直播间探班";
		video.videoid = "v1";
		video.url = server + "/files/v1.mp4";
		ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// With zero declared activities the loop would pass without checking anything, so a short
		// manifest read fails here first.
		assertTrue(declared.length > 20);
		List<String> failed = new ArrayList<>();
		for (ActivityInfo info : declared) {
			// A fresh intent per screen, so the url extra added for the web view never reaches the
			// screens after it.
			Intent intent = new Intent().putExtra("id", "16004").putExtra("name", "音乐排行榜").putExtra("phone", "13900000000").putExtra("data", video);
			if (info.name.endsWith(".WebviewActivity")) {
				intent.putExtra("url", server + "/pages/t1.html");
			}
			try {
				// asSubclass throws ClassCastException for a class that is not an Activity, and
				// the catch below records it.
				Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
				if (((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 0) {
					failed.add(info.name + ": shows nothing");
				}
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
			}
		}
		// The message lists each failure on its own line.
		assertTrue(String.join("\n", failed), failed.isEmpty());
	}
}
