/*
 * Shows a grid of image tiles: onCreateView inflates the layout, finds the grid in it and attaches
 * a DakaAdapter built with the hosting activity as context, which fills every tile.
 */
package com.android.microradio.activity.daka;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.microradio.R;
import com.android.microradio.base.BaseFragment;

public class DaKaFragment extends BaseFragment{
	private GridView daka_gridview;
	private DakaAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daka_main_layout, container,false);
		daka_gridview = getView(view, R.id.daka_gridview);
		// The adapter is given the activity, not the fragment, because it needs a Context to
		// inflate cells and read drawables.
		adapter = new DakaAdapter(getActivity());
		daka_gridview.setAdapter(adapter);
		return view;
	}
}
