/*
 * Plays the video passed in the intent extra "data" on a SurfaceView through one MediaPlayer, with
 * a reply list and a reply box below it. Playback can only begin once the surface exists:
 * surfaceCreated calls readyPlay, which shows a loading dialog and prepares the stream
 * asynchronously, and onPrepared starts it. While isPlaying is set, a runnable posted on the
 * handler refreshes the seek bar and elapsed time every 100 ms, and a second runnable hides the
 * title bar and controls 5 s after the last interaction. Taps, double taps and the back key show
 * or hide the controls and switch between a third-height portrait view and full-screen landscape.
 */
package com.android.microradio.activity.video;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.bestselect.model.VideoBean;
import com.android.microradio.activity.video.model.VideoBiz;
import com.android.microradio.activity.video.model.VideoUtil;
import com.android.microradio.activity.video.model.VideoViewUtil;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.OnRequestListener;
import com.android.microradio.service.PlayService;
import com.android.microradio.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class VideoDetailActivity extends BaseActivity {

    private VideoBean bean;
    private MediaPlayer mMediaPlayer;
    private View top;
    private View progresslayout;
    private View play_btn;
    private View replyeditext_layout;
    private EditText reply_edittext;
    private TextView title_tv;
    private TextView sendreply_btn;
    private TextView nowtime_tv;
    private TextView totaltime_tv;
    private PullToRefreshListView replaylistview;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView surfaceView;
    private ImageView play_imageview;
    private SeekBar seekbar;

    /**
     * Drives the polling runnable, which keeps rescheduling itself while this is true; it is set
     * on start, resume or seek and cleared on completion or when setup throws.
     */
    private boolean isPlaying;
    /**
     * Playback position in milliseconds saved in onPause; onPrepared seeks back to it when it is
     * not zero, so a stream that is prepared again resumes there.
     */
    private int currentPos;
    private GestureDetector mGestureDetector;
    VideoViewUtil viewUtil;

    /**
     * Posted with a 5000 ms delay after each interaction; it sends message 1 to hide the controls.
     */
    Runnable hideRunnable = new Runnable() {
        public void run() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Message 0 refreshes the seek bar and elapsed time from the player; message 1 hides the title
     * bar and control strip if the strip is showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {
                    int count = mMediaPlayer.getDuration();
                    if (count != 0) {
                        int currentPos = mMediaPlayer.getCurrentPosition();
                        // The bar holds a percentage of the duration: at 30000 ms of a 120000 ms
                        // video it is set to 25. The zero check above keeps an unknown duration
                        // from being used as a divisor.
                        int nowProgress = (int) ((double) currentPos / count * 100);
                        seekbar.setProgress(nowProgress);
                        // getTime is passed whole seconds, so 30500 ms is passed as 30.
                        nowtime_tv.setText(VideoUtil.getTime(mMediaPlayer.getCurrentPosition() / 1000));
                    }
                    break;
                }
                case 1: {
                    if (progresslayout.isShown()) {
                        top.setVisibility(View.GONE);
                        progresslayout.setVisibility(View.GONE);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Loading dialog created by readyPlay; the prepared, completion, error and exception paths
     * each cancel it.
     */
    ProgressDialog progressDialog;


    /**
     * Polling loop: each run sends message 0 and posts itself again 100 ms later. Once isPlaying
     * is false it only resets the play icon and does not post again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (isPlaying) {
                handler.sendEmptyMessage(0);
                handler.postDelayed(runnable, 100);
            } else {
                play_imageview.setBackgroundResource(R.drawable.index_bottom_play);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Audio that PlayService is playing is paused through redirectPlayer before the video
        // screen is built.
        if (PlayService.playStatus == PlayService.PLAYSTATUS_PLAY) {
            MyApplication.redirectPlayer(this, null, PlayService.PAUSE_PLAY, 0, PlayService.tag);
        }
        setContentView(R.layout.myplayer_layout);
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void initViews() {


        top = getView(R.id.top);
        title_tv = (TextView) getView(R.id.title_tv);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mSurfaceHolder = surfaceView.getHolder();
        // The push-buffer type is required for MediaPlayer output on old platform versions; newer
        // versions set it themselves and ignore this call.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The screen starts in the portrait size, a third of the screen height.
        resetSize(false);

        progresslayout = getView(R.id.progresslayout);
        seekbar = (SeekBar) getView(R.id.seekbar);
        nowtime_tv = (TextView) getView(R.id.nowtime_tv);
        totaltime_tv = (TextView) getView(R.id.totaltime_tv);
        play_btn = getView(R.id.play_btn);
        play_imageview = (ImageView) getView(R.id.play_imageview);

        replaylistview = (PullToRefreshListView) getView(R.id.replaylistview);
        View headView = LayoutInflater.from(this).inflate(R.layout.videoreply_head, null);
        replaylistview.getRefreshableView().addHeaderView(headView);

        replyeditext_layout = getView(R.id.replyeditext_layout);
        reply_edittext = (EditText) getView(R.id.reply_edittext);
        sendreply_btn = (TextView) getView(R.id.sendreply_btn);


        // One player serves the whole activity; playSurfaceVideo stops, resets and reuses it on
        // each prepare.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


    }

    @Override
    protected void initListener() {
        sendreply_btn.setOnClickListener(this);
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            //SurfaceHolder被销毁的时候回调
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }

            //SurfaceHolder被创建的时候回调
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // setDisplay needs a valid holder, so preparing waits for this callback; it also
                // runs again when the surface is created anew after the activity returns,
                // re-preparing from currentPos.
                readyPlay();
            }

            //SurfaceHolder被修改的时候回调
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int count = mMediaPlayer.getDuration();
                    if (count != 0) {
                        // Maps the 0 to 100 bar back to milliseconds: progress 25 on a 120000 ms
                        // video seeks to 30000.
                        int newProgress = (int) (progress / 100.0 * count);
                        mMediaPlayer.seekTo(newProgress);
                        // Restarts polling and the 5 s hide timer, so the controls stay up while
                        // the user drags.
                        handler.removeCallbacks(runnable);
                        handler.post(runnable);
                        handler.removeCallbacks(hideRunnable);
                        handler.postDelayed(hideRunnable, 5000);
                        // A drag on a paused or finished video also resumes playback and switches
                        // to the pause icon.
                        if (!mMediaPlayer.isPlaying()) {
                            play_imageview.setBackgroundResource(R.drawable.index_bottom_stop);
                            isPlaying = true;
                            mMediaPlayer.start();
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
        play_btn.setOnClickListener(this);


    }

    @Override
    protected void initData() {
        // The video has to arrive as a serializable extra named data; its name fills the title and
        // its url is what readyPlay opens.
        bean = (VideoBean) getIntent().getSerializableExtra("data");
        title_tv.setText(bean.name);

        viewUtil = new VideoViewUtil(this, replaylistview, bean);
    }


    /**
     * Full screen fills the parent both ways; otherwise the surface spans the full width and a
     * third of the screen height, for example 640 px on a screen 1920 px tall.
     */
    private void resetSize(boolean isFull) {
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        if (isFull) {
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;

        } else {
            lp.height = MyApplication.phoneheight / 3;
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;

        }
        surfaceView.setLayoutParams(lp);
    }


    /**
     * The loading dialog can be dismissed with back but not by touching outside it. bean has to be
     * set by initData before the surface is created.
     */
    private void readyPlay() {
        progressDialog = ProgressDialog.show(this, null, "loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        Uri uri = Uri.parse(bean.url);
        playSurfaceVideo(uri);
    }

    private void playSurfaceVideo(Uri uri) {
        try {
            // stop followed by reset returns the player to its idle state, so a new data source
            // can be set on it.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    System.out.println("****onBufferingUpdate****" + percent);

                }
            });
            // When the stream is ready, shows the total time, closes the loading dialog and
            // starts. If onPause saved a position, it moves the bar and seeks there: 60000 of
            // 240000 ms sets the bar to 25.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    int count = mMediaPlayer.getDuration();
                    totaltime_tv.setText(VideoUtil.getTime(count / 1000));
                    progressDialog.cancel();
                    mMediaPlayer.start();
                    if (currentPos != 0) {
                        if (count != 0) {
                            int nowProgress = (int) ((double) currentPos / count * 100);
                            seekbar.setProgress(nowProgress);
                        }
                        mMediaPlayer.seekTo(currentPos);
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // With isPlaying cleared, the next polling run shows the play icon and stops
                    // posting.
                    isPlaying = false;

                    progressDialog.cancel();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    progressDialog.cancel();
                    // Returning true marks the error as handled, so the player does not also call
                    // the completion listener.
                    return true;
                }
            });
            // isPlaying is set before preparing, so the polling loop posted below keeps
            // rescheduling while the stream loads.
            isPlaying = true;
            mMediaPlayer.setDataSource(this, uri);
            handler.removeCallbacks(runnable);
            handler.post(runnable);
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 5000);
            // prepareAsync returns at once; onPrepared or onError is called later.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any exception during setup leaves playback marked off and closes the loading dialog.
            isPlaying = false;
            progressDialog.cancel();
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to the portrait layout and shows the reply box again. In
        // portrait it asks for confirmation, and only the positive button releases the player and
        // leaves.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            replyeditext_layout.setVisibility(View.VISIBLE);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            resetSize(false);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.prompt).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.extplay);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopPlay();
                    // The base implementation is called directly because calling onBackPressed
                    // here would show the dialog again.
                    VideoDetailActivity.super.onBackPressed();
                }
            }).setNegativeButton(R.string.cancel, null).show();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.play_btn: {
                // Pausing stops polling but leaves isPlaying true. Resuming, also after the end,
                // sets it again and reposts the runnable without removing a pending one.
                if (mMediaPlayer.isPlaying()) {
                    play_imageview.setBackgroundResource(R.drawable.index_bottom_play);
                    mMediaPlayer.pause();
                    handler.removeCallbacks(runnable);
                } else {
                    play_imageview.setBackgroundResource(R.drawable.index_bottom_stop);
                    mMediaPlayer.start();
                    isPlaying = true;
                    handler.post(runnable);
                }
                break;
            }
            case R.id.sendreply_btn:
                // Text that is empty or only whitespace sends nothing, though the keyboard is
                // still hidden.
                final String content = reply_edittext.getText().toString();
                Utils.hideSoftKeyboard(this);
                if (!"".equals(content.trim())) {
                    // Without a logged-in user the login flow starts and the typed text stays in
                    // the box.
                    if (MyApplication.userBean == null) {
                        MyApplication.login(this);
                        return;
                    }
                    VideoBiz.getInstance().addVideoReply(this, bean.videoid, content, new OnRequestListener() {
                        @Override
                        public void onRequest(int status, String text, BaseBean baseBean) {
                            // Status 0 counts as success: the box is cleared and the text is added
                            // to the list locally without reloading it.
                            if (status == 0) {
                                reply_edittext.setText(null);
                                Toast.makeText(VideoDetailActivity.this, R.string.commit_ok, Toast.LENGTH_SHORT).show();
                                if (viewUtil != null) {
                                    viewUtil.addNewReply(content);
                                }
                            } else {
                                Toast.makeText(VideoDetailActivity.this, R.string.commit_no, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;

        }
    }

    /**
     * Saves the position and pauses. Polling is removed first so it stops updating the bar while
     * paused.
     */
    @Override
    protected void onPause() {
        if (mMediaPlayer != null) {
            handler.removeCallbacks(runnable);
            currentPos = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Cancels a pending hide before stopPlay releases the player.
            handler.removeCallbacks(hideRunnable);
        }
        stopPlay();
        super.onDestroy();
    }

    /**
     * Polling is removed before the player is released, because message 0 reads the player. The
     * null checks let a second call, such as onDestroy after the back dialog, pass without
     * touching a released player.
     */
    private void stopPlay() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the gesture detector consumes count as handled; the rest go to the default
        // handling.
        return mGestureDetector.onTouchEvent(event) ? true : super.onTouchEvent(event);
    }


    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only taps above the bottom edge of the surface count as taps on the video. A single
            // tap toggles the title bar and controls, and showing them restarts the 5 s hide
            // timer.
            if (e.getY() < surfaceView.getBottom()) {
                if (!progresslayout.isShown()) {
                    top.setVisibility(View.VISIBLE);
                    progresslayout.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, 5000);
                } else {
                    top.setVisibility(View.GONE);
                    progresslayout.setVisibility(View.GONE);
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        public boolean onDoubleTap(MotionEvent e) {

            // From landscape any double tap returns to portrait. From portrait only a double tap
            // on the video switches to full-screen landscape and hides the reply box.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                replyeditext_layout.setVisibility(View.VISIBLE);
                VideoDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                resetSize(false);
            } else {
                if (e.getY() < surfaceView.getBottom()) {
                    replyeditext_layout.setVisibility(View.GONE);
                    VideoDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    resetSize(true);

                }
            }
            // The double tap is reported as consumed in every case.
            return true;
        }

        public void onLongPress(MotionEvent e) {

            super.onLongPress(e);
        }


        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }


}
