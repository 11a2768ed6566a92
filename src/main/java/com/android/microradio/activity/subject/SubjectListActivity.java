/*
 * Shows the subjects of one category in a grid, titled by the name passed in the launching intent.
 * initViews binds the views, and initData reads the "id" and "name" extras, attaches a
 * SubjectListAdapter and calls refreshData. refreshData asks SubjectBiz.obtainSubjectList for that
 * id and hands the result to the adapter.
 */
package com.android.microradio.activity.subject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.subject.model.SubjectBean;
import com.android.microradio.activity.subject.model.SubjectBiz;
import com.android.microradio.base.BaseActivity;

import java.util.ArrayList;

public class SubjectListActivity extends BaseActivity {


	private TextView title_textview;
	private GridView subjectgridview;
	private ProgressBar progressbar;
	private ImageView empty_imageview;
	
	private String id,name;

	private SubjectBiz subjectBiz;
	private SubjectListAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.subject_list_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		title_textview = (TextView) getView(R.id.title_textview);
		subjectgridview = (GridView) getView(R.id.subjectgridview);
		progressbar = (ProgressBar) getView(R.id.progressbar);
		empty_imageview = (ImageView) getView(R.id.empty_imageview);

	}
	@Override
	protected void initListener() {
		
	}
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// id is the category key; SubjectFragment sends a subject's serialno here.
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		title_textview.setText(name);
		adapter = new SubjectListAdapter(this);
		subjectgridview.setAdapter(adapter);
		refreshData();
	}
	/**
	 * On a null or empty result the empty image is shown and the adapter keeps its previous list.
	 * Otherwise the list is handed to the adapter and the grid is redrawn.
	 */
	private void refreshData() {
		progressbar.setVisibility(View.VISIBLE);
		if (subjectBiz == null) {
			subjectBiz = new SubjectBiz();
		}
		subjectBiz.obtainSubjectList(this,id,new SubjectBiz.OnGetSubjectListener() {
			
			@Override
			public void onGetSubject(ArrayList<SubjectBean> list) {
				progressbar.setVisibility(View.GONE);
				if(list == null || list.isEmpty()) {
					empty_imageview.setVisibility(View.VISIBLE);
					return;
				}
				empty_imageview.setVisibility(View.GONE);
				adapter.list = list;
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
