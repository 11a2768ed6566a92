package com.android.microradio.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.ChannelBean;
import com.android.microradio.service.PlayService;
import com.android.microradio.utils.Const;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.utils.imageload.ImageUtils;
import com.android.onekeyshare.ShareTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 上传图片
 * 普通链接
 * 分享
 * 播放
 */
public class BaseWebview extends MyX5WebView {
	
	/**
	 * The picture flows cast this to Activity to start activities for result, so it must be an
	 * Activity for them to work; it is also used for dialogs and the popup layout.
	 */
	private Context context;
	/**
	 * Last URL reported by onPageFinished; the play scheme stores it as the bean's fullhref.
	 */
	String mUrl;
	
	/**
	 * Only one progress dialog is kept; initDialog cancels the previous one before replacing it.
	 */
	private Dialog progressDialog;
	 
	private ShareTools shareTools;
	/**
	 * These fields hold the latest share request, each one URL-decoded, or null when the key is
	 * missing.
	 */
	private String title;
	private String content;
	private String image;
	private String webUrl;
	//------------pic-----
	public static final int RESULT_TAKE_BG = 0;
	/**
	 * Request code for gallery picks on KitKat and later; onActivityResult re-encodes the chosen
	 * image into imageUri's file.
	 */
	private static final int CROP_BIG_PICTURE_OSVERSION_19 = 4;
	private static final String DEFAULT_TEMPIMAGE_FOLDER = Const.ROOT+"/selectpic";
	public static final int TAKEPIC_FROM_CAMERA=1;//相机
	public static final int TAKEPIC_FROM_GRALLY=2;//相册
	private PopupWindow selectPicWindow;
	private String image_file_location;
	private Uri imageUri;
	private String uploadUrl, redirectUrl, uploadKey,extraParam;

	/**
	 * Once a client is set, page start and finish and ordinary links go to it, and onPageFinished
	 * no longer closes the progress dialog.
	 */
	public void setMyWebViewClient(MyWebViewClient myWebViewClient) {
		this.myWebViewClient = myWebViewClient;
	}

