/*
 * Shows the header of one program or channel with its poster, loads its item list from the server,
 * and lets a logged-in user bookmark it. initData reads the launching intent, configures
 * ContentAdapter and then calls loadData. loadData fetches the list and, when a user is logged in,
 * asks whether the item is already bookmarked. The bookmark button is disabled once the item is
 * known to be bookmarked or has just been added. With no user logged in, tapping it starts login
 * instead.
 */
package com.android.microradio.activity.content;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BasePlayActivity;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.TDUrl;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.view.shape.StatelistLinearlayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图文播放、视频、音频列表
 * 
 */
public class ContentListActivity extends BasePlayActivity {

	private ImageView contentimageview, booksimageview;
	private TextView contentname_textview,title_textview;
	private StatelistLinearlayout backlayout,booklayout;
	private ContentAdapter adapter;
	private ListView content_listview;
	private View empty_imageview;
	private ProgressBar progressbar;

	private BooksBiz booksBiz;
	private ContentBiz contentBiz;
	
	//用于编写请求URL使用
	private String channelid, channelname, url;  //频道ID,频道名称，列表地址
	private String name, imgurl, tag;  //节目名称和节目海报
	/**
	 * Read from the "isChannel" extra and false when absent. ContentAdapter opens this screen for
	 * channel rows without setting it.
	 */
	public boolean isChannel;  //是否是频道
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.content_list_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		contentimageview = (ImageView) getView(R.id.contentimageview);  //海报图
		booksimageview = (ImageView) getView(R.id.booksimageview);  //添加到收藏
		contentname_textview = (TextView) getView(R.id.contentname_textview);  //单个节目名字
		title_textview = (TextView) getView(R.id.title_textview);  //栏目名字
		backlayout = (StatelistLinearlayout) getView(R.id.backlayout);
		booklayout = (StatelistLinearlayout) getView(R.id.booklayout);
		content_listview = (ListView) getView(R.id.content_listview);
		empty_imageview = getView(R.id.empty_imageview);
		progressbar = (ProgressBar) getView(R.id.progressbar);
	}

	@Override
	protected void initListener() {
		//两个按钮
		backlayout.setDefaultBgStype(0, 0, 0, 0).setPressedBgStype(getColor(R.color.red_color_1), 0, 0, 0).setStateDrawable();
		booklayout.setDefaultBgStype(0, 0, 0, 0).setPressedBgStype(getColor(R.color.red_color_1), 0, 0, 0).setStateDrawable();
		
		backlayout.setOnClickListener(this);
		booklayout.setOnClickListener(this);
		
	}

	@Override
	protected void initData() {
		booksBiz = new BooksBiz();
		Intent intent = getIntent();
		channelname = intent.getStringExtra("channelname");  //频道名字
		isChannel = intent.getBooleanExtra("isChannel", false);  //是否是频道
		url = intent.getStringExtra("url");  //默认为null   
		channelid = intent.getStringExtra("id");  //频道id
		tag = intent.getStringExtra("tag");   
		name = intent.getStringExtra("name");  //节目名称
		imgurl = intent.getStringExtra("imgurl");  //节目海报
		
		//标题文字
		contentname_textview.setText(name);  
		
		//图片地址不为空显示图片否则显示默认Bitmap
		if (JsonUtils.checkStringIsNull(imgurl)) {
			ImageLoader.getInstance().displayImage(imgurl, contentimageview);
		} else {
			// With no image url the app logo is shown instead.
			contentimageview.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.wb_app_logo));
		}
		
		//标题栏中也显示节目名称
		if (name != null) {
			title_textview.setText(name);
		}

		progressbar.setVisibility(View.VISIBLE); //显示滚动条
		adapter = new ContentAdapter(this);
		// The adapter tag falls back to the channel id when the intent carries no tag extra.
		if(tag != null){
			adapter.tag = tag;
		} else {
			adapter.tag = channelid;
		}
		adapter.isChannel = isChannel;
		content_listview.setAdapter(adapter);
		
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		
		//初始化播放列表的数据
		if (contentBiz == null) {
			contentBiz = new ContentBiz();
		}
		
		//加载提示框
		final Dialog dialog = initDialog(getString(R.string.loading));
				
		//没有传入地址时按频道ID拼接请求地址
		contentBiz.obtainPlayList(this,
				url == null ? TDUrl.getChannel_list_url(channelid) : url, channelname, new ContentBiz.OnGetPlayListListener() {
					
					// Runs when the request ends. A null list (failure) and an empty list are
					// handled the same way: the empty image and a load-failed toast are shown.
					@Override
					public void onPlayList(ArrayList<BaseBean> list) {
						closeDialog(dialog);  //关闭显示对话框
						
						//关闭进度条
						progressbar.setVisibility(View.GONE);
						if (list == null || list.isEmpty()) {  //列表为空
							empty_imageview.setVisibility(View.VISIBLE);
							Toast.makeText(ContentListActivity.this, R.string.load_faild, Toast.LENGTH_SHORT).show();
						} else {
							empty_imageview.setVisibility(View.GONE);
							// The adapter keeps this list reference, so notifyDataSetChanged
							// redraws the rows from it.
							adapter.list = list;
							adapter.notifyDataSetChanged();  //添加数据
						}
					}
				});
		
		//已经登录,查询是否已收藏
		if(MyApplication.userBean != null){
			// A success reply means the item is already bookmarked, so the button is grayed and
			// disabled; any failure re-enables it. Without a login this query is skipped and the
			// button keeps its default state.
			booksBiz.queryIsBookd(this, channelid, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
				@Override
				public void onSuccess(String value) {
					//变灰色
					booksimageview.setBackgroundResource(R.drawable.dy_icon);
					booklayout.setEnabled(false);//不能点击
				}
				
				@Override
				public void onFailure(Throwable throwable, String value) {
					booksimageview.setBackgroundResource(R.drawable.dy_icon_white);
					booklayout.setEnabled(true);
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.backlayout:  //返回
				onBackPressed();
				break;
			
			case R.id.booklayout:  //收藏
				// Bookmarking needs a login, so the login flow starts instead when there is none.
				if(MyApplication.userBean == null){  //未登录
					MyApplication.login(this);
				}else {  //已经登录，添加收藏
					addBooks();
				}
				break;
		}
	}

	/**
	 * 添加到书签
	 */
	private void addBooks(){
		final Dialog dialog = initDialog(getString(R.string.addbooks_ing));
		// adapter.getCount() sends the number of loaded items, which is 0 if the list has not
		// arrived or failed to load.
		booksBiz.addBooks(this, channelid, name, imgurl,adapter.getCount(), 
				new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			
			@Override
			public void onSuccess(String value) {
				closeDialog(dialog);  //对话框关闭
				booklayout.setEnabled(false);
				
				booksimageview.setBackgroundResource(R.drawable.dy_icon); //改变背景图片为灰色，不能被点击
				Toast.makeText(ContentListActivity.this, R.string.do_success, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(Throwable throwable, String value) {
				booklayout.setEnabled(true);
				closeDialog(dialog);
				// Shows the server message when one is given, otherwise the generic failure text.
				Toast.makeText(ContentListActivity.this, value == null ? getString(R.string.do_faild) :value, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
