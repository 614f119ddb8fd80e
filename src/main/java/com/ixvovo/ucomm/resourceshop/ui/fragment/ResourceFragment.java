/*
 * Shows a grid of downloadable shop resources behind a spinning loading indicator. The indicator
 * stays until a non-null item list reaches the adapter. Items can come before or after
 * onActivityCreated. Early items are held in mItems, and the loading indicator is stopped when the
 * adapter receives them. Tapping a cell starts loading its files through the adapter, but only for
 * items whose status is -1.
 */
package com.ixvovo.ucomm.resourceshop.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.resourceshop.module.resource.ShopResource;
import com.ixvovo.ucomm.resourceshop.ui.adapter.DownloadThumbAdapter;
import com.ixtanex.selfportrait.util.BitmapUtil;

import java.util.ArrayList;

public class ResourceFragment extends Fragment implements AdapterView.OnItemClickListener {
	private GridView mGridView = null;
	private RelativeLayout mLoadingLayout=null;
	private ImageView mLoadingImageView=null;
	private DownloadThumbAdapter mAdapter = null;
	private ArrayList<ShopResource> mItems = null;
	private Bitmap bmpDefault = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) 
	{
		View view = (View)inflater.inflate(R.layout.fragment_resourse, container, false);
		return view;
	}
 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    mGridView = (GridView)getView().findViewById(R.id.gridview);
	    // This must run here, after the view exists, because initLoading looks up views through
	    // getView(). It must also run before any stopLoading call, which uses the fields it sets.
	    initLoading();
	    
	    try {
	    	bmpDefault = BitmapUtil.decodeBmpUseRes(getActivity().getApplication(), R.drawable.icon_download_default);
		} catch (OutOfMemoryError e) {
		}
	    
	    mAdapter = new DownloadThumbAdapter(getActivity(),bmpDefault);
	    mGridView.setAdapter(mAdapter);
	    mGridView.setOnItemClickListener(this);

	    // If no items were buffered, the animation keeps running until setItems delivers a list.
	    if (mItems != null) {
	    	mAdapter.setItems(mItems);
			stopLoading();
	    }
	}
	
	public void setItems(ArrayList<ShopResource> items) {
		// A null list is dropped, so the loading indicator stays up and any buffered list is kept.
		if(items==null){
			return;
		}
		if (mAdapter != null) {
			mAdapter.setItems(items);
			stopLoading();
		} else {
			mItems = items;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		DownloadThumbAdapter.ViewHolder viewHolder = (DownloadThumbAdapter.ViewHolder)view.getTag();
		ShopResource item = (ShopResource) viewHolder.ivSrc.getTag();
		if (item != null) {
			// Only status -1 starts a load. Taps on items with any other status do nothing apart
			// from the log line.
			switch (item.status) {
			case -1:
				mAdapter.loadFiles(viewHolder);
				break;
			default:
				break;
			}
		}
		Log.d("shopdev", "position=" + position);
	}
	
	public void initLoading(){
		mLoadingLayout=(RelativeLayout) getView().findViewById(R.id.loading_layout);
		mLoadingImageView=(ImageView) getView().findViewById(R.id.loading_image);
		mLoadingImageView=(ImageView) getView().findViewById(R.id.loading_image);
		mLoadingImageView.setImageResource(R.drawable.anim_loading);
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingImageView.getDrawable();
		animationDrawable.start();
	}
	
	/**
	 * Hides the whole loading layout and stops its animation. It depends on initLoading having set
	 * both fields.
	 */
	public void stopLoading(){
		mLoadingLayout.setVisibility(View.GONE);
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingImageView.getDrawable();
		animationDrawable.stop();
	}

}
