/*
 * Wraps one MediaPlayer, created on first use, that prepares asynchronously and starts itself when
 * ready. It reports the total length once, then the current position through the listener. A
 * main-looper Handler reposts a refresh task each second while audio plays; play and onPrepared
 * start it, and stop and onCompletion remove it. percent and currentProgress are reset for each
 * new URL.
 */
package com.android.microradio.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Looper;

/**
 * 音频播放器，播放进度通过OnPlayerListener回调给播放服务
 */
public class Player implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener {
	/** 第一次playUrl时创建 */
	public MediaPlayer mediaPlayer;
	/** 缓冲百分比 */
	public int percent;
	/** 当前播放进度百分比 */
	public int currentProgress;

	private OnPlayerListener listener;
	/** 播放中每秒刷新一次进度（主线程） */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// The task ends itself once playback is paused or stopped; play() or a new prepare
			// starts it again.
			if (mediaPlayer.isPlaying()) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Long arithmetic keeps 100 * position within range for long tracks; e.g.
					// 90000 of 180000 ms gives 50.
					currentProgress = (int) (100L * position / duration);
				}
				listener.onRefreshCurrentDuration(position);
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(OnPlayerListener listener) {
		this.listener = listener;
	}

	/**
	 * 播放网络地址或本地文件，准备好后自动开始
	 */
	public void playUrl(String url) {
		try {
			if (mediaPlayer == null) {
				// Made once and reused; the listeners are attached only at creation.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
			}
			// reset returns a reused player to idle, the only state in which setDataSource is
			// allowed.
			mediaPlayer.reset();
			percent = 0;
			currentProgress = 0;
			mediaPlayer.setDataSource(url);
			// Returns at once, and onPrepared starts playback; errors up to here are only logged,
			// leaving the player idle.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			startRefresh();
		}
	}

	public void pause() {
		if (mediaPlayer != null) {
			// The refresh task is not removed here; it stops on its next run because isPlaying is
			// false.
			mediaPlayer.pause();
		}
	}

	/**
	 * 停止播放，mediaPlayer由调用者释放
	 */
	public void stop() {
		// Removed first so that no refresh runs against the stopped player.
		handler.removeCallbacks(refreshTask);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * @param isLocal 本地文件progress为毫秒，网络音频为总时长的百分比
	 */
	public void seekTo(boolean isLocal, int progress) {
		if (mediaPlayer != null) {
			// Example for network audio: progress 25 of a 240000 ms track seeks to 60000 ms; the
			// long cast keeps duration * progress from overflowing.
			mediaPlayer.seekTo(isLocal ? progress : (int) ((long) mediaPlayer.getDuration() * progress / 100));
		}
	}

	private void startRefresh() {
		// Removing before posting keeps at most one refresh queued, so repeated play() calls do
		// not make it tick faster.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 1000);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		// The duration is reported after playback starts and before the first refresh.
		listener.onInitMusicInfo(mp.getDuration());
		startRefresh();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		this.percent = percent;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(refreshTask);
		listener.onCompletion();
	}

	public interface OnPlayerListener {
		/** 准备完成，totalDuration为总时长（毫秒） */
		void onInitMusicInfo(int totalDuration);

		/** 播放中定时刷新，currentDuration为当前播放位置（毫秒） */
		void onRefreshCurrentDuration(int currentDuration);

		void onCompletion();
	}
}
