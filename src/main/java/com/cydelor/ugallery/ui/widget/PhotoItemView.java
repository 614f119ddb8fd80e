/*
 * One grid cell that holds a thumbnail, a corner check mark for multi-select, and a play badge for
 * videos. Selection is kept in isSelected and mirrored by the corner image. startSelectMode shows
 * an empty check, Select and unSelect flip it, and stopSelectMode clears both. Items whose class
 * is exactly VideoInfo do not enter select mode.
 */
package com.cydelor.ugallery.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.R;
import com.cydelor.ugallery.module.MediaInfo;
import com.cydelor.ugallery.module.VideoInfo;
import com.cydelor.ugallery.ui.adapter.DateImageAdapter;

public class PhotoItemView extends RelativeLayout implements DateImageAdapter.OnSelectModeListener {
	
	private MediaInfo mediaInfo;
	
	private boolean isSelected = false;
	private ImageView photoImage = null;
	
	private ImageView cornerTagImage = null;	// 多选模式下显示选中状态的角标
											// 非多选情况下无效
	
	private ImageView videoPlayImage = null;
	
	public PhotoItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_gallery_photo, this, true);
		photoImage = (ImageView) findViewById(R.id.photoImage);
		cornerTagImage = (ImageView) findViewById(R.id.cornerTagImage);
		// Resource 0 clears the image, so no check shows until select mode starts.
		cornerTagImage.setImageResource(0);
		videoPlayImage = (ImageView) findViewById(R.id.videoPlayImage);
	}

	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	public void setMediaInfo(MediaInfo mediaInfo) {
		this.mediaInfo = mediaInfo;
		
		// The badge is only ever turned on here, so non-video items keep whatever visibility the
		// layout gives it.
		if (isVideoItem()) {
			videoPlayImage.setVisibility(View.VISIBLE);
		}
	}
	
	public ImageView asImageView() {
		return photoImage;
	}

	@Override
	public void startSelectMode() {
		// A video item keeps its cleared corner and its current flag when select mode starts.
		if (!isVideoItem()) {	// 视频不可被选中
			cornerTagImage.setImageResource(R.drawable.blank_check);
			isSelected = false;
		}
	}

	@Override
	public void stopSelectMode() {
		cornerTagImage.setImageResource(0);
		isSelected = false;
	}

	public void Select() {
		isSelected = true;
		cornerTagImage.setImageResource(R.drawable.check);
	}
	
	public void unSelect() {
		isSelected = false;
		cornerTagImage.setImageResource(R.drawable.blank_check);
	}

	/**
	 * Overrides View.isSelected, so callers get this cell's check flag rather than the framework's
	 * selected state.
	 */
	@Override
	public boolean isSelected() {
		return isSelected;
	}

	public boolean isVideoItem() {
		// Exact class comparison means a subclass of VideoInfo would count as a non-video item.
		return (mediaInfo != null && mediaInfo.getClass().equals(VideoInfo.class));
	}
}
