/*
 * Lets a child ViewPager take horizontal drags by telling the parent to stop intercepting touches,
 * and gives the drag back at the pager's edges. It never intercepts events itself. Each move is
 * compared with the x position from the last ACTION_DOWN. viewPager and its adapter must be set
 * before any move event arrives.
 */
package com.android.microradio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 1.重写LinearLayout使viewpager能左右滑动
 * 2.onInterceptTouchEvent：即响应ACTION_MOVE事件会到这里来，如果要拦截事件后续的操作，则应该返回true，如果要放行则为false
当在X轴方向移动时，getParent().requestDisallowInterceptTouchEvent(true);不拦截后续的touch事件
 *
 */
public class MyLayout extends LinearLayout{
	/**
	 * Assigned from outside; read on every ACTION_MOVE.
	 */
	public ViewPager viewPager;
	float startX ;

	public MyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    int action = ev.getAction();//获取层次动作行为
	  	  switch (action) {
	  	  case MotionEvent.ACTION_DOWN:
	  	      System.out.println("///ACTION_DOWN");
	  	      startX = ev.getX();
	  	    // Claims the gesture from the parent as soon as it starts.
	  	    getParent().requestDisallowInterceptTouchEvent(true);
	  	      break;

	  	  case MotionEvent.ACTION_CANCEL:
	  	  case MotionEvent.ACTION_UP:
	  	    // Gives the parent back its right to intercept when the gesture ends.
	  	    getParent().requestDisallowInterceptTouchEvent(false);
	  	    System.out.println("///ACTION_CANCEL");
	  	      break;
	  	  case MotionEvent.ACTION_MOVE:
	  		  if (startX == ev.getX()) {
	  			if(viewPager.getCurrentItem()<viewPager.getAdapter().getCount()){
	  				getParent().requestDisallowInterceptTouchEvent(false);
	  			}
			} else if (startX > ev.getX()) {
				// Leftward drags stay with the pager until the last page; for example, with 3
				// pages on item 2 the parent may take the drag.
				if(viewPager.getCurrentItem()<viewPager.getAdapter().getCount()-1){
		  			  System.out.println("///s往左拖");
					getParent().requestDisallowInterceptTouchEvent(true);
				}else{
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			} else if (startX < ev.getX()) {
			  System.out.println("///s向右拖");
				// A rightward drag on the first page goes to the parent.
				if(viewPager.getCurrentItem()==0){
					getParent().requestDisallowInterceptTouchEvent(false); 
				}else{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			} else {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
	  		  System.out.println("///startX="+startX+":ev.getX="+ev.getX());
	  	      break;
	  	  }
	    // Returning false always lets the events reach the children.
	    return false;
	}
	
	
}
