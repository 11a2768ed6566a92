/*
 * A bottom popup that offers camera, gallery or cancel for choosing an avatar picture. Each camera
 * or gallery click picks a new JPEG path under Const.DEFAULT_TEMP_FOLDER and starts the camera or
 * a content picker from the host Activity. The host must pass its own onActivityResult on to this
 * window's onActivityResult, which relies on the path stored by that click. The picture is decoded
 * at a reduced size, saved as a JPEG at quality 30, and handed to OnPhotoCallBackListener with the
 * request code, the bitmap and the file path.
 */
package com.android.microradio.activity.usercenter.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.microradio.R;
import com.android.microradio.application.MyApplication;
import com.android.microradio.utils.Const;
import com.android.microradio.utils.imageload.ImageUtils;
import com.android.microradio.view.shape.StatelistTextview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * @Description: 头像选择窗口
 */
@SuppressWarnings("deprecation")
public class SelectPhotoPopupWindow extends PopupWindow implements OnClickListener{

	private StatelistTextview btn_take_photo;//拍照按钮
	private StatelistTextview btn_pick_photo; //相册按钮
	private StatelistTextview cancel_textview;
	/**
	 * Request codes given to the host Activity's startActivityForResult; onActivityResult switches
	 * on them, so they must not clash with other codes the host uses.
	 */
	public static final int TAKE_BIG_PICTURE = 501;
	public static final int CROP_BIG_PICTURE = 502;
	public static final int CROP_BIG_PICTURE_OSVERSION_19 = 503;
	private Activity context;
	public	OnPhotoCallBackListener callBackListener;
	private View mMenuView;
	/**
	 * Millisecond timestamp text that gives each click's file its own name.
	 */
	private String prefix;
	private Uri imageUri;
	/**
	 * Plain path of the same file; because it is static, every window instance shares it and the
	 * last click wins.
	 */
	private static String image_file_location;

	/**
	 * 
	 * @param context
	 * @param callBackListener  图片回调
	 */
	public SelectPhotoPopupWindow(Activity context, OnPhotoCallBackListener callBackListener) {
		super(context);
		this.context = context;
		this.callBackListener=callBackListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selectphoto_layout, null);
		btn_take_photo = (StatelistTextview) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (StatelistTextview) mMenuView.findViewById(R.id.btn_pick_photo);
		cancel_textview = (StatelistTextview) mMenuView.findViewById(R.id.cancel_textview);
		
		// Each button gets a white default background and the green_1 color while pressed, both
		// with 4f rounding.
		btn_take_photo.setDefaultBgStype(0xffffffff, 4f, 0, 0).setPressedBgStype(context.getResources().getColor(R.color.green_1), 4f, 0, 0).setStateDrawable();
		btn_pick_photo.setDefaultBgStype(0xffffffff, 4f, 0, 0).setPressedBgStype(context.getResources().getColor(R.color.green_1), 4f, 0, 0).setStateDrawable();
		cancel_textview.setDefaultBgStype(0xffffffff, 4f, 0, 0).setPressedBgStype(context.getResources().getColor(R.color.green_1), 4f, 0, 0).setStateDrawable();
		
