/*
 * Hosts the download grid. onActivityCreated builds a DownloadThumbAdatper with a default
 * thumbnail bitmap and attaches it, and a click on an item either starts its download or deletes
 * its files, depending on the item's status. Items passed to setItems before the adapter exists
 * are held and handed over once it is created, so data may arrive before or after the view is
 * ready. The default bitmap is recycled in onDestroy.
 */
package com.ixvovo.ucomm.downloadcenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ui.DonutProgress;

import java.util.ArrayList;

import com.nineoldandroids.animation.ValueAnimator;

public class FragmentDownloadCt extends Fragment implements
		AdapterView.OnItemClickListener {

	private GridView mGridView = null;
	private DownloadThumbAdatper mAdapter = null;
	private ArrayList<DownloadThumbItem> mItems = null;
	private Bitmap bmpDefault = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dwonloadct, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGridView = (GridView) getView().findViewById(R.id.gridview);

		// If decoding runs out of memory, bmpDefault stays null and the adapter gets a null
		// placeholder.
		try {
			bmpDefault = BitmapUtil.decodeBmpUseRes(getActivity(),
					R.drawable.icon_download_default);
		} catch (OutOfMemoryError err) {

		}

		mAdapter = new DownloadThumbAdatper(getActivity(), bmpDefault);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		// Hands over items that arrived through setItems before the adapter existed.
		if (mItems != null) {
			mAdapter.setItems(mItems);
		}
	}

	public void onResume() {
		super.onResume();
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Recycled once here, after which the adapter's placeholder must no longer be drawn.
		if (bmpDefault != null && !bmpDefault.isRecycled()) {
			bmpDefault.recycle();
			bmpDefault = null;
		}
	}

	public void setItems(ArrayList<DownloadThumbItem> items) {
		if (null != mAdapter) {
			mAdapter.setItems(items);
		} else {
			mItems = items;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The holder comes from the row tag set in getView, and the item from the source image
		// view's tag.
		DownloadThumbAdatper.ViewHolder holder = (DownloadThumbAdatper.ViewHolder)view.getTag();
		DownloadThumbItem item=null;
		item = (DownloadThumbItem) holder.ivSrc.getTag();
		
		if(item != null) {
			switch (item.status) {
			case -1: // not downloaded yet
				mAdapter.loadFiles(holder);
				break;
			case 3: // delete mode
				mAdapter.deleteFiles(holder);
				FragmentActivity activity = getActivity();
				// The list is refreshed only when the host is a DownloadCenterEditActivity that is
				// not finishing.
				if(activity != null && !activity.isFinishing() && activity instanceof DownloadCenterEditActivity){
					DownloadCenterEditActivity dcActivity = (DownloadCenterEditActivity)activity;
					dcActivity.refreshData();
				}   
				break;
			// Other statuses, such as 0 (downloaded) or 1 (loading), are ignored on click.
			default:
				break;
			}
		}
		Log.d("xuan", "position="+position);
	}
	
	/**
	 * Animates the ring from 1 to 100 over 1.5 s with ease-in-out, with no connection to any real
	 * transfer.
	 */
	private void simulateSuccessProgress(final DonutProgress button) {
	    button.setVisibility(View.VISIBLE);
	    ValueAnimator widthAnimation = ValueAnimator.ofInt(1, 100);
	    widthAnimation.setDuration(1500);
	    widthAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
	    widthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	            Integer value = (Integer) animation.getAnimatedValue();
	            button.setProgress(value);
	        }	      
	    });
	    widthAnimation.start();
	}
}
