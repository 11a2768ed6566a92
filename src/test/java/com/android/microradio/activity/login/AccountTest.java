/*
 * Robolectric tests of sign-in through WeChat and through an account, of registration, and of the
 * automatic sign-in LoginService does at start. MyApplication.userBean is static, so setUp clears
 * it before each test and points the app at a fresh backend. Each flow is driven one screen at a
 * time: Host.next gives the intent a screen started for the next activity, the test builds that
 * activity from it, and Host.returnResult hands a finished screen's result back to the screen that
 * opened it. A WeChat sign-in is staged by writing a PlatformDb record with weChatAccount, and
 * nanoTime-based ids and phone numbers differ on each run.
 */
package com.android.microradio.activity.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.activity.MainActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.UserBean;
import com.android.microradio.service.LoginService;
import com.android.microradio.utils.Utils;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 to 17: sign-in (WeChat and account), register, auto sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		Host.backend();
		// Without this reset a user signed in by an earlier test would still be set and would
		// change how each screen behaves.
		MyApplication.userBean = null;
	}

	@Test
	public void wechatSignInReturnsToMainWhichOpensUserMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.usercenter_button).performClick();
		Intent selectIntent = Host.next(main, LoginSelectActivity.class);
		LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class, selectIntent).setup().get();
		// no WeChat account on the device: cancelled, the dialog closes
		select.findViewById(R.id.login_wx).performClick();
		// Idling the main looper runs the callbacks the click posted before the dialog's state is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(select.isFinishing());
		assertNull(MyApplication.userBean);

		// A nanoTime suffix gives each run its own WeChat union id.
		String unionId = "wx" + System.nanoTime();
		weChatAccount(unionId);
		select.findViewById(R.id.login_wx).performClick();
		Host.waitFor(select::isFinishing);
		assertEquals(unionId, MyApplication.userBean.wxUnionId);
		assertEquals("微信听众", MyApplication.userBean.nickname);
		assertEquals(1, MyApplication.userBean.sex); // the account's gender "1", sent on
		// The signed-in user is also written to the "userinfo" file, and reading it back shows it
		// was saved, not only set in memory.
		assertEquals(unionId, ((UserBean) Utils.readObjectFromFile(main, "userinfo")).wxUnionId);
		// Once select's result reaches main, main is expected to show a popup window, the user
		// menu.
		Host.returnResult(main, selectIntent, select);
		assertTrue(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void accountSignInRefusesEmptyFieldsAndSavesTheUser() {
		Host.signIn(RuntimeEnvironment.getApplication());
		String mobile = MyApplication.userBean.mobile;
		// The account exists on the backend, but with the user cleared the login screen has to
		// sign in again.
		MyApplication.userBean = null;
		LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
		select.findViewById(R.id.login_wb).performClick();
		Intent loginIntent = Host.next(select, LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		// A lone space is refused as an empty user name, so blank input counts as empty.
		type(login, R.id.username_textview, " ");
		Host.assertToast(login, R.id.login_button, R.string.empty_username);
		type(login, R.id.username_textview, mobile);
		Host.assertToast(login, R.id.login_button, R.string.empty_pass);
		// A wrong password: the backend answers with a failure and no user is set.
		type(login, R.id.password_textview, "654321");
		login.findViewById(R.id.login_button).performClick();
		Host.waitFor(() -> login.getString(R.string.login_faild).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MyApplication.userBean);
		// an answer with no user, or one that isn't JSON, fails alike
		for (String answer : new String[] {"{\"returnCode\":\"0000\"}", "服务器错误"}) {
			// Every failure shows the same login_faild text, so without this reset the wait below
			// would pass at once on the previous toast.
			ShadowToast.reset();
			Host.answering(answer);
			login.findViewById(R.id.login_button).performClick();
			Host.waitFor(() -> login.getString(R.string.login_faild).equals(ShadowToast.getTextOfLatestToast()));
			assertNull(MyApplication.userBean);
		}
		// Host.backend() brings back the backend's normal answers before the real sign-in.
		Host.backend();

		type(login, R.id.password_textview, "123456");
		login.findViewById(R.id.login_button).performClick();
		Host.waitFor(login::isFinishing);
		assertEquals(mobile, MyApplication.userBean.mobile);
		assertEquals(mobile, ((UserBean) Utils.readObjectFromFile(login, "userinfo")).mobile);
		// Passing login's result back makes select finish with RESULT_OK as well.
		Host.returnResult(select, loginIntent, login);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
	}

	@Test
	public void registerChecksCodeAndPasswordsThenSignsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.regist_button).performClick();
		Intent registIntent = Host.next(login, RegistActivity.class);
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, registIntent).setup().get();
		Host.assertToast(regist, R.id.sendcode_button, R.string.empty_phone);
		// "138" plus nanoTime's digits is cut to 11 characters, keeping the prefix and the first
		// eight digits, for example "138" plus 123456789012 gives "13812345678".
		String phone = ("138" + System.nanoTime()).substring(0, 11);
		type(regist, R.id.phone_textview, phone);
		regist.findViewById(R.id.sendcode_button).performClick();
		// Sending the code is asynchronous; the next screen opens only after the backend answers.
		Host.waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);
		Intent checkIntent = Host.next(regist, CheckCodeActivity.class);

		CheckCodeActivity check = Robolectric.buildActivity(CheckCodeActivity.class, checkIntent).setup().get();
		Host.assertToast(check, R.id.check_button, R.string.empty_checkcode);
		// The code the backend issued for this phone, read straight from the backend.
		String code = backend.Backend.code(phone, "0");
		// The wrong code is picked to differ from the real one: "111111" when the real code is
		// "000000", otherwise "000000".
		type(check, R.id.code_edittext, code.equals("000000") ? "111111" : "000000");
		check.findViewById(R.id.check_button).performClick();
		Host.waitFor(() -> check.getString(R.string.checkcode_error).equals(ShadowToast.getTextOfLatestToast()));
		type(check, R.id.code_edittext, code);
		check.findViewById(R.id.check_button).performClick();
		Host.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		Intent infoIntent = Host.next(check, RegistInfoActivity.class);

		RegistInfoActivity info = Robolectric.buildActivity(RegistInfoActivity.class, infoIntent).setup().get();
		// The checks come in order: a password under six characters, then a mismatched repeat,
		// then an empty nickname, each refused with its own toast.
		type(info, R.id.pass_edittext, "12345");
		Host.assertToast(info, R.id.commitinfo_button, R.string.pass_lenth_noenough);
		type(info, R.id.pass_edittext, "123456");
		type(info, R.id.repass_edittext, "123457");
		Host.assertToast(info, R.id.commitinfo_button, R.string.password_un_match);
		type(info, R.id.repass_edittext, "123456");
		Host.assertToast(info, R.id.commitinfo_button, R.string.empty_nickname);
		type(info, R.id.nickname_edittext, "新听众");
		// Choosing female is expected to give sex 0 on the new user.
		info.findViewById(R.id.female_button).performClick();
		info.findViewById(R.id.commitinfo_button).performClick();
		Host.waitFor(info::isFinishing);
		assertEquals(phone, MyApplication.userBean.mobile);
		assertEquals("新听众", MyApplication.userBean.nickname);
		assertEquals(0, MyApplication.userBean.sex);
		assertEquals(phone, ((UserBean) Utils.readObjectFromFile(info, "userinfo")).mobile);

		// Results are returned innermost first, info to check, check to regist, regist to login,
		// so RESULT_OK reaches login at the end of the chain.
		Host.returnResult(check, infoIntent, info);
		Host.returnResult(regist, checkIntent, check);
		Host.returnResult(login, registIntent, regist);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void loginServiceSignsInAgainWithWechatOrSavedUser() {
		Host.signIn(RuntimeEnvironment.getApplication());
		UserBean saved = MyApplication.userBean;
		// A user holding only the saved name and password, as read at start, with no id yet.
		MyApplication.userBean = new UserBean();
		MyApplication.userBean.username = saved.username;
		MyApplication.userBean.password = saved.password;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts LoginService on creation; the test then runs that service itself
		// from the same intent.
		Intent start = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(LoginService.class.getName(), start.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1; the service stopping itself marks its
		// sign-in as done.
		ServiceController<LoginService> saveduser = Robolectric.buildService(LoginService.class, start).create().startCommand(0, 1);
		Host.waitFor(() -> shadowOf(saveduser.get()).isStoppedBySelf());
		// The id, absent from the partial user, comes back from the backend sign-in.
		assertEquals(saved.id, MyApplication.userBean.id);

		String unionId = "wx" + System.nanoTime();
		weChatAccount(unionId);
		// With a WeChat record present, the same start intent signs in by WeChat and the union id
		// replaces the saved user's account.
		ServiceController<LoginService> wx = Robolectric.buildService(LoginService.class, start).create().startCommand(0, 1);
		Host.waitFor(() -> shadowOf(wx.get()).isStoppedBySelf());
		assertEquals(unionId, MyApplication.userBean.wxUnionId);
	}

	/** What the device's WeChat app stores once its user has signed in. */
	private static void weChatAccount(String unionId) {
		// The record is keyed by the WeChat platform name and holds the union id, nickname and
		// gender the app reads.
		PlatformDb db = new PlatformDb(RuntimeEnvironment.getApplication(), Wechat.NAME);
		db.put("unionid", unionId);
		db.put("nickname", "微信听众");
		db.put("gender", "1");
	}


	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

}
