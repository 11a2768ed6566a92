/*
 * Checks MainActivity's user-center popup and the three-screen phone binding against the server
 * from Host.backend(). Before each test the server is set up and the static user cleared, so every
 * test starts signed out. weChatSignIn signs in through LoginBiz and waits; openMenu clicks the
 * user-center button and returns the content of the popup the application shadow last recorded, so
 * it is called again whenever the menu must show a new user. The bind test runs the input,
 * check-code and result screens in turn, then hands each result back up the chain.
 */
package com.android.microradio.activity.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.activity.HomeFragment;
import com.android.microradio.activity.MainActivity;
import com.android.microradio.activity.login.biz.LoginBiz;
import com.android.microradio.activity.search.SearchFragment;
import com.android.microradio.activity.usercenter.CollectListActivity;
import com.android.microradio.activity.usercenter.DownloadListActivity;
import com.android.microradio.activity.usercenter.MyBooksActivity;
import com.android.microradio.activity.usercenter.bind.BindResultActivity;
import com.android.microradio.activity.usercenter.bind.InputCheckCodeActivity;
import com.android.microradio.activity.usercenter.bind.InputPhoneActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 and 19: the user menu (entries, bind rule, logout) and binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class UserMenuTest {
	private String server;

	@Before
	public void setUp() {
		// Kept for the portrait address weChatSignIn passes.
		server = Host.backend();
		// userBean is static, so it is cleared to start each test signed out.
		MyApplication.userBean = null;
	}

	@Test
	public void menuShowsUserAndOpensItsEntries() {
		weChatSignIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = openMenu(main);
		// The name given to loginWx in weChatSignIn.
		assertEquals("微信听众", text(menu, R.id.username_tv));
		assertEquals(main.getString(R.string.version_prefix) + " 1.0", text(menu, R.id.version_tv));
		// The portrait comes from the server asynchronously, so this polls until the portrait
		// view's background is cleared.
		Host.waitFor(() -> menu.findViewById(R.id.userimageview).getBackground() == null);
		// a WeChat user without a phone is offered to bind one
		assertEquals(View.VISIBLE, menu.findViewById(R.id.updateinfo_tv).getVisibility());
		// Each pair is a menu entry and the screen its click must start; the bind entry is last,
		// as it shows only for this WeChat user without a phone.
		Object[][] entries = {{R.id.booklist_tv, MyBooksActivity.class}, {R.id.downloadlist_tv, DownloadListActivity.class},
				{R.id.collectlist_tv, CollectListActivity.class}, {R.id.updateinfo_tv, InputPhoneActivity.class}};
		for (Object[] e : entries) {
			menu.findViewById((Integer) e[0]).performClick();
			// Host.next takes the started intent off the queue and checks its class, so each entry
			// is matched against its own start.
			Host.next(main, (Class<?>) e[1]);
		}
		// Host.signIn replaces the WeChat user; the menu is opened afresh, as the popup returned
		// earlier shows the old user.
		Host.signIn(main);
		assertEquals(View.GONE, openMenu(main).findViewById(R.id.updateinfo_tv).getVisibility());
	}

	@Test
	public void logoutClearsTheUserAndShowsHome() {
		// Signed in before MainActivity is built, so the screen starts with a user.
		Host.signIn(RuntimeEnvironment.getApplication());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Moving to the search tab first lets the checks below prove that logout goes back to
		// home.
		main.findViewById(R.id.search_button).performClick();
		// Runs the posted tab switch.
		shadowOf(Looper.getMainLooper()).idle();
		openMenu(main).findViewById(R.id.logout_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The popup is closed as soon as logout is tapped, before the confirm dialog.
		assertFalse(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MyApplication.userBean);
		// The user saved under "userinfo" is removed too, so a restart does not sign back in.
		assertNull(Utils.readObjectFromFile(main, "userinfo"));
		int tabs = 0;
		// Only the two tab fragments count: Home must be shown and Search hidden, so isHidden
		// equals being the SearchFragment.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment || f instanceof SearchFragment) {
				tabs++;
				assertEquals(f instanceof SearchFragment, f.isHidden());
			}
		}
		// Exactly one of each, so logout added no second home fragment.
		assertEquals(2, tabs);
		// Both nav icons are back to the drawables of the home tab state.
		assertEquals(R.drawable.index_nav_fx2, shadowOf(main.findViewById(R.id.indexnav_img1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.index_nav_ss, shadowOf(main.findViewById(R.id.indexnav_img2).getBackground()).getCreatedFromResId());
	}

	@Test
	public void bindPhoneSetsTheMobile() {
		weChatSignIn();
		InputPhoneActivity input = Robolectric.buildActivity(InputPhoneActivity.class).setup().get();
		// Host.assertToast clicks the button with the field empty and expects the empty-phone
		// toast.
		Host.assertToast(input, R.id.sendcode_button, R.string.empty_phone);
		// A new 11-digit number each run, so the server has not bound it yet; e.g. nanoTime
		// 123456789012 gives "137123456789012", cut to "13712345678".
		String phone = ("137" + System.nanoTime()).substring(0, 11);
		((EditText) input.findViewById(R.id.phone_textview)).setText(phone);
		input.findViewById(R.id.sendcode_button).performClick();
		// Sending the code goes through the server, so the start is awaited before Host.next
		// checks it.
		Host.waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
		Intent codeIntent = Host.next(input, InputCheckCodeActivity.class);

		InputCheckCodeActivity check = Robolectric.buildActivity(InputCheckCodeActivity.class, codeIntent).setup().get();
		Host.assertToast(check, R.id.sendcode_button, R.string.empty_checkcode);
		// The code the backend keeps for this phone; the next line types a six-digit code that
		// differs from it, so the first try is surely wrong.
		String code = backend.Backend.code(phone, "0");
		((EditText) check.findViewById(R.id.checkcode_textview)).setText(code.equals("000000") ? "111111" : "000000");
		check.findViewById(R.id.sendcode_button).performClick();
		// The wrong code gets the error toast and leaves the mobile unset.
		Host.waitFor(() -> check.getString(R.string.checkcode_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MyApplication.userBean.mobile);
		((EditText) check.findViewById(R.id.checkcode_textview)).setText(code);
		check.findViewById(R.id.sendcode_button).performClick();
		Host.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		Intent resultIntent = Host.next(check, BindResultActivity.class);
		// The right code writes the phone into the signed-in user.
		assertEquals(phone, MyApplication.userBean.mobile);

		BindResultActivity result = Robolectric.buildActivity(BindResultActivity.class, resultIntent).setup().get();
		result.findViewById(R.id.sendcode_button).performClick();
		// Host.returnResult hands each finished screen's result back to the one that started it,
		// innermost first, after which the first screen must be finishing too.
		Host.returnResult(check, resultIntent, result);
		Host.returnResult(input, codeIntent, check);
		assertTrue(input.isFinishing());
	}

	/** A WeChat account with a portrait, signed in through the app's LoginBiz. */
	private void weChatSignIn() {
		new LoginBiz().loginWx(RuntimeEnvironment.getApplication(), "wx" + System.nanoTime(), "微信听众", true, server + "/files/c1.png", null);
		// loginWx finishes asynchronously, so the user is awaited.
		Host.waitFor(() -> MyApplication.userBean != null);
	}

	private static View openMenu(MainActivity main) {
		main.findViewById(R.id.usercenter_button).performClick();
		// The menu is a PopupWindow, so its content view is taken from the last one the
		// application shadow saw.
		return shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String text(View menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}


}
