package com.android.microradio.activity.daka;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.microradio.R;
import com.android.microradio.activity.WebviewActivity;
import com.android.microradio.base.BaseFragment;
import com.android.microradio.utils.Utils;
import com.android.microradio.view.BaseWebview;
import com.tencent.smtt.sdk.WebView;

/**
 * The two-argument constructor sets the URL and the index flag, and keeps them in the arguments,
 * so a fragment the system rebuilds through the empty constructor has them too.
 */
@SuppressLint("ValidFragment")
public class DakaWebFragment extends BaseFragment{
	public BaseWebview mWebView;
	private ViewGroup webViewcontent;
	private String mUrl;
	/**
	 * Links with this scheme are never loaded in the web view; whatever follows the scheme is
	 * passed to WebviewActivity as the info extra.
	 */
	public static final String NEWWEB_PREFIX = "newweb-service://";
	private LinearLayout back_imageview_layout,home_imageview_layout,forward_imageview_layout;
	private ProgressBar progressbar;
	private boolean isDakaIndex;
	public DakaWebFragment(){
		
	}
	
	public DakaWebFragment(String url, boolean isDakaIndex){
		this.mUrl = url;
		this.isDakaIndex = isDakaIndex;
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putBoolean("isDakaIndex", isDakaIndex);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			mUrl = getArguments().getString("url");
			isDakaIndex = getArguments().getBoolean("isDakaIndex");
		}
		getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
		try {
			// Hardware acceleration is requested on the whole window, and only on API 11 or later.
			// An exception here is only logged, so the view still gets built.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		View view = inflater.inflate(R.layout.dakaweb_layout,container, false);
		back_imageview_layout = getView(view, R.id.back_imageview_layout);
		home_imageview_layout = getView(view, R.id.home_imageview_layout);
		forward_imageview_layout = getView(view, R.id.forward_imageview_layout);
		// Each button background gets alpha 200 out of 255, so the page shows partly through the
		// buttons.
		back_imageview_layout.getBackground().setAlpha(200);
		home_imageview_layout.getBackground().setAlpha(200);
		forward_imageview_layout.getBackground().setAlpha(200);
		
		webViewcontent = getView(view, R.id.webViewcontent);
		progressbar = getView(view, R.id.progressbar);
		
		back_imageview_layout.setOnClickListener(this);
		home_imageview_layout.setOnClickListener(this);
		forward_imageview_layout.setOnClickListener(this);
		
		webViewcontent = (ViewGroup) view.findViewById(R.id.webViewcontent);
		// The web view is created in code and added to fill the container, so the layout holds
		// only its parent.
		mWebView = new BaseWebview(getActivity());
		webViewcontent.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		mWebView.setMyWebViewClient(new BaseWebview.MyWebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url != null && url.startsWith(NEWWEB_PREFIX)){
					int m = url.indexOf(NEWWEB_PREFIX);
					if(-1!=m){
						String info = url.substring(url.indexOf(NEWWEB_PREFIX)+NEWWEB_PREFIX.length());
						startActivity(new Intent(getActivity(), WebviewActivity.class).putExtra("info", info));
					}
				}else{
					// Every other link is loaded here, a null one included, with the suffix added.
					view.loadUrl(Utils.addUrlSuffix(url));
				}
				// Returning true tells the web view that the link was handled here, so it does not
				// also load the raw URL itself.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView webview, String url, Bitmap bitmap) {
				// Shown on every page start and hidden on every page finish, so redirects can make
				// it flicker.
				progressbar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView webview, String url) {
				progressbar.setVisibility(View.GONE);
			}
			
		});
		mWebView.loadUrl(Utils.addUrlSuffix(mUrl));
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageview_layout:
			// Back and forward do nothing when the history has no entry in that direction.
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}
			break;
		case R.id.home_imageview_layout:
			// Home starts a fresh load of the start URL instead of stepping back through the
			// history.
			mWebView.loadUrl(Utils.addUrlSuffix(mUrl));
			break;
		case R.id.forward_imageview_layout:
			if(mWebView.canGoForward()){
				mWebView.goForward();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mWebView is null only if onCreateView never ran.
		if(mWebView!=null){
			mWebView.destroy();
		}
	}

}
