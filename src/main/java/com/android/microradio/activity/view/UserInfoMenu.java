/*
 * Builds a right-side popup from its constructor and shows it at once. The popup holds the
 * logged-in user's portrait, nickname, app version, and entries for books, downloads, favourites,
 * phone binding and logout. It reads MyApplication.userBean, which must be set beforehand. One
 * shared listener handles the entries by view id, and logout dismisses the popup and sends code -1
 * to MainActivity.handler.
 */
package com.android.microradio.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.MainActivity;
import com.android.microradio.activity.usercenter.CollectListActivity;
import com.android.microradio.activity.usercenter.DownloadListActivity;
import com.android.microradio.activity.usercenter.MyBooksActivity;
import com.android.microradio.activity.usercenter.bind.InputPhoneActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.ImageLoadingListenerAdapter;
import com.android.microradio.utils.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**弹出formin中用户信息的popwindow
 *
 */
public class UserInfoMenu extends PopupWindow {
	Context context;
	/**
	 * Uses the shared ImageLoader instance.
	 */
	public ImageLoader loader = ImageLoader.getInstance();
	
	public UserInfoMenu(Context context,View view){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View mMenuView = inflater.inflate(R.layout.userinfomenu_layout, null); 
		setContentView(mMenuView); 
		// The popup takes half the screen width.
		setWidth(MyApplication.phonewidth / 2);
		ImageView userimageview = (ImageView) mMenuView.findViewById(R.id.userimageview);
		if(JsonUtils.checkStringIsNull(MyApplication.userBean.portraiturl)){
			// options is a field declared further down, but field initializers run before the
			// constructor body, so it is already built here.
			loader.displayImage(MyApplication.userBean.portraiturl, userimageview, options, 
					new ImageLoadingListenerAdapter(){
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Once the bitmap has loaded, the view's background is removed so it no longer
					// shows behind the portrait.
					view.setBackgroundDrawable(null);
				};
			});
		}
		
		TextView username_tv = (TextView) mMenuView.findViewById(R.id.username_tv);
		username_tv.setText(MyApplication.userBean.nickname);
		
		TextView version_tv = (TextView) mMenuView.findViewById(R.id.version_tv);
		version_tv.setText(context.getString(R.string.version_prefix)+" "+MyApplication.version);
		
		//通过拿到actvity的DecorView可以获取状态栏高度
		Rect rect= new Rect(); 
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
		// The top of the visible frame is the status bar height; with a 1920 screen and a top of
		// 72, the popup is 1848 tall. The context must be an Activity, or the cast above throws.
		int statusBarHeight = rect.top;
		setHeight(MyApplication.phoneheight-statusBarHeight); 
		setFocusable(true); 
		setOutsideTouchable(false); 
		setBackgroundDrawable(new ColorDrawable(android.R.color.transparent)); 
		setAnimationStyle(R.style.AnimRight);	//设置右侧进入动画
		// The popup is shown inside the constructor, so creating an instance is enough to display
		// it; the views wired below belong to the same content view and still respond.
		showAtLocation(view, Gravity.BOTTOM|Gravity.RIGHT, 0, 0); 
		
		
		TextView booklist_tv = (TextView) mMenuView.findViewById(R.id.booklist_tv);
		TextView downloadlist_tv = (TextView) mMenuView.findViewById(R.id.downloadlist_tv);
		TextView collectlist_tv = (TextView) mMenuView.findViewById(R.id.collectlist_tv);
		TextView updateinfo_tv = (TextView) mMenuView.findViewById(R.id.updateinfo_tv);
		TextView logout_tv = (TextView) mMenuView.findViewById(R.id.logout_tv);
		
		// The binding entry is shown only when wxUnionId passes JsonUtils.checkStringIsNull and
		// mobile fails it; every other combination hides it.
		if(JsonUtils.checkStringIsNull(MyApplication.userBean.wxUnionId) 
				&& !JsonUtils.checkStringIsNull(MyApplication.userBean.mobile) ){ //如果绑定微信号但是没有绑定手机号
			updateinfo_tv.setVisibility(View.VISIBLE);
		}else{
			updateinfo_tv.setVisibility(View.GONE);
		}
		
		booklist_tv.setOnClickListener(clickListener);
		downloadlist_tv.setOnClickListener(clickListener);
		collectlist_tv.setOnClickListener(clickListener);
		updateinfo_tv.setOnClickListener(clickListener);
		logout_tv.setOnClickListener(clickListener);
		
		//关闭按钮
		View close_btn = mMenuView.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * A single listener serves all five entries by switching on the tapped view's id, and any
	 * other id does nothing.
	 */
	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.booklist_tv:
				intent = new Intent(context,MyBooksActivity.class);
				context.startActivity(intent);
				break;
			case R.id.downloadlist_tv:
				intent = new Intent(context,DownloadListActivity.class);
				context.startActivity(intent);
				break;
			case R.id.collectlist_tv:
				intent = new Intent(context,CollectListActivity.class);
				context.startActivity(intent);
				break;
			case R.id.updateinfo_tv:
				intent = new Intent(context,InputPhoneActivity.class);
				context.startActivity(intent);
				break;
			case R.id.logout_tv:
				dismiss();
				// The popup is dismissed before the message is sent; MainActivity.handler must
				// exist when logout is tapped.
				MainActivity.handler.sendEmptyMessage(-1);
				break;
			default:
				break;
			}
		}
	};
	
	
	 //显示网络图片的相关配置
	 public DisplayImageOptions options = new DisplayImageOptions.Builder()
	 .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
	 .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	 .bitmapConfig(Bitmap.Config.RGB_565)
	 .cacheOnDisc(true)	//设置下载的图片是否缓存在SD卡中
	 .resetViewBeforeLoading(false)  	// 设置图片在下载前是否重置，复位
	 .build();
}
