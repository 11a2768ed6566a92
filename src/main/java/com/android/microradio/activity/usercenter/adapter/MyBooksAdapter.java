/*
 * Binds the user's subscriptions into card rows that show a cover image, the name and the program
 * count. Tapping a card opens ContentListActivity with the channel id, name and image url. The
 * delete icon asks for confirmation, then removes the subscription on the server through a
 * BooksBiz created on first use. When the last item is removed, the optional handler gets an empty
 * message with what 0, so its owner can react to the empty list.
 */
package com.android.microradio.activity.usercenter.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.content.BooksBiz;
import com.android.microradio.activity.content.ContentListActivity;
import com.android.microradio.activity.usercenter.modell.BooksBean;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.view.shape.StatelistLinearlayout;

import java.util.ArrayList;

/**
 * 訂閱列表adapter
 */
public class MyBooksAdapter extends MyBaseAdapter {
	public ArrayList<BaseBean> list;
	/**
	 * Set by the owner. If it is left null, no empty-list message is sent.
	 */
	public Handler handler;
	/**
	 * Created on the first delete and reused after that.
	 */
	private BooksBiz booksBiz;

	public MyBooksAdapter(Context context) {
		super(context);
	}

	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView)
			convertView = inflater.inflate(R.layout.mybooks_item, null);
		
		StatelistLinearlayout item = (StatelistLinearlayout) get(convertView, R.id.item);
		ImageView booksimageview = (ImageView) get(convertView,R.id.booksimageview);
		TextView books_name_textview = (TextView) get(convertView,R.id.books_name_textview);
		TextView itemnum_textview = (TextView) get(convertView,R.id.itemnum_textview);
		ImageView delete_imageview = (ImageView) get(convertView,R.id.delete_imageview);
		
		item.setDefaultBgStype(Color.WHITE, 0, 2, getColor(R.color.gray_3)).setPressedBgStype(getColor(R.color.pressed_gray), 0, 2, getColor(R.color.gray_3)).setStateDrawable();
		final BooksBean bean = (BooksBean) list.get(position);
		books_name_textview.setText(bean.name);
		// The count is the programnum string appended right after the program-count label, with no
		// space added.
		itemnum_textview.setText(context.getString(R.string.programnum) + bean.programnum);
		String imageurl = bean.photo;
		// The image loads only when checkStringIsNull accepts the url. Otherwise the image view
		// keeps whatever it showed before.
		if (JsonUtils.checkStringIsNull(imageurl)) {
			imageLoader.displayImage(imageurl, booksimageview);
		}
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.startActivity(new Intent(context,ContentListActivity.class)
						.putExtra("id", bean.channelid)
						.putExtra("name", bean.name)
						.putExtra("imgurl", bean.photo));
			}
		});
		delete_imageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteBooksConfirm(bean.booksId, bean);
			}
		});

		return convertView;
	}

	private void deleteBooksConfirm(final String id, final BaseBean bean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.prompt)
				.setMessage(R.string.cancelbooks_confirm)
				.setIcon(android.R.drawable.ic_dialog_alert);
		// Delete is on the negative button and cancel on the positive one. Only the delete button
		// starts the server call.
		builder.setNegativeButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteBooks(id, bean);
					}
				}).setPositiveButton(R.string.cancel, null).show();
	}

	private void deleteBooks(final String id, final BaseBean bean) {
		if (booksBiz == null) booksBiz = new BooksBiz();
		booksBiz.deleteBook(context, id, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			public void onSuccess(String value) {
				Toast.makeText(context, R.string.cancelbooks_success, Toast.LENGTH_SHORT).show();
				// The list changes only after the server confirms. The item itself is removed, so
				// an earlier removal that shifted the rows does not matter.
				list.remove(bean);
				notifyDataSetChanged();
				// For example, removing the only subscription leaves the list empty and sends
				// message 0.
				if (list.isEmpty() && handler != null) handler.sendEmptyMessage(0);
			};

			public void onFailure(Throwable error, String value) {
				// Shows the server's text when there is one, or else a generic failure message.
				Toast.makeText(context,
						value == null ? context.getString(R.string.do_faild) : value,
								Toast.LENGTH_SHORT).show();
			};
		});
	}
}
