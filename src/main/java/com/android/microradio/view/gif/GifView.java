/*
 * View that starts a GifDecoder thread for a raw resource and serves as its callback. The first
 * decoded frame is posted to the main thread for layout and drawing. Once parsing ends
 * successfully with more than one frame, a runnable steps along the frame list, wrapping to the
 * first, and reschedules itself with each frame's delay.
 */
package com.android.microradio.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * 播放GIF动画的View：第一帧解出即显示，全部解析完后按每帧的延时循环播放
 */
public class GifView extends View implements GifAction {
	private GifDecoder decoder;
	private GifFrame currentFrame;

	private Runnable showFirstFrame = new Runnable() {
		@Override
		public void run() {
			currentFrame = decoder.firstFrame;
			// requestLayout is needed because onMeasure takes its size from the frame.
			requestLayout();
			invalidate();
		}
	};

	private Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			// After the last frame it wraps to the first, so the animation loops until detached.
			currentFrame = currentFrame == null || currentFrame.nextFrame == null ? decoder.firstFrame : currentFrame.nextFrame;
			invalidate();
			// This is the delay of the frame just shown; the decoder never sets it below 20 ms.
			postDelayed(this, currentFrame.delay);
		}
	};

	public GifView(Context context) {
		super(context);
	}

	/**
	 * 设置GIF图片资源
	 */
	public void setGifImage(int resId) {
		// Decoding runs on the new thread, so this returns at once.
		decoder = new GifDecoder(getResources().openRawResource(resId), this);
		decoder.start();
	}

	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		// 在解码线程回调，切到主线程显示
		if (frameIndex == 1) {
			post(showFirstFrame);
		} else if (frameIndex == -1 && parseStatus && decoder.firstFrame.nextFrame != null) {
			// A single frame or a failed parse does not animate; the first wait uses the delay of
			// the first frame, which is already on screen.
			postDelayed(nextFrame, decoder.firstFrame.delay);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 大小与GIF一致，第一帧解出前为0
		setMeasuredDimension(resolveSize(currentFrame == null ? 0 : currentFrame.image.getWidth(), widthMeasureSpec),
				resolveSize(currentFrame == null ? 0 : currentFrame.image.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentFrame != null) {
			canvas.drawBitmap(currentFrame.image, 0, 0, null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Ends the loop; attaching again does not restart it.
		removeCallbacks(nextFrame);
	}
}