	MyWebViewClient myWebViewClient;
	/**分享**/
	public static final String SHARETAG="sns-service://";
	public static final String SHARE_SELECT_PLATFORM = "FSocialSnsTypeAll";
	public static final String SHARE_TO_WX = "FSocialSnsTypeWechatSession" ;
	public static final String SHARE_TO_WXCOMMENT = "FSocialSnsTypeWechatTimeline";
	public static final String SHARE_TO_SINA = "FSocialSnsTypeSina";
	public static final String UPLOADTAG = "upload-service://";
	@SuppressLint("SetJavaScriptEnabled") 
	public BaseWebview(Context context) {
		super(context);
		this.context = context;
		shareTools = new ShareTools();
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the web view from loading any URL itself; ordinary links
				// are loaded by shouldOverrideUrlLoad through view.loadUrl.
				shouldOverrideUrlLoad(view, url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(myWebViewClient!=null){
					myWebViewClient.onPageStarted(view, url, favicon);
				}else{
					super.onPageStarted(view, url, favicon);
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Recorded before delegating, so the play scheme sees the current page even when a
				// client is set.
				mUrl = url;
				if(myWebViewClient!=null){
					myWebViewClient.onPageFinished(view, url);
				}else{
					// Closes the dialog left open by an upload redirect.
					closeDialog(progressDialog);
					super.onPageFinished(view, url);
				}
			}
		});
	}
	/**链接跳转，根据链接处理响应的结果**/
	
	public void shouldOverrideUrlLoad(WebView view, String url){
		// A null URL is ignored.
		if(url!=null){
			if(url.startsWith(SHARETAG)){
				// The text after the prefix goes through JsonUtils.decode before parsing;
				// validStringIsNull then URL-decodes each field.
				String temp = url.substring(url.indexOf(SHARETAG)+SHARETAG.length());
				try {
					JSONObject object = new JSONObject(JsonUtils.decode(temp));
					String platform = validStringIsNull(object,"platform");
					title = validStringIsNull(object,"title");
					content = validStringIsNull(object,"content");
					image = validStringIsNull(object,"image");
					webUrl = validStringIsNull(object,"webUrl");
					if(webUrl!=null){
						// In the shared link, for example ...?id=5&isappinstall=1 becomes
						// ...?id=5&isappinstall=0.
						webUrl = webUrl.replace("isappinstall=1", "isappinstall=0");
					}
					shareByPlatform(platform);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(url.startsWith(UPLOADTAG)){
				// Unlike the share branch, the whole URL is URL-decoded first, and the fields are
				// decoded again by validStringIsNull.
				String tempUrl = decode(url);
				String temp = tempUrl.substring(tempUrl.indexOf(UPLOADTAG)+UPLOADTAG.length());
				try {
					JSONObject object = new JSONObject(JsonUtils.decode(temp));
					uploadUrl = validStringIsNull(object,"uploadUrl");
					redirectUrl = validStringIsNull(object,"redirectUrl");
					extraParam = validStringIsNull(object,"extraParam");
					uploadKey = validStringIsNull(object,"uploadKey");
					// The settings must be stored before the chooser opens, because uploadPic
					// reads them after the activity result comes back.
					showSelectPicWindow();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(url.startsWith(PLAY_TAG)){
				String tempUrl = decode(url);
				String temp = tempUrl.substring(tempUrl.indexOf(PLAY_TAG)+PLAY_TAG.length());
				
					try {
						// This payload is parsed straight as JSON, without JsonUtils.decode.
						JSONObject object = new JSONObject(temp);
						ChannelBean bean = new ChannelBean();
						// The audio name fills both name and smalltitle.
						bean.smalltitle=bean.name = JsonUtils.validStringIsNull(object, "audioName");
						bean.photo = JsonUtils.validStringIsNull(object, "audioThumb");
						bean.channelid = JsonUtils.validStringIsNull(object, "audioChannelId");
						bean.channelName = JsonUtils.validStringIsNull(object, "audioChannel");
						bean.url = JsonUtils.validStringIsNull(object, "audioAddress");
						bean.fullhref = mUrl;
						ArrayList<BaseBean> list = new ArrayList<BaseBean>();
						list.add(bean);
						// Queues a one-item list starting at index 0 under the tag PLAY_TAG plus
						// the channel id, then opens the player with that same tag and id.
						MyApplication.redirectPlayer(context, list, PlayService.START_PLAY, 0, PLAY_TAG+bean.channelid);
						context.startActivity(new Intent(context,PlayActivity.class).putExtra("tag", PLAY_TAG+bean.channelid).putExtra("id", bean.channelid));
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}else{
				if(myWebViewClient!=null){
					myWebViewClient.shouldOverrideUrlLoading(view, url);
				}else{
					 view.loadUrl(url);
				}
			}
		}
	}
	
	/**
	 * getString turns non-string values into text, so a numeric 1 becomes "1"; null comes back
	 * when the object is null or the key is absent or holds JSON null.
	 */
	public static String validStringIsNull(JSONObject jsonObject,String name) throws JSONException{
		return jsonObject!=null && !jsonObject.isNull(name)?decode(jsonObject.getString(name)):null;
	} 
	
	/**
	 * Decodes %XX escapes and turns + into a space as UTF-8; input with a malformed escape, such
	 * as "50%", is returned unchanged.
	 */
	public static String decode(String urlStr){
		String returnStr="";
		 try {
			returnStr = URLDecoder.decode(urlStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {// 已解码的值里含字面的 %，原样保留
			returnStr = urlStr;
		}
		 return returnStr;
	}
	/**
	 * Only the all-platforms value and the two WeChat values are matched; any other value leaves
	 * platform null, the same as all-platforms.
	 */
	private void shareByPlatform(String platformName) {
		String platform = null;
		if (SHARE_SELECT_PLATFORM.equals(platformName)) {
			platform = null;
		}else if( SHARE_TO_WX.equals(platformName)){
			platform = Wechat.NAME;
		}else if( SHARE_TO_WXCOMMENT.equals(platformName)){
			platform = WechatMoments.NAME;
		}
		shareTools.readyShare(context, image, content, webUrl, platform);
	}
	
	/**
	 * The dialog can be cancelled with back but not by touching outside it.
	 */
	public void initDialog(String value){
		closeDialog(progressDialog);
		progressDialog = ProgressDialog.show(context,null, value);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	private void closeDialog(Dialog dialog){
		if(dialog!=null){
			dialog.cancel();
		}
	}
	
	public static final String PLAY_TAG = "playaudio-service://";

	/**
	 * Inflates a new chooser layout on each call but reuses one full-screen PopupWindow created on
	 * first use; a tap on the backdrop only dismisses it.
	 */
	private void showSelectPicWindow() {
			
			View view = LayoutInflater.from(context).inflate(R.layout.select_picture_layout,null);
			
			
			View selectPicture = view.findViewById(R.id.select_picture);
			View takePhotoView = view.findViewById(R.id.take_photo);
			
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
			
			LinearLayout selectPicPopup = (LinearLayout)view.findViewById(R.id.selectpic_popup);
			selectPicPopup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.push_bottom_in_cus));
			
			
			selectPicture.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					pickPhoto();
					selectPicWindow.dismiss();
				}
			});
		
			takePhotoView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					takePhoto();
					selectPicWindow.dismiss();
				}
				
			});
			

			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectPicWindow.dismiss();
					
				}
			});
			
			if(null == selectPicWindow){
				selectPicWindow = new PopupWindow(this);
				selectPicWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				selectPicWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				// A non-null background lets the focusable popup close on outside touches and the
				// back key.
				selectPicWindow.setBackgroundDrawable(new BitmapDrawable());
				selectPicWindow.setFocusable(true);
				selectPicWindow.setOutsideTouchable(true);
			}
			selectPicWindow.setContentView(view);
			selectPicWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
			selectPicWindow.update();
		}
	/**
	 * 拍照
	 */
	public void takePhoto(){
		// A new file is picked before the intent is built, so each capture writes to its own path.
		initFile();
		Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera writes to imageUri, so the camera case in onActivityResult reads
		// image_file_location rather than the result Intent.
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		((Activity)context).startActivityForResult(getImageByCamera, TAKEPIC_FROM_CAMERA);
	}
	/**
	 * 从图库
	 */
	
	public void pickPhoto(){
		// The path chosen here is where the picked image is re-saved before upload.
		initFile();
		// Both intents are the same; only the request code differs, and it selects how
		// onActivityResult saves the result.
		if(MyApplication.sdkVersion>=Build.VERSION_CODES.KITKAT){
			
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.putExtra("return-data", true);
			intent.setType("image/*");
			((Activity)context).startActivityForResult(intent, CROP_BIG_PICTURE_OSVERSION_19);
		}else{
			Intent  intent =new  Intent(Intent.ACTION_GET_CONTENT);
			intent.putExtra("return-data", true);
			intent.setType("image/*");
			((Activity)context).startActivityForResult(intent, TAKEPIC_FROM_GRALLY);
		}
	}
	private void initFile(){
		// Names look like <millis>temp.jpg inside the selectpic folder, which is created if it is
		// missing.
		String prefix = String.valueOf(System.currentTimeMillis());
		File file=new File(DEFAULT_TEMPIMAGE_FOLDER);
		if(!file.exists())
			file.mkdirs();
		
		image_file_location=DEFAULT_TEMPIMAGE_FOLDER+"/"+prefix+"temp.jpg";
		imageUri=Uri.parse("file://"+image_file_location);
		
	}
	
	/**
	 * 处理拍照和图库选图的结果，保存后上传
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled or failed results upload nothing.
		if (resultCode != Activity.RESULT_OK)
			return;
		Uri originalUri ;
		Bitmap newbitmap=null;
		switch (requestCode) {
			case TAKEPIC_FROM_CAMERA:
				
				// Decodes the camera file with ImageUtils options set from the screen's pixel
				// count, then overwrites the same path as a quality-30 JPEG.
				newbitmap= getPicBitmapByScale(image_file_location, 2);
				decodeUriAsBitmap(TAKEPIC_FROM_CAMERA, newbitmap, image_file_location);
				// If decoding returned null, the camera's original file is sent unchanged.
				uploadPic();
				break;
			case TAKEPIC_FROM_GRALLY: //从图库
				if(data!=null){
					originalUri = data.getData();
					if(originalUri!=null){
						newbitmap =getPicBitmapByScale(originalUri);
						// Saves the picked image to image_file_location, which is the same path as
						// imageUri.
						decodeUriAsBitmap(TAKEPIC_FROM_GRALLY, newbitmap, image_file_location);
						uploadPic();
					}
				}
				break;

			case CROP_BIG_PICTURE_OSVERSION_19:
				if (data != null) {
					originalUri = data.getData();
					if (originalUri != null) {
						newbitmap=getPicBitmapByScale(originalUri);
						if (newbitmap != null)
							saveNewPic(newbitmap,CompressFormat.JPEG, imageUri.getPath());
						// This runs even when decoding gave null, in which case nothing was
						// written to imageUri's path.
						uploadPic();
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Writes the bitmap to savePath as a quality-30 JPEG, recycles it and returns a fresh decode
	 * of the saved file; a null bitmap is returned as is and nothing is written.
	 */
	private Bitmap decodeUriAsBitmap(int photoSource,Bitmap bitmap,String savePath){
		    if(bitmap!=null){
		    	saveNewPic(bitmap, CompressFormat.JPEG, savePath);
		    	bitmap.recycle();
		    	bitmap = BitmapFactory.decodeFile(savePath);
		    }
			return bitmap;
	}
	
	
	/**
	 * Decodes in two passes: the first fills opts, then ImageUtils.resetOptions adjusts them for
	 * the screen's pixel count and a second stream is decoded. A new stream is opened because the
	 * first is used up. Returns null on an IOException.
	 */
	public Bitmap getPicBitmapByScale(Uri uri) {
		ContentResolver resovler = context.getContentResolver();
		Options opts = ImageUtils.getOptions();
		Bitmap bitmap =null;
		try {
			InputStream in = resovler.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			ImageUtils.resetOptions(opts, MyApplication.phoneheight * MyApplication.phonewidth);
			in = resovler.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (IOException e) {
			 
			e.printStackTrace();
		}
		return bitmap;

	}
	
	/**
	 * The same two-pass decode, reading from a file path.
	 */
	public Bitmap getPicBitmapByScale(String path, int scale) {
		Options opts = ImageUtils.getOptions();
		BitmapFactory.decodeFile(path, opts);
		ImageUtils.resetOptions(opts, MyApplication.phoneheight* MyApplication.phonewidth);
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			return bitmap;
	}
	
	
	/**
	 * An unwritable path prints a trace and writes nothing; the stream is closed in finally.
	 */
	public void saveNewPic(Bitmap newbitmap,CompressFormat format,String filePath){
		FileOutputStream fos=null;
		try {
			fos = new FileOutputStream(filePath);
			if (fos != null) {
				newbitmap.compress(format, 30, fos);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Posts the file at imageUri's path as the multipart field filedata to uploadUrl; the progress
	 * dialog stays up until a response arrives.
	 */
	private void uploadPic(){
		initDialog("正在上传图片...");
		String imagePath = imageUri.getPath();
		RequestParams params = new RequestParams();
		try {
			params.put("filedata", new File(imagePath));
			AsyncHttpClient httpClient = new AsyncHttpClient();
		
			httpClient.post(uploadUrl, params, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(Throwable error, String response) {
					closeDialog(progressDialog);
					uploadFaild();
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					closeDialog(progressDialog);
					// A null body only closes the dialog; a success with a blank redirectUrl does
					// nothing more.
					if(content!=null){
						try {
							JSONObject jsonObject = new JSONObject(content);
							String success = validStringIsNull(jsonObject,"success");
							String picurl = validStringIsNull(jsonObject,"picUrl");
							if("1".equals(success)){
								if(redirectUrl!=null && !"".equals(redirectUrl.trim())){
									String newUrl = redirectUrl+((redirectUrl.endsWith("?"))?"":(redirectUrl.contains("?")?"&":"?"))+uploadKey+"="+picurl+((extraParam==null)?"":"&"+extraParam);
									// This dialog stays open until onPageFinished closes it, which
									// it only does when no client is set.
									initDialog("上传成功，正在刷新页面");
									loadUrl(newUrl);
								}
							}else{
								uploadFaild();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							uploadFaild();
						}
					}
				}
			});
		} catch (FileNotFoundException e) {
			// The progress dialog stays open here; cancel closes it, and retry replaces it through
			// initDialog.
			uploadFaild();
		}
	}
	private void uploadFaild(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示").
		setIcon(android.R.drawable.ic_dialog_alert).
		setMessage("图片上传失败，是否重试？");
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Retry posts the same file to the same uploadUrl again.
				uploadPic();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				closeDialog(progressDialog);
			}
		}).show();
	}
	
	/**
	 * Callbacks that replace the default handling once set through setMyWebViewClient.
	 */
	public interface MyWebViewClient {
		boolean shouldOverrideUrlLoading(WebView view, String url);
		void onPageStarted(WebView view, String url, Bitmap favicon);
		void onPageFinished(WebView view, String url);
	}





}
