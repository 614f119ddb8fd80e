/*
 * Lays out one row of media thumbnails as PhotoItemView children placed by left margin inside a
 * RelativeLayout. initPhotoItemViewList rebuilds the row from scratch, starts each thumbnail load,
 * and restores select mode and checked state from the shared selection list. The listener setters
 * and select-mode methods then fan out to every child kept in photoItemViewList. The context must
 * be a GalleryActivity, whose mBmpDrawable bitmap is passed to each thumbnail load.
 */
package com.cydelor.ugallery.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.ugallery.module.GalleryManager;
import com.cydelor.ugallery.module.MediaInfo;
import com.cydelor.ugallery.ui.activity.GalleryActivity;
import com.cydelor.ugallery.ui.adapter.DateImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoItemGroupView extends RelativeLayout implements DateImageAdapter.OnSelectModeListener {	

	/**
	 * Children in row order; the setters reach only the views created by the latest init call.
	 */
	ArrayList <PhotoItemView> photoItemViewList = new ArrayList<PhotoItemView> ();
	boolean hasInited = false;
	Context mContext;
	public PhotoItemGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		Log.d("gallerytrace", "PhotoItemGroupView create");
	}
	
	public void initPhotoItemViewList(ArrayList<MediaInfo> imageLineList, int colNum, int layoutWidth,
			List<MediaInfo> selectedPhotoList, boolean isMultiChoosing) {
		// 每次都要重新初始化，所以直接移除所有子视图
		this.removeAllViews();
		photoItemViewList.clear();
		for (int i = 0; i < imageLineList.size(); i ++) {
			PhotoItemView photoItemView = new PhotoItemView(mContext);
			// Example: layoutWidth 440 and colNum 4 give margin 10 and Imagedx 100, so left
			// margins come out as 0, 110, 220 and 330.
			int margin = layoutWidth/44;
			int Imagedx = layoutWidth / colNum - margin;
			LayoutParams layoutparams = new LayoutParams(Imagedx, Imagedx);
			layoutparams.leftMargin = (i > 0 ? Imagedx + margin : 0) * i;
			addView(photoItemView, layoutparams);
			
			// The cast throws ClassCastException if the view was created with a context that is
			// not a GalleryActivity.
			GalleryManager.getInstance(mContext).
				loadBitmap(imageLineList.get(i).getThumbnailPath(),
							photoItemView.asImageView(),
							((GalleryActivity)mContext).mBmpDrawable.getBitmap(),
							imageLineList.get(i),
							mContext.getContentResolver());
			MediaInfo item = imageLineList.get(i); 
			photoItemView.setMediaInfo(item);
			photoItemView.setTag(item);
			
			// New children start outside select mode, so the mode and checks are restored only
			// while multi-choosing; contains matches by MediaInfo equals.
			if (isMultiChoosing) {
				photoItemView.startSelectMode();
				if (selectedPhotoList.contains(item)) {
					photoItemView.Select();
				}
			}
			photoItemViewList.add(photoItemView);
		}
		
		hasInited = true;
	}
	
	public void setPhotoItemOnClickListener(View.OnClickListener onClickListener) {
		for (PhotoItemView photoItemView : photoItemViewList) {
			photoItemView.setOnClickListener(onClickListener);
		}
	}
	
	public void setPhotoItemOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		for (PhotoItemView photoItemView : photoItemViewList) {
			photoItemView.setOnLongClickListener(onLongClickListener);
		}
	}

	@Override
	public void startSelectMode() {
		for (PhotoItemView photoItemView : photoItemViewList) {
			photoItemView.startSelectMode();
		}
	}

	@Override
	public void stopSelectMode() {
		for (PhotoItemView photoItemView : photoItemViewList) {
			photoItemView.stopSelectMode();
		}
	}
	
	
}