		// 设置按钮监听
		btn_take_photo.setOnClickListener(this);
		btn_pick_photo.setOnClickListener(this);
		cancel_textview.setOnClickListener(this);
		
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A finger lifted above the top edge of pop_layout dismisses the window: with the
				// panel top at 800, a lift at y=300 dismisses and one at y=900 does not. Returning
				// true consumes every touch on the content view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * 展示PopupWindow
	 * @Title: showWindow 
	 * @return void
	 * @param parent
	 */
	public void showWindow(View parent){
		// Shown at the bottom of the screen, centered, with no offset; parent supplies the window
		// token.
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//拍照
		case R.id.btn_take_photo:
			//使用系统照相机
			prefix = String.valueOf(System.currentTimeMillis());
			System.out.println("///prefix is:"+prefix);
			//图片保存位置
			initFile(Const.DEFAULT_TEMP_FOLDER);
			// For a prefix of 12345 this gives <temp folder>/12345temp.jpg, and EXTRA_OUTPUT tells
			// the camera to write its full-size image straight to that file.
			image_file_location=Const.DEFAULT_TEMP_FOLDER+"/"+prefix+"temp.jpg";
			imageUri=Uri.parse("file://"+image_file_location);
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// The result is delivered to the host Activity, not to this window.
			context.startActivityForResult(takeIntent, TAKE_BIG_PICTURE);			
			break;
			
		//调用相册
		case R.id.btn_pick_photo:
			prefix = String.valueOf(System.currentTimeMillis());
			System.out.println("///prefix is:"+prefix);
			//图片保存位置
			initFile(Const.DEFAULT_TEMP_FOLDER);
			// The gallery branch reserves the same kind of path, but the picked image is only
			// written there once it comes back.
			image_file_location=Const.DEFAULT_TEMP_FOLDER+"/"+prefix+"temp.jpg";
			imageUri=Uri.parse("file://"+image_file_location);
			takePhotoByBuildVersion();
			break;
			
		case R.id.cancel_textview:
			dismiss();
			break;
		}
	}
	


	/**
	 * 创建文件夹
	 * @Title: initFile 
	 * @return void
	 * @param filePath
	 */
	private void initFile(String filePath) {
		File file = new File(filePath);
		if(!file.exists())
		{
			// mkdirs also creates missing parent folders; its boolean result is ignored, so a
			// failure only shows later when the file is written.
			file.mkdirs();
		}
	}
	
	
	/**
	 *更据系统版本打开相册功能
	 */
	@SuppressLint("DefaultLocale")
	private void takePhotoByBuildVersion(){
		// From SDK 19 on, the request code is CROP_BIG_PICTURE_OSVERSION_19 (503). Older
		// versions use CROP_BIG_PICTURE (502). onActivityResult branches on
		// these codes.
		if (MyApplication.sdkVersion>=Build.VERSION_CODES.KITKAT) {   	
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
	        intent.putExtra("return-data", true);
	        intent.setType("image/*");
	        context.startActivityForResult(intent, CROP_BIG_PICTURE_OSVERSION_19);
        }else{
        	// The pre-KitKat picker is limited to openable content, so openInputStream can read
        	// the Uri it returns.
        	Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
            intent.addCategory(Intent.CATEGORY_OPENABLE);  
            intent.setType("image/*");  
            context.startActivityForResult(intent, CROP_BIG_PICTURE); 	
        }
	}
	
	

	/**
	 * 从相册或者相机返回时的处理
	 * @Title: onActivityResult 
	 * @return void
	 * @param requestCode
	 * @param resultCode
	 * @param imageReturnIntent
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent){
        // resultCode is not read here. A cancelled picker returns no Uri and a cancelled camera
        // leaves no file, so the null bitmap checks skip the callback in those cases.
        Uri originalUri = null;  
        Bitmap photo=null;
        String path="";
        switch (requestCode) {
		case TAKE_BIG_PICTURE:
			  //拍照返回
			   photo=getPicBitmapByScale(image_file_location);
               path=image_file_location;
			   photo=decodeUriAsBitmap(TAKE_BIG_PICTURE,photo,path);
			break;
			
		case CROP_BIG_PICTURE:
			//相册返回
			 if (imageReturnIntent != null) {
				 originalUri = imageReturnIntent.getData();
                 if (originalUri != null) {
                     // Before KitKat, the reduced picture is saved to image_file_location, which
                     // matches imageUri's path, and then reloaded from that file.
                     photo=getPicBitmapByScale(originalUri);
                     photo=decodeUriAsBitmap(CROP_BIG_PICTURE,photo,image_file_location);
                 }
             }
			break;
			
		case CROP_BIG_PICTURE_OSVERSION_19:  //android4.4以上
			if (imageReturnIntent != null) {
				originalUri = imageReturnIntent.getData();
                if (originalUri != null) {
                	 // From KitKat on, the reduced bitmap is saved and then passed to the listener
                	 // as it is, without the reload that decodeUriAsBitmap does.
                	 photo=getPicBitmapByScale(originalUri);
                     if(photo!=null)saveNewPic(photo, CompressFormat.JPEG, imageUri.getPath());
                     path=imageUri.getPath();
                	if(callBackListener!=null&&photo!=null){
                		 callBackListener.onPhotoCallBack(CROP_BIG_PICTURE_OSVERSION_19,photo,path);
                	}
                }
			}
			break;
		}
	}
	
    /**
     * 对图片压缩
     */
    public Bitmap getPicBitmapByScale(String path){
    	// Decodes twice with one Options object. The first pass reads the file so
    	// ImageUtils.resetOptions can adjust opts with the 90000 argument, and the second returns
    	// the bitmap built with the adjusted options. A missing or unreadable file gives null.
    	Options opts = ImageUtils.getOptions();
		BitmapFactory.decodeFile(path, opts);
		ImageUtils.resetOptions(opts,90000);
		return BitmapFactory.decodeFile(path, opts);
    }
    
    /**
     * 从相册或相机返回后保存图片到本地
     * @Title: decodeUriAsBitmap 
     * @return Bitmap
     * @param bitmap
     * @param path
     */
    private Bitmap decodeUriAsBitmap(int photosource,Bitmap bitmap,String path) {
        // After saving at quality 30, the bitmap is recycled and the saved file is decoded, so the
        // returned image is the recompressed one and the bitmap passed in must not be used again.
        if(null!=bitmap){
       	 //新图像
            saveNewPic(bitmap, CompressFormat.JPEG, path);
            bitmap.recycle();
            bitmap = BitmapFactory.decodeFile(path);
        }
        // The path argument is replaced with imageUri's path before the callback, so the listener
        // gets the click's file path whatever was passed in.
        path=imageUri.getPath();
		if(callBackListener!=null&&bitmap!=null){
			callBackListener.onPhotoCallBack(photosource, bitmap,path);
      	}     
        return bitmap;
    }
    
    
    /**
     * 对图片压缩
     * @Title: getPicBitmapByScale 
     * @return Bitmap
     * @param uri
     */
    public Bitmap getPicBitmapByScale(Uri uri){
    	 Bitmap bitmap=null;
    	 ContentResolver contentResolver=context.getContentResolver();
    	Options opts = ImageUtils.getOptions();
		try {
			// The stream is opened twice because the first decode consumes it. An IOException is
			// only printed, and the method returns whatever bitmap was set by then, null if the
			// failure came before the second decode.
			InputStream in = contentResolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);		
			in.close();
			ImageUtils.resetOptions(opts,90000);
			in = contentResolver.openInputStream(uri);
			bitmap= BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
    }

   
    
    /**
     * 保存截取的图片
     * @Title: saveNewPic 
     * @return void
     * @param bitmap
     * @param format
     * @param savePath
     */
	public void saveNewPic(Bitmap bitmap, CompressFormat format,String savePath) {
		FileOutputStream mFileOutputStream = null;
		try {
			// A missing folder or an unwritable path throws FileNotFoundException, which is only
			// printed, so nothing is saved and the caller is not told.
			mFileOutputStream = new FileOutputStream(savePath);
			// 把位图的压缩信息写入到一个指定的输出流中,30表示压缩质量
			bitmap.compress(format, 30, mFileOutputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (mFileOutputStream != null) {
				try {
					mFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	
	/**
	 *图片返回的回调
	 * @ClassName: OnPhotoCallBackListener 
	 *
	 */
	public interface OnPhotoCallBackListener{
		/**
		 * requestCode tells which source produced the photo (501, 502 or 503); photoPath is the
		 * file the image was saved to.
		 */
		void	onPhotoCallBack(int requestCode,Bitmap photo,String photoPath);
	}

}
