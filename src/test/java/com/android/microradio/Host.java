package com.android.microradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Parcel;

import com.android.microradio.activity.login.biz.LoginBiz;
import com.android.microradio.application.MyApplication;
import com.android.microradio.service.PlayService;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part in the tests: the backend stand-in with the app pointed at it, media info for
 * the device's player, and waiting for answers that arrive on the main looper.
 */
public final class Host {

	/** Starts the stand-in once and points the app at it; gives its address. */
	public static String backend() {
		String server = "http://127.0.0.1:" + backend.Backend.start(0);
		System.setProperty("microradio.server", server);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		return server;
	}

	private static HttpServer answering;
	private static volatile byte[] answer;
	private static final List<String> asked = new CopyOnWriteArrayList<>();

	/**
	 * Points the app at a server that gives every request this answer, as a server may send one;
	 * gives the requests' paths and queries as they come. backend() points the app back.
	 */
	public static synchronized List<String> answering(String text) {
		try {
			if (answering == null) {
				answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				answering.createContext("/", exchange -> {
					asked.add(exchange.getRequestURI().toString());
					exchange.getRequestBody().readAllBytes();
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
					exchange.sendResponseHeaders(200, answer.length);
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(answer);
					}
				});
				answering.start();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		answer = text.getBytes(StandardCharsets.UTF_8);
		asked.clear();
		System.setProperty("microradio.server", "http://127.0.0.1:" + answering.getAddress().getPort());
		return asked;
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the device's player plays what the service names. A command posted to the
	 * service is handled first; the source is read before the state, as the service's thread
	 * sets the new source only after stopping the last one.
	 */
	public static void playing(Supplier<MediaPlayer> player) {
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> player.get() != null && DataSource.toDataSource(PlayService.playUrl).equals(shadowOf(player.get()).getDataSource())
				&& player.get().isPlaying());
	}

	/** Registers a new account through the app's LoginBiz, which signs it in. */
	public static void signIn(Context context) {
		MyApplication.userBean = null;
		String mobile = "139" + (System.nanoTime() % 100000000L + 100000000L);
		new LoginBiz().commitRegistInfo(context, mobile.substring(0, 11), "123456", "听众", "1", null);
		waitFor(() -> MyApplication.userBean != null);
	}

	public static Intent next(Activity from, Class<?> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static void returnResult(Activity parent, Intent started, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void assertToast(Activity activity, int button, int text) {
		activity.findViewById(button).performClick();
		assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
	}

	/** The intent as a service receives it from the platform: written to a Parcel and read back. */
	public static Intent delivered(Intent sent) {
		Parcel parcel = Parcel.obtain();
		try {
			sent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent received = Intent.CREATOR.createFromParcel(parcel);
			received.setExtrasClassLoader(Host.class.getClassLoader());
			return received;
		} finally {
			parcel.recycle();
		}
	}

	/** A new process's play state: the service's statics and the play bar. */
	public static void resetPlayer() {
		PlayService.playUrl = PlayService.playname = PlayService.tag = PlayService.id = null;
		PlayService.playList = null;
		PlayService.handler = null; // made by the first service, it would drive that one
		PlayService.playStatus = PlayService.PLAYSTATUS_STOP;
		PlayService.playMainUIHandler = null;
		MyApplication.playview = null;
	}
}
