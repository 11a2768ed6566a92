package com.android.microradio.view.gif;

/**
 * GIF图片接口
 * @ClassName: GifAction 
 */
public interface GifAction{
		/**
		 * 成功或者失败
		 * @param parseStatus 解析状态
		 * @param frameIndex 解析索引
		 */
		public void parseOk(boolean parseStatus, int frameIndex);
}
