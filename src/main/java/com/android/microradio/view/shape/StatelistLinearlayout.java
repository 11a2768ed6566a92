/*
 * Builds a pressed/default background for a LinearLayout from two GradientDrawables held in a
 * StateListDrawable. Callers style both drawables, through the chainable setters or the public
 * fields, and then call commitStyle. commitStyle registers the state entries and installs the list
 * as the background, and nothing shows before that call.
 */
package com.android.microradio.view.shape;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 各种状态的Linearlayout实体视图模板，方便代码设置
 * 
 * @ClassName: StatelistLinearlayout
 */

public class StatelistLinearlayout extends LinearLayout {
	private StateListDrawable listDrawable;
	public GradientDrawable defaultDrawable;
	public GradientDrawable pressedDrawable;

	public StatelistLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		listDrawable = new StateListDrawable();
		defaultDrawable = new GradientDrawable();
		pressedDrawable = new GradientDrawable();
		// Being clickable makes the layout enter the pressed state on touch even without a click
		// listener, and the pressed entries depend on that.
		setClickable(true);
	}

	/**
	 * 默认状态的背景样式设置
	 */
	public StatelistLinearlayout setDefaultBgStype(int bgcolor, float radius, int strokewidth, int strokecolor) {
		defaultDrawable.setColor(bgcolor);
		defaultDrawable.setCornerRadius(radius);
		defaultDrawable.setStroke(strokewidth, strokecolor);
		return this;
	}

	/**
	 * 按下状态的背景样式设置
	 */
	public StatelistLinearlayout setPressedBgStype(int bgcolor, float radius, int strokewidth, int strokecolor) {
		pressedDrawable.setColor(bgcolor);
		pressedDrawable.setCornerRadius(radius);
		pressedDrawable.setStroke(strokewidth, strokecolor);
		return this;
	}

	/**
	 * 提交样式
	 */

	public void commitStyle() {
		setStateDrawable();
	}

	public void setStateDrawable() { // 各种状态下的shape.
		// StateListDrawable uses the first entry that matches, so the pressed and focused entries
		// come before the enabled one. An enabled, pressed, unfocused view fails this entry and
		// matches the next one, so it gets pressedDrawable.
		listDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, pressedDrawable);
		listDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
		listDrawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
		listDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		listDrawable.addState(new int[] { android.R.attr.state_enabled }, defaultDrawable);
		listDrawable.addState(new int[] {}, defaultDrawable);
		this.setBackgroundDrawable(listDrawable);
	}
}
