/*
 * Robolectric tests of the app's web pages and sharing. BaseWebview pages in MainActivity and
 * WebviewActivity are driven by handing custom-scheme urls (newweb-service, upload-service,
 * sns-service, playaudio-service) to the web view's client as a tapped link would be, each
 * carrying URL-encoded JSON after the ://. Results are read back from Robolectric shadows (last
 * loaded url, started activities and services, popups, toasts, dialogs) and from
 * OnekeyShare.lastShared. Photo uploads go to the backend's /pages/upload, which answers with the
 * stored photo's url. assertUploaded then checks that this url was added to the redirect page and
 * that the photo can be fetched again. Further tests cover ShareTools, ShareMethod and the
 * push-opened broadcast.
 */
package com.android.microradio.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.activity.MainActivity;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.activity.WebviewActivity;
import com.android.microradio.model.ChannelBean;
import com.android.microradio.service.PlayService;
import com.android.onekeyshare.ShareMethod;
import com.android.onekeyshare.ShareTools;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebShareTest {

	/** Job 7 and 24: the Daka page (home page 3) loads with the suffix, its links, back/home/forward, newweb opens WebviewActivity; a photo picked there is uploaded. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app
	public void dakaPageLinksAndPickedPhoto() throws Exception {
		String server = Host.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.type_layout)).getChildAt(3).performClick();
		// Clicking the child at index 3 of type_layout opens the Daka page, and its BaseWebview is
		// then found inside MainActivity's window.
		WebView web = web(main);
		assertEquals("http://radio.example/m/a/c/daga.shtml?isappinstall=1", shadowOf(web).getLastLoadedUrl());
		// A link that already has a query, such as p2.shtml?id=7, gets &isappinstall=1, while the
		// start page without one got ?isappinstall=1: the marker is joined by ? or & depending on
		// whether a query is present.
		click(web, "http://radio.example/m/a/c/p2.shtml?id=7");
		assertEquals("http://radio.example/m/a/c/p2.shtml?id=7&isappinstall=1", shadowOf(web).getLastLoadedUrl());
		// The home button reloads the Daka start url rather than moving through history.
		main.findViewById(R.id.home_imageview_layout).performClick();
		assertEquals("http://radio.example/m/a/c/daga.shtml?isappinstall=1", shadowOf(web).getLastLoadedUrl());
		// the engine's history of the two pages: back, then forward
		shadowOf(web).pushEntryToHistory("http://radio.example/m/a/c/p2.shtml?id=7&isappinstall=1");
		shadowOf(web).pushEntryToHistory("http://radio.example/m/a/c/daga.shtml?isappinstall=1");
		main.findViewById(R.id.back_imageview_layout).performClick();
		// Back and forward are checked only by their call counts on the shadow: one goBack and one
		// goForward.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		main.findViewById(R.id.forward_imageview_layout).performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());

		// newweb-service carries a title and url. MainActivity starts WebviewActivity, and the
		// page built from that intent shows the title and loads the url with the marker added.
		click(web, "newweb-service://" + enc(new JSONObject().put("title", "打卡").put("url", server + "/pages/t1.html")));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
		assertEquals("打卡", ((TextView) page.findViewById(R.id.title_textview)).getText().toString());
		assertEquals(server + "/pages/t1.html?isappinstall=1", shadowOf(web(page)).getLastLoadedUrl());

		// upload-service: pick from the gallery, the result comes back to MainActivity
		click(web, upload(server, "/pages/t3.html"));
		// upload-service opens a popup of photo sources; select_picture starts a GET_CONTENT pick
		// for a result.
		popup().getContentView().findViewById(R.id.select_picture).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] png = bytes(server + "/files/v1.png");
		// The picked content uri is given a real PNG from the backend, so the app can read and
		// upload it once the result reaches MainActivity.
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(png));
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The redirect t3.html has no query of its own, so the pic parameter follows a ?.
		assertUploaded(server, web, "/pages/t3.html?");
	}

	/** Job 7 and 24 in WebviewActivity (by url): a photo taken and uploaded, a share, an audio played. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void webviewLinksTakeShareAndPlay() throws Exception {
		String server = Host.backend();
		// Built from the url extra alone; because of the existing query a=1, the marker is added
		// with &.
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("url", server + "/pages/t2.html?a=1")).setup().get();
		WebView web = web(page);
		assertEquals(server + "/pages/t2.html?a=1&isappinstall=1", shadowOf(web).getLastLoadedUrl());

		// Registered under the authority media, so the platform's call to that provider about the
		// camera output file gets an answer.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		click(web, upload(server, "/pages/t3.html?step=2")); // a redirect with a query of its own
		// take_photo starts IMAGE_CAPTURE with an EXTRA_OUTPUT file uri. The test plays the camera
		// by writing a backend PNG to that path and delivering RESULT_OK with no data intent, so
		// the app has to read the photo from the file it named.
		popup().getContentView().findViewById(R.id.take_photo).performClick();
		IntentForResult take = shadowOf(page).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", take.intent.getAction());
		File photo = new File(((Uri) take.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(photo.toPath(), bytes(server + "/files/v2.png"));
		shadowOf(page).receiveResult(take.intent, Activity.RESULT_OK, null);
		// The redirect with step=2 already has a query, so the pic parameter follows an &.
		assertUploaded(server, web, "/pages/t3.html?step=2&");

		// A WeChat timeline share should end in the share_completed toast. lastShared must keep
		// the text and the image url as given, plus a local image file the same length as the
		// image fetched directly.
		click(web, "sns-service://" + enc(new JSONObject().put("platform", "FSocialSnsTypeWechatTimeline").put("content", "一起听")
				.put("image", server + "/files/v3.png").put("webUrl", server + "/pages/t2.html?isappinstall=1")));
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(page.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());
		assertEquals("一起听", OnekeyShare.lastShared.getText());
		assertEquals(server + "/files/v3.png", OnekeyShare.lastShared.get("imageUrl"));
		assertEquals(bytes(server + "/files/v3.png").length, new File(OnekeyShare.lastShared.getImagePath()).length());

		click(web, "playaudio-service://" + enc(new JSONObject().put("audioName", "早安热点 第1期").put("audioChannelId", "16001")
				.put("audioChannel", "早安热点").put("audioAddress", server + "/files/1600101.mp3")));
		Application app = RuntimeEnvironment.getApplication();
		Intent play = shadowOf(app).getNextStartedService();
		assertEquals(PlayService.class.getName(), play.getComponent().getClassName());
		ChannelBean bean = (ChannelBean) ((List<?>) play.getSerializableExtra("playlist")).get(0);
		assertEquals(server + "/files/1600101.mp3", bean.url);
		assertEquals("早安热点", bean.channelName);
		Intent player = shadowOf(page).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("playaudio-service://16001", player.getStringExtra("tag"));
	}

	/** Job 25: a share with no image takes the app logo and the fallback image url; the outcome is toasted. */
	@Test
	public void shareWithoutImage() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A null image is the case under test; the share must still complete.
		new ShareTools().readyShare(a, null, "我正在收听", "http://radio.example/p.html?isappinstall=1");
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());
		assertTrue(OnekeyShare.lastShared.getImagePath().endsWith("wb_app_logo.png"));
		// The logo is written out as a real file, so its length is above zero.
		assertTrue(new File(OnekeyShare.lastShared.getImagePath()).length() > 0);
		assertEquals("http://image.example/home/logo.jpg", OnekeyShare.lastShared.get("imageUrl"));
	}

	/** Job 24: a value with a percent sign is taken as it reads; a picked file that is no picture ends in the upload-failed offer. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void webviewLinksWithAPercentSignAndAPickThatIsNoPicture() throws Exception {
		String server = Host.backend();
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("url", server + "/pages/t2.html")).setup().get();
		WebView web = web(page);
		// enc writes the percent sign as %25. The shared text must read 好评率100% again, so the link
		// is decoded exactly once.
		click(web, "sns-service://" + enc(new JSONObject().put("platform", "FSocialSnsTypeWechatSession").put("content", "好评率100%")));
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("好评率100%", OnekeyShare.lastShared.getText());

		// The encoded from%3Dapp is swapped for rate%3D100%25, so the extra parameter decodes to
		// rate=100% and carries a percent sign through the upload.
		click(web, upload(server, "/pages/t3.html").replace("from%3Dapp", "rate%3D100%25"));
		popup().getContentView().findViewById(R.id.select_picture).performClick();
		IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/external/file/8");
		// The picked uri yields plain text instead of an image, and the flow is expected to end in
		// the dialog asking whether to retry.
		shadowOf(page.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream("no picture".getBytes()));
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("图片上传失败，是否重试？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Job 25: ShareMethod shares the title it is given and the link without the app marker, its other parameters kept. */
	@Test
	public void shareMethodKeepsTitleAndLink() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The isappinstall=1 parameter is dropped and id=7 is kept, now led by ? because it has
		// become the first parameter.
		new ShareMethod(a).doShareNew("早安热点", "我正在收听早安热点", "http://radio.example/p.html?isappinstall=1&id=7", null, null);
		assertEquals("早安热点", OnekeyShare.lastShared.getTitle());
		assertEquals("http://radio.example/p.html?id=7", OnekeyShare.lastShared.getUrl());
	}

	/** Job 26: an opened push opens MainActivity with its extras, unless MainActivity is running. */
	@Test
	public void openedPushOpensMain() {
		Application app = RuntimeEnvironment.getApplication();
		// A notification-opened broadcast addressed to the app's package by category, carrying a
		// message id and the alert text.
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MSG_ID, "42").putExtra("cn.jpush.android.ALERT", "新节目上线");
		// The static flag the test sets to say whether MainActivity is running. With false, the
		// receiver must start MainActivity with FLAG_ACTIVITY_NEW_TASK and pass the alert extra
		// on.
		MainActivity.isLauncher = false;
		app.sendBroadcast(push);
		// The condition holds from the start; the assertions after it rely on the broadcast having
		// been handled by then.
		Host.waitFor(() -> true);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("新节目上线", open.getStringExtra("cn.jpush.android.ALERT"));
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// With isLauncher true, the same broadcast must start no activity.
		MainActivity.isLauncher = true;
		app.sendBroadcast(push);
		Host.waitFor(() -> true);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The device's media scanner, which the platform asks about the camera's output file (targetSdkVersion < 30). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any method with a bundle holding arg as a file uri under EXTRA_STREAM; the other
		 * overrides return empty values, since only call is asked for.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Builds the upload-service link from the upload url, the redirect, form key pic and
	 * extraParam from=app, which is the shape assertUploaded's pattern expects.
	 */
	private static String upload(String server, String redirect) throws Exception {
		return "upload-service://" + enc(new JSONObject().put("uploadUrl", server + "/pages/upload").put("redirectUrl", server + redirect)
				.put("uploadKey", "pic").put("extraParam", "from=app"));
	}

	/** The upload ends with the redirect loaded, carrying the stored photo's url after the given start. */
	private static void assertUploaded(String server, WebView web, String start) throws Exception {
		// String.valueOf turns a null last url into "null", so the wait keeps polling instead of
		// throwing before the first load.
		Host.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(server + "/pages/t3.html"));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server + start) && url.substring((server + start).length()).matches("pic=http://.*/files/photo\\d+\\.jpg&from=app"));
		// The pic value between pic= and &from is fetched back to show that the backend stored
		// non-empty bytes under that path.
		assertTrue(bytes(url.substring(url.indexOf("pic=") + 4, url.indexOf("&from"))).length > 0);
	}

	private static PopupWindow popup() {
		// The latest popup the application recorded, which here is the upload-service photo-source
		// menu.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The system web view under the X5 one, and its client: a tap on a link as the web view hands it on. */
	private static WebView web(Activity a) {
		// find searches depth-first from the decor view, so a window with several BaseWebviews
		// yields the first in child order.
		return (WebView) find(a.getWindow().getDecorView()).getView();
	}

	private static void click(WebView web, String url) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Calls the client directly, as a tapped link would, and ignores its boolean result.
		client.shouldOverrideUrlLoading(web, url);
	}

	/**
	 * Returns null when no BaseWebview is at or below v. For a view that is not a ViewGroup, the
	 * loop condition fails at once.
	 */
	private static BaseWebview find(View v) {
		if (v instanceof BaseWebview) {
			return (BaseWebview) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			BaseWebview w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	private static String enc(JSONObject json) throws Exception {
		// The whole JSON is URL-encoded in UTF-8, so Chinese text and characters such as %, = and
		// & survive inside the scheme url.
		return URLEncoder.encode(json.toString(), "UTF-8");
	}

	/**
	 * Fetches a url straight from the backend, not through the app, so sizes and stored photos can
	 * be compared.
	 */
	private static byte[] bytes(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
