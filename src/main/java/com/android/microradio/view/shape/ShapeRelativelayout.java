/*
 * Lets code style a RelativeLayout's background through a single GradientDrawable. Each setter
 * changes that drawable and installs it as the background again, so earlier settings stay unless
 * overwritten. setBgStyle applies color, radius and stroke in one call.
 */
package com.android.microradio.view.shape;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relativelayout实体视图模板，方便代码设置
 * 
 * @ClassName: ShapeRelativelayout
 */

public class ShapeRelativelayout extends RelativeLayout {
	private GradientDrawable gradientDrawable;
	private Context context;
 
	public ShapeRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		gradientDrawable = new GradientDrawable();
	}

	/**
	 * Edits made through the returned drawable change the shared object, but on their own they do
	 * not install it as the background.
	 */
	public GradientDrawable getGradientDrawable() {
		return gradientDrawable;
	}

	/**
	 * 设置颜色
	 */
	public void setColor(int outerColor) {
		gradientDrawable.setColor(outerColor);
		this.setBackgroundDrawable(gradientDrawable);
	}

	/**
	 * 设置半径
	 */
	public void setCornerRadius(float corner) {
		gradientDrawable.setCornerRadius(corner);
		this.setBackgroundDrawable(gradientDrawable);
	}

	/**
	 * 设置宽度和颜色
	 */
	public void setStroke(int width, int color) {
		gradientDrawable.setStroke(width, color);
		this.setBackgroundDrawable(gradientDrawable);
	}

	/**
	 * 设置背景颜色、半径、边框宽度和颜色
	 */
	public void setBgStyle(int bgcolor, float radius, int strokewidth, int strokecolor) {
		gradientDrawable.setColor(bgcolor);
		gradientDrawable.setCornerRadius(radius);
		gradientDrawable.setStroke(strokewidth, strokecolor);
		this.setBackgroundDrawable(gradientDrawable);
	}

	public int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel for positive values: 10 dp at density 2.75 gives 27.5 + 0.5
		// = 28.
		return (int) (dpValue * scale + 0.5f);
	}
}
