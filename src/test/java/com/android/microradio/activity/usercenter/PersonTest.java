/*
 * Robolectric tests of the user center, run both as a PersonFragment inside a bare
 * FragmentActivity and as PersonMainActivity. The host field is set by open() or by the test
 * itself, and the helpers read started activities, popups and strings through it, so it must be
 * set before any helper runs. The avatar test registers the Media provider under the media store
 * authority, opens the avatar popup to get each pick request, then feeds results straight to the
 * fragment's onActivityResult. Uploads are checked through their toast, the user's new portrait
 * url and the saved "userinfo" file.
 */
package com.android.microradio.activity.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.microradio.Host;
import com.android.microradio.R;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.UserBean;
import com.android.microradio.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

	/**
	 * Set by open() or by a test before the helpers below are used.
	 */
	private Activity host;
	/**
	 * Kept so the avatar test can hand activity results to the same fragment that started the
	 * requests.
	 */
	private PersonFragment fragment;

	private View open() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host = activity;
		fragment = new PersonFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return fragment.getView();
	}

	private String opened(View view, int id) {
		view.findViewById(id).performClick();
		// Pops the activity started by the click and gives its class name; it throws if the click
		// started nothing.
		return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void countsListsAndLogout() {
		Host.backend();
		Host.signIn(RuntimeEnvironment.getApplication());
		BaseBean done = new BaseBean();
		// A nanoTime-based url makes each run's download entry distinct.
		done.url = "http://127.0.0.1/files/done" + System.nanoTime() + ".mp3";
		MyApplication.dbHelper.insertDownloadList(done, 0);
		View view = open();
		// The shown count must equal what the database reports for completed downloads.
		assertEquals(MyApplication.dbHelper.queryDownloadComplateCount() + "", ((TextView) view.findViewById(R.id.downnum)).getText().toString());
		assertEquals("", ((TextView) view.findViewById(R.id.booknum)).getText().toString());
		assertEquals(MyApplication.userBean.nickname, ((TextView) view.findViewById(R.id.username_textview)).getText().toString());
		listsAndLogout(view);
	}

	@Test
	public void personMainListsAndLogout() {
		Host.backend();
		Host.signIn(RuntimeEnvironment.getApplication());
		PersonMainActivity main = Robolectric.buildActivity(PersonMainActivity.class).setup().get();
		// The helpers read started activities from host, so it must be this activity rather than a
		// fragment host.
		host = main;
		listsAndLogout(main.getWindow().getDecorView());
		assertTrue(main.isFinishing());
	}

	/** The three list entries open their screens; a confirmed logout clears the user and the saved user. */
	private void listsAndLogout(View view) {
		assertEquals(MyBooksActivity.class.getName(), opened(view, R.id.booklist));
		assertEquals(DownloadListActivity.class.getName(), opened(view, R.id.downlist));
		assertEquals(CollectListActivity.class.getName(), opened(view, R.id.collectlist));
		view.findViewById(R.id.logout_button).performClick();
		// The logout dialog's positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> MyApplication.userBean == null);
		// Logout removes the saved user file, so reading it gives null.
		assertNull(Utils.readObjectFromFile(host, "userinfo"));
	}

	/** Taps the avatar, then a button of the popup; gives the activity it asks for. */
	private IntentForResult pick(View view, int button) {
		view.findViewById(R.id.userava_imageview).performClick();
		// The avatar popup is recorded on the application's shadow.
		PopupWindow popup = shadowOf(host.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		// The returned request code is what the test later passes to onActivityResult.
		return shadowOf(host).getNextStartedActivityForResult();
	}

	private void writeImage(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A 60 by 40 PNG; PNG is lossless, so the quality of 100 has no effect.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Waits for the upload's toast; the new url must be on the user and in the saved user. */
	private String uploaded(String before) {
		// Any toast ends the wait and the next line checks that it is upload_success, so a failure
		// toast fails the test with its text.
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(host.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		String url = MyApplication.userBean.portraiturl;
		// Passing url as the message shows the actual value if it doesn't start with the server's
		// photo path.
		assertTrue(url, url.startsWith(before + "/files/photo"));
		assertEquals(url, ((UserBean) Utils.readObjectFromFile(host, "userinfo")).portraiturl);
		// Reset so the next upload waits for its own toast.
		ShadowToast.reset();
		return url;
	}

	/** The device's media provider, which scans a camera intent's file output; it answers the file's own uri. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app
	public void avatarFromGalleryAndCamera() throws Exception {
		String server = Host.backend();
		// Registering under MediaStore.AUTHORITY routes the app's media provider calls to Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Host.signIn(RuntimeEnvironment.getApplication());
		View view = open();
		// Clears toasts left by sign-in so the waits below see only upload toasts.
		ShadowToast.reset();

		// a gallery item that isn't an image changes nothing
		IntentForResult unreadable = pick(view, R.id.btn_pick_photo);
		File text = new File(host.getCacheDir(), "notes.txt");
		Files.write(text.toPath(), "笔记".getBytes(StandardCharsets.UTF_8));
		fragment.onActivityResult(unreadable.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		Host.waitFor(() -> true);
		// No toast at all, neither success nor failure, shows the non-image file was dropped
		// before any upload.
		assertNull(ShadowToast.getTextOfLatestToast());

		IntentForResult gallery = pick(view, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File image = new File(host.getCacheDir(), "picked.png");
		writeImage(image.getPath());
		fragment.onActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		String first = uploaded(server);

		IntentForResult camera = pick(view, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera request names its output file in EXTRA_OUTPUT; the test writes the image
		// there and returns a null result intent, as a camera does when it writes to that path.
		writeImage(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		fragment.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		// A second upload gives the portrait a new url.
		assertNotEquals(first, uploaded(server));

		// signed out, a picked photo is not uploaded
		view.findViewById(R.id.logout_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> MyApplication.userBean == null);
		IntentForResult signedOut = pick(view, R.id.btn_pick_photo);
		fragment.onActivityResult(signedOut.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(host.getString(R.string.upload_faild), ShadowToast.getTextOfLatestToast());
	}
}
