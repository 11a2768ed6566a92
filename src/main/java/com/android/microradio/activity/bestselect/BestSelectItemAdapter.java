/*
 * Builds the tiles inside one BestSelectAdapter row, each showing a BestSelectBean item's image
 * and name. The constructor configures the shared Universal Image Loader instance with a memory
 * cache limit based on a third of the screen width, and sets display options for caching.
 * BestSelectAdapter sets type and list, then calls getView once per item. type decides what a tap
 * does: 0 starts playback of the whole list from that item, and 1 opens the item's channel content
 * list.
 */
package com.android.microradio.activity.bestselect;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.activity.bestselect.model.BestSelectBean;
import com.android.microradio.activity.content.ContentListActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;
import com.android.microradio.service.PlayService;
import com.android.microradio.utils.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 *精选--条目适配器
 */
public class BestSelectItemAdapter extends MyBaseAdapter{
	/**
	 * 0 for best-select tiles and 1 for channel tiles; with any other value a tap does nothing.
	 */
	public int type;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	public ArrayList<BaseBean> list;
	
	public BestSelectItemAdapter(Context context) {
		super(context);
		// Example: on a 480px-wide screen, bitmaps are held in the memory cache at up to 160x160.
		int with=MyApplication.phonewidth/3;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(with, with).build();
		imageLoader.init(config);
		 // Images are cached in memory and on disk. resetViewBeforeLoading(false) keeps a view's
		 // old image until the new one arrives.
		 options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.resetViewBeforeLoading(false)
		.build();
	}

	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.bestselect_item_item, null);
		}
		ImageView imageview=(ImageView) get(convertView,R.id.imageview);
		TextView type_textview=(TextView) get(convertView, R.id.type_textview);
		// The type label is hidden on every tile.
		type_textview.setVisibility(View.GONE);
		TextView title_textview=(TextView) get(convertView,R.id.title_textview);
		final BestSelectBean bean=(BestSelectBean) list.get(position);
		// 优先显示photo，没有再用cover
		if(JsonUtils.checkStringIsNull(bean.photo)){
			imageLoader.displayImage(bean.photo,imageview,options);
		}else if(JsonUtils.checkStringIsNull(bean.cover)){
			imageLoader.displayImage(bean.cover,imageview,options);
		}else{
			// With neither photo nor cover, the loader is still called for this view, with a null
			// URI.
			imageLoader.displayImage(null,imageview,options);
		}
		final String name=bean.name;
		title_textview.setText(name);
		
		
		// A new listener is set on every getView call, so a recycled tile always acts on its
		// current position and bean.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type==0){
					// The whole list and the tapped position go to the player with START_PLAY, and
					// then PlayActivity opens with the item's channel id.
					MyApplication.redirectPlayer(context, list,PlayService.START_PLAY, position,"bestselect");
					context.startActivity(new Intent(context,PlayActivity.class).putExtra("tag", "bestselect").putExtra("id", bean.channelid));
				}else if(1==type){
					context.startActivity(new Intent(context,ContentListActivity.class).putExtra("id", bean.channelid).putExtra("name", name).putExtra("channelname", context.getString(R.string.channel)).putExtra("imgurl", bean.photo));
				}
			}
		});
		return convertView;
	}
}
