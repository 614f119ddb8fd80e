/*
 * Shows a grid of shop resources and deletes a resource's files when its cell is tapped. The host
 * activity is then asked to refresh. Items can be passed in before the grid and its adapter exist.
 * In that case they are held in mItems and handed to the adapter in onActivityCreated. Later items
 * go straight to the adapter.
 */
package com.ixvovo.ucomm.resourceshop.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.resourceshop.module.resource.ShopResource;
import com.ixvovo.ucomm.resourceshop.ui.activity.ResourceShopEditActivity;
import com.ixvovo.ucomm.resourceshop.ui.activity.SingleCategoryResourceEditActivity;
import com.ixvovo.ucomm.resourceshop.ui.adapter.EditThumbAdapter;
import com.ixtanex.selfportrait.util.BitmapUtil;

import java.util.ArrayList;

public class ResourceEditFragment extends Fragment implements AdapterView.OnItemClickListener {
	private GridView mGridView = null;
	private EditThumbAdapter mAdapter = null;
	/**
	 * Holds items passed to setItems before the adapter exists. It is read only once, in
	 * onActivityCreated.
	 */
	private ArrayList<ShopResource> mItems = null;
	
	private Bitmap bmpDefault = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) 
	{
		View view = (View)inflater.inflate(R.layout.fragment_resourse_edit, container, false);
		return view;
	}
 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    mGridView = (GridView)getView().findViewById(R.id.gridview);

	    // On OutOfMemoryError bmpDefault stays null, and the adapter is built with no placeholder
	    // bitmap.
	    try {
	    	bmpDefault = BitmapUtil.decodeBmpUseRes(getActivity().getApplication(), R.drawable.icon_download_default);
		} catch (OutOfMemoryError e) {
		}

	    mAdapter = new EditThumbAdapter(getActivity(), bmpDefault);
	    mGridView.setAdapter(mAdapter);
	    mGridView.setOnItemClickListener(this);
	    // Hands over items that arrived before the adapter was created.
	    if (mItems != null) {
	    	mAdapter.setItems(mItems);
	    }
	}

	
	/**
	 * Before onActivityCreated this only stores the list. After it, the list goes straight to the
	 * adapter. A null list is passed on as given.
	 */
	public void setItems(ArrayList<ShopResource> items) {
		if (mAdapter != null) {
			mAdapter.setItems(items);
		} else {
			mItems = items;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Each cell's tag is the adapter's ViewHolder, and its image view's tag carries the
		// ShopResource. Cells with no resource are ignored.
		EditThumbAdapter.ViewHolder viewHolder = (EditThumbAdapter.ViewHolder)view.getTag();
		ShopResource item = (ShopResource) viewHolder.ivSrc.getTag();
		if (item != null) {
			mAdapter.deleteFiles(viewHolder);
			FragmentActivity activity = getActivity();
			// Refresh only a host that is still alive. Each of the two host types is checked on
			// its own.
			if (activity != null && !activity.isFinishing()) {
				if (activity instanceof ResourceShopEditActivity) {
					((ResourceShopEditActivity) activity).refreshData();
				}
			}
			if (activity != null && !activity.isFinishing()) {
				if (activity instanceof SingleCategoryResourceEditActivity) {
					((SingleCategoryResourceEditActivity) activity).refreshData();
				}
			}
		}
	}
}
