/*
 * ImageView that draws as usual into an offscreen layer, then clears everything outside a centred
 * circle whose diameter is the smaller side. The mask path is rebuilt on every draw, so size
 * changes take effect.
 */
package com.android.microradio.view.circleimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示图片的ImageView:圆以外的部分被擦除
 */
public class CircularImage extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();

	public CircularImage(Context context) {
		super(context);
		init();
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// DST_OUT clears layer pixels wherever the mask paint draws.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// The inverse fill makes the path cover the area outside the circle, which is the part
		// cleared.
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The separate layer confines the clearing to this view's own pixels, leaving what is
		// behind it untouched.
		int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		maskPath.reset();
		// Example: a 200×120 view gets a circle at (100, 60) with radius 60.
		maskPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(layer);
	}
}
