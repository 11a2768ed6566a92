/*
 * Holds one GIF frame's bitmap and delay, and nextFrame links frames into a chain.
 */
package com.android.microradio.view.gif;

import android.graphics.Bitmap;

/**
 * gif图片信息
 * 
 * @ClassName: GifFrame
 */
public class GifFrame {
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}

	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
}
