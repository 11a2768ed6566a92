/*
 * Provides a three-button top navigation bar that reports taps to one changeListener as positions
 * 0, 1 and 2. Home and search taps also redraw the two indicator images through changeTabBg, which
 * hides the soft keyboard first. The user-center tap only notifies the listener, so the indicators
 * keep their previous look.
 */
package com.android.microradio.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.microradio.R;
import com.android.microradio.utils.Utils;
import com.android.microradio.view.shape.ShapeLinearlayout;

public class TopBar extends LinearLayout {
	Context context;
	Resources resources;
	private int pressedColor;
	
	public interface OnTypeChangeListener{
		void onTopChange(int type);
	}
	/**
	 * Optional, because each tap checks it for null. Before it is set, home and search taps only
	 * change the indicator images.
	 */
	public OnTypeChangeListener changeListener;
	public ShapeLinearlayout home_button, usercenter_button, search_button;
	private ImageView indexnav_img1,indexnav_img2;
	
	public static final int TAB_HOME=1;
	public static final int TAB_SEARCH=2;
	public static final int TAB_USERCENTER=3;
	
	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		resources=getResources();
		
		View view =LayoutInflater.from(context).inflate(R.layout.top_layout, null);
		addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		home_button = (ShapeLinearlayout) view.findViewById(R.id.home_button);
		usercenter_button = (ShapeLinearlayout) view.findViewById(R.id.usercenter_button);
		search_button = (ShapeLinearlayout) view.findViewById(R.id.search_button);
		indexnav_img1 = (ImageView) view.findViewById(R.id.indexnav_img1);
		indexnav_img2 = (ImageView) view.findViewById(R.id.indexnav_img2);
		
		pressedColor=resources.getColor(R.color.color_5000000);
		
		home_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// changeTabBg takes the TAB_ constants (1, 2), while the listener gets zero-based
				// positions (0, 1), so the two numberings must not be mixed.
				changeTabBg(TAB_HOME);
				if(changeListener!=null)
					changeListener.onTopChange(0);
			}
		});
		
		search_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTabBg(TAB_SEARCH);
				if(changeListener!=null)
					changeListener.onTopChange(1);
			}
		});
		
		usercenter_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(changeListener!=null)
					changeListener.onTopChange(2);
			}
		});
		
	}
	
	/**
	 * 切换tab背景
	 * @param currtype
	 */
	public void changeTabBg(int currtype){
		// The Activity cast requires this bar to be inflated with an Activity context.
		Utils.hideSoftKeyboard((Activity)context);
		
		// Each image gets its highlighted drawable only for its own tab, so TAB_USERCENTER or any
		// other value shows both in their normal state.
		indexnav_img1.setBackgroundResource(currtype ==TAB_HOME ? R.drawable.index_nav_fx2 :R.drawable.index_nav_fx);  
		indexnav_img2.setBackgroundResource(currtype ==TAB_SEARCH? R.drawable.index_nav_ss2 :R.drawable.index_nav_ss);  
	}
}
