/*
 * Feeds a list view with two rows built from one BestSelectBean. Row 0 shows the bean's
 * best-select items under the best-select title, and row 1 shows its channel items under the
 * channel title. Each row lays its items out three per line in plain LinearLayouts. It takes each
 * item view from a BestSelectItemAdapter whose type, 0 or 1, decides what a tap opens. The row's
 * more link opens ContentListActivity with the matching list URL.
 */
package com.android.microradio.activity.bestselect;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.bestselect.model.BestSelectBean;
import com.android.microradio.activity.content.ContentListActivity;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.TDUrl;
import com.android.microradio.utils.Utils;

import java.util.ArrayList;

/**
 * 精选
 */
public class BestSelectAdapter extends MyBaseAdapter {
	public BestSelectBean bean;
	public BestSelectAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// There are two rows whenever a bean is set, even if one of its lists is null or empty; in
		// that case initItem leaves the row's grid and more link untouched.
		return bean == null ? 0 : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bestselect_item, null);
		}
		TextView itemflag_textview = (TextView) get(convertView,R.id.itemflag_textview);
		switch (position) {
		case 0:
			itemflag_textview.setText(R.string.bestselect);
			initItem(convertView, bean.bestSelectList,0);
			break;
		case 1:
			itemflag_textview.setText(R.string.channel);
			initItem(convertView, bean.channelList,1);
			break;
		}
		return convertView;
	}

	// 每个分类对应的item
	private void initItem(View convertView, ArrayList<BaseBean> list, final int type) {
		if(list==null||list.isEmpty()){
			return;
		}
		TextView more_textview = (TextView) get(convertView,R.id.more_textview);//更多
		LinearLayout itemcontent = (LinearLayout) get(convertView,R.id.itemcontent);//条目布局
		// A recycled convertView still holds the grid built for its previous use, so the grid is
		// cleared before it is rebuilt.
		itemcontent.removeAllViews();
		BestSelectItemAdapter itemAdapter = new BestSelectItemAdapter(context);//条目布局适配器
		itemAdapter.type = type;

		itemAdapter.list = list;
		int size = list.size();
		LinearLayout layout = null;
		for (int i = 0; i < size; i++) {
			// Example: 7 items start new lines at i = 0, 3 and 6, which gives three lines holding
			// 3, 3 and 1 items.
			if (i % 3 == 0) {			//每行3个  0 3 6 9 12
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				itemcontent.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			// Each tile is inflated fresh, because a null convertView is passed.
			View child = itemAdapter.getView(i, null, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 splits a line's width evenly among its views. Every index above 0 gets a
			// 5dp left margin, including 3 and 6, which open new lines.
			lp.weight = 1;
			if (i > 0)
				lp.leftMargin = Utils.dip2px(context, 5);
			child.setLayoutParams(lp);
			layout.addView(child);
		}
		
		// Type 0 opens the full best-select list from TDUrl.MORE_BESTSELECT. Type 1 opens the
		// channel list from TDUrl.MORE_SUBJECT with isChannel set.
		more_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {// 精选更多
					context.startActivity(new Intent(context,ContentListActivity.class)
							.putExtra("tag", "morebestselect").putExtra("url",TDUrl.MORE_BESTSELECT)
							.putExtra("channelname", context.getString(R.string.bestselect))
							.putExtra("name", context.getString(R.string.bestselect)));
				} else if (1 == type) {// 栏目
					context.startActivity(new Intent(context,ContentListActivity.class)
							.putExtra("isChannel", true).putExtra("url",TDUrl.MORE_SUBJECT)
							.putExtra("name", context.getString(R.string.channel)));
				}
			}
		});
	}
}
