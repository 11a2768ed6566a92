/*
 * Shows a search box over a grid of subject results. Tapping the search button sends non-blank
 * text to SearchBiz and shows a progress dialog while the request runs. A non-empty result hides
 * the image and swaps the result list into a SubjectListAdapter. An empty or null result only
 * shows a toast.
 */
package com.android.microradio.activity.search;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.search.model.SearchBiz;
import com.android.microradio.activity.subject.SubjectListAdapter;
import com.android.microradio.activity.subject.model.SubjectBean;
import com.android.microradio.base.BaseFragment;
import com.android.microradio.utils.Utils;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment {

	private ImageView searchimageview;
	private EditText search_edittext;
	private Button search_button;
	private GridView searchresult_listview;
	private SubjectListAdapter adapter;
	/**
	 * Holds the current progress dialog; each search closes the previous one before opening a new
	 * one, and the callback closes it again.
	 */
	private Dialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.search_layout, null);
		search_edittext=(EditText) getView(view, R.id.search_edittext);
		search_button=(Button) getView(view, R.id.search_button);
		searchimageview=(ImageView) getView(view, R.id.searchimageview);
		// An alpha of 220 out of 255 leaves the image background slightly see-through.
		searchimageview.getBackground().setAlpha(220);
		searchresult_listview=(GridView) getView(view, R.id.searchresult_listview);
		// The fragment itself is the click listener; onClick below routes by view id.
		search_button.setOnClickListener(this);
		adapter=new SubjectListAdapter(getActivity());
		searchresult_listview.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_button:
			String key=search_edittext.getText().toString();
			// Whitespace-only input is ignored, but the untrimmed key is what gets sent.
			if(!"".equals(key.trim())){
				closeDialog(dialog);
				Utils.hideSoftKeyboard(getActivity());
				dialog=initDialog(getString(R.string.search_ing));
				SearchBiz.getInstance().search(getActivity(), key, 0, 10, new SearchBiz.OnSearchListener() {
					
					@Override
					public void onSearch(String msg,
							ArrayList<SubjectBean> subjectBeans) {
						// Closed first so the dialog goes away on both outcomes.
						closeDialog(dialog);
						if(subjectBeans!=null&&!subjectBeans.isEmpty()){
							searchimageview.setVisibility(View.GONE);
							// The list reference is replaced, not appended to, so each search
							// shows only its own results.
							adapter.list=subjectBeans;
							adapter.notifyDataSetChanged();
						}else{
							// On an empty result the previous results stay on screen.
							Toast.makeText(getActivity(), R.string.search_faild, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		}
	}

}
