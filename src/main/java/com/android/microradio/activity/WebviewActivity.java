/*
 * Opens a DakaWebFragment for a URL taken from the launch intent and wires the title bar's back
 * button to the page history. An info extra holding a JSON object with title and url takes
 * precedence; without it, the plain url extra is used.
 */
package com.android.microradio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.daka.DakaWebFragment;
import com.android.microradio.base.BaseFragmentActivity;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.view.shape.StatelistLinearlayout;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends BaseFragmentActivity{
	private StatelistLinearlayout backlayout;
	private TextView title_textview;
	private DakaWebFragment webFragment;
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        backlayout=(StatelistLinearlayout) getView(R.id.backlayout);
        title_textview=(TextView) getView(R.id.title_textview);
        backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first steps through the page's own history and leaves the screen only when
				// there is none.
				if(webFragment!=null&&webFragment.mWebView!=null&&webFragment.mWebView.canGoBack()){
					webFragment.mWebView.goBack();
				}else{
					onBackPressed();
				}
			}
		});
        String info=getIntent().getStringExtra("info");
        String url=null;
        if(JsonUtils.checkStringIsNull(info)){
        	try {
        		// Every %20 is stripped before decoding, so encoded spaces vanish rather than
        		// becoming spaces.
        		info=info.replaceAll("%20", "");
				JSONObject object=new JSONObject(JsonUtils.decode(info));
				String title=JsonUtils.validStringIsNull(object, "title");
				title_textview.setText(title);
				url=JsonUtils.validStringIsNull(object, "url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }else{
        	url=getIntent().getStringExtra("url");
        }
        // If info fails to parse, url stays null and the fragment is still created with it.
        webFragment=new DakaWebFragment(url,false);
    	getSupportFragmentManager().beginTransaction().replace(R.id.content,webFragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 网页里选图、拍照的结果交给网页
		webFragment.mWebView.onActivityResult(requestCode, resultCode, data);
	}
}
