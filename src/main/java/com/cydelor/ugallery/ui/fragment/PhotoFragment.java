/*
 * Shows one bucket's media as a date-grouped list and drives a bottom bar of multi-select actions.
 * onActivityCreated reads the BucketInfo argument, builds a DateImageAdapter for the list, and
 * wires the bar's three text buttons to one shared click listener. The adapter reports selection
 * changes back through onMultiSelect, which decides which buttons and layouts show. setBucketInfo
 * and OnRefreshCompleted swap in a bucket later and push its items, split by date, into the same
 * adapter. The host activity must implement OnPhotoSelectClickListener because onAttach casts it,
 * and the add and collage actions both finish that activity.
 */
package com.cydelor.ugallery.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.ucam.R;
import com.ixvovo.ugallery.MenuHelper;
import com.cydelor.ugallery.module.BucketInfo;
import com.cydelor.ugallery.module.GalleryConfig;
import com.cydelor.ugallery.module.GalleryDataServer;
import com.cydelor.ugallery.module.GalleryManager;
import com.cydelor.ugallery.module.GalleryResult;
import com.cydelor.ugallery.module.MediaInfo;
import com.cydelor.ugallery.module.VideoInfo;
import com.cydelor.ugallery.ui.adapter.DateImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends Fragment implements GalleryDataServer.OnRefreshCompleteListener, 
		DateImageAdapter.OnMultiSelectListener {
	
	private static final String TAG = "PhotoFragment";
	/**
	 * Key under which the BucketInfo parcelable must be placed in the fragment arguments;
	 * onActivityCreated reads it back.
	 */
	public static final String KEY_BUCKET_INFO = "bucketinfo";

	
	// 底栏多选
	private LinearLayout bottomButtonLayout = null;
	/**
	 * Wrappers around each bar button; onMultiSelect toggles these layouts rather than the text
	 * views inside them.
	 */
	private RelativeLayout multiAddTextLayout= null;
    private RelativeLayout multiDeleteTextLayout = null; 
    private RelativeLayout multiCollageTextLayout = null;
    
    private TextView multiAddText= null;
    private TextView multiDeleteText = null; 
    private TextView multiCollageText = null;
    
	private BucketInfo mBucketInfo;

	private ListView mLvImage;
	private DateImageAdapter mDateImageAdapter;
	private Activity mActivity;

	/**
	 * Taken from the host activity on first attach and handed to every DateImageAdapter built
	 * here.
	 */
	private OnPhotoSelectClickListener  onPhotoSelectClickListener ;
	private GalleryConfig mGalleryConfig =  GalleryConfig.getInstance();
	
	public interface OnPhotoSelectClickListener
	{
		public void onPhotoSelectClickListener(BucketInfo bucketInfo, MediaInfo mediaInfo);
	}
	
	// 底栏多选控制监听器
	private class MultiControlClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each case works on the adapter's current selection at the moment of the click.
			switch (v.getId()) {
				case R.id.multi_add_text:
					// Returns the selected items to the calling activity as a result intent with
					// RESULT_OK, then closes that activity.
					GalleryResult galleryResult = new GalleryResult(2);
					galleryResult.setMultiMediaInfoList((ArrayList<MediaInfo>)mDateImageAdapter.getSelectedMediaInfo());
					mActivity.setResult(Activity.RESULT_OK, galleryResult.generateResultIntent());
					mActivity.finish();
					break;
				case R.id.multi_delete_text:
					// The count is captured now, but the Runnable rereads the adapter's selection
					// when MenuHelper runs it, so the deleted items are whatever is selected at
					// that time.
					final int listSize = mDateImageAdapter.getSelectedMediaInfo().size();
					Runnable action = new Runnable() 
								{
									@Override
									public void run() {
										for(MediaInfo item : mDateImageAdapter.getSelectedMediaInfo()) {
											GalleryManager.DeleteImage(item.get_data(), 
													getActivity().getContentResolver());
										}
										GalleryDataServer.getInstance(getActivity()).refreshData();
									}
							};
					// Only the first selected item's exact class picks the image or video delete
					// path; onMultiSelect hides the bar when the selection is empty.
					boolean isVideo = mDateImageAdapter.getSelectedMediaInfo().get(0).getClass().equals(VideoInfo.class);
					if (!isVideo)
						MenuHelper.deleteImage(getActivity(),action,listSize);
					else
						MenuHelper.deleteVideo(getActivity(),action,listSize);
					break;
				case R.id.multi_collage_text: {
					int ListSize= mDateImageAdapter.getSelectedMediaInfo().size();
							
					// Collage accepts at most nine items: with ten selected the toast shows and
					// the selection stays, with nine it proceeds.
					if (ListSize > 9) {
						Toast.makeText(getActivity(), 
								getActivity().getString(R.string.text_gif_max_select_count,9),Toast.LENGTH_LONG)
							.show();
						break;
					}
					// Each selected item's file path becomes a file Uri, kept in selection order
					// and passed as one array extra.
					Uri[] mUriList= new Uri[ListSize];
					Intent intent = new Intent();
					intent.setClassName(mActivity,
							"com.ixvovo.ucomm.puzzle.PuzzleActivity");
					
					for (int i = 0; i < ListSize; i++) {
						mUriList[i]= Uri.fromFile(new File(mDateImageAdapter.getSelectedMediaInfo().get(i).get_data()));
					}	
					intent.putExtra("ucam.puzzle.IMAGES",mUriList);
					startActivity(intent);
					mActivity.finish();
				}
					break;
				default:
					break;
			}
		}
	}
	
	private View.OnClickListener mMultiControlClickListener = new MultiControlClickListener();
	
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// Set only on the first attach; an activity that does not implement the interface makes
		// this cast throw ClassCastException.
		if (onPhotoSelectClickListener == null)
		   onPhotoSelectClickListener = (OnPhotoSelectClickListener) activity;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_photoselect, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because getView() returns the inflated layout only after
		// onCreateView has run.
		mLvImage = (ListView) getView().findViewById(R.id.listview_image);
		mLvImage.setDividerHeight(GalleryManager.getInstance(getActivity())
				.getPhotoListViewDividerHeight(getActivity()));
		// Assumes the fragment was created with an arguments bundle; getArguments() would be null
		// otherwise.
		mBucketInfo = (BucketInfo) getArguments().getParcelable(KEY_BUCKET_INFO);

		// With no bucket the list has no adapter yet; setBucketInfo or OnRefreshCompleted creates
		// one later.
		if (mBucketInfo != null) {
			mDateImageAdapter = new DateImageAdapter(getActivity(),
					mBucketInfo, onPhotoSelectClickListener);
			mLvImage.setAdapter(mDateImageAdapter);
		}
		initMultiControl();
	}
	
	
	private void initMultiControl()
	{
		bottomButtonLayout = (LinearLayout)getView().findViewById(R.id.bottom_button_layout);
		multiAddTextLayout = (RelativeLayout)getView().findViewById(R.id.multi_add_text_layout);
		multiDeleteTextLayout = (RelativeLayout)getView().findViewById(R.id.multi_delete_text_layout);
		multiCollageTextLayout = (RelativeLayout)getView().findViewById(R.id.multi_collage_text_layout);
		
		multiAddText = (TextView)getView().findViewById(R.id.multi_add_text);
		multiDeleteText = (TextView)getView().findViewById(R.id.multi_delete_text);
		multiCollageText = (TextView)getView().findViewById(R.id.multi_collage_text);
		
		multiAddText.setOnClickListener(mMultiControlClickListener);
		multiDeleteText.setOnClickListener(mMultiControlClickListener);
		multiCollageText.setOnClickListener(mMultiControlClickListener);
		// When no adapter exists yet, the listener is registered by whichever method creates the
		// adapter.
		if (mDateImageAdapter != null)
			mDateImageAdapter.setMultiSelectListener(this);
	}
	
	
	

	/**
	 * Ignores null and needs mLvImage, so it may only be called after onActivityCreated.
	 */
	public void setBucketInfo(BucketInfo bucketInfo) {
		if (bucketInfo != null) {
			mBucketInfo = bucketInfo;
			if (mDateImageAdapter == null) {
				mDateImageAdapter = new DateImageAdapter(
						getActivity(), mBucketInfo, onPhotoSelectClickListener);
				mDateImageAdapter.setMultiSelectListener(this);
				mLvImage.setAdapter(mDateImageAdapter);
			} else {
				mDateImageAdapter.UpdateDataImageList(GalleryManager
						.getInstance(getActivity()).SplitPhotoInfoListByDate(
								mBucketInfo.getInnerItem()), mBucketInfo);
				mLvImage.setAdapter(mDateImageAdapter);
			}
			mLvImage.setVisibility(View.VISIBLE);
		} 
	}

	
	
	@Override
	public void OnRefreshCompleted(GalleryDataServer galleryDataServer) {
		// A missing or empty bucket falls back to the server's custom bucket; otherwise the same
		// bucket id is looked up again in the fresh data.
		if(mBucketInfo == null || mBucketInfo.getInnerItem().size() == 0){
			mBucketInfo = galleryDataServer.getCustomBucket();
		}else{
			mBucketInfo = galleryDataServer.getBucket(mBucketInfo.getBucket_id());
		}
		
		// Before attach, only mBucketInfo is updated and the views are left untouched.
		if (mActivity != null) {
			if (mBucketInfo == null) {
				// A null bucket after the lookup hides the list entirely.
				if (mLvImage != null){
					mLvImage.setVisibility(View.GONE);}
			} else {
				mBucketInfo = galleryDataServer.getBucket(mBucketInfo.getBucket_id());
				if (mDateImageAdapter == null) {
					mDateImageAdapter = new DateImageAdapter(
							 mActivity, mBucketInfo,onPhotoSelectClickListener);
					mDateImageAdapter.setMultiSelectListener(this);
				}

				mDateImageAdapter.UpdateDataImageList(
						GalleryManager.getInstance(getActivity())
								.SplitPhotoInfoListByDate(
										mBucketInfo.getInnerItem()),
						mBucketInfo);
				// Each refresh ends multi-select, so the old selection is dropped along with any
				// items the refresh removed.
				mDateImageAdapter.stopSelect();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("photoFragment", "onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("photoFragment", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("photoFragment", "onStop");
	}
	
	
	
	/**
	 * Returns the adapter's stopSelect result; false when there is no adapter, leaving the back
	 * press to the caller.
	 */
	public boolean onBackPress(){
		if(mDateImageAdapter != null)
			return mDateImageAdapter.stopSelect();
		else 
			return false;
	}

	
	public void onHide(){
		if(mDateImageAdapter != null){
			mDateImageAdapter.stopSelect();
		}
	}

	// 实现多选监听函数
	@Override
	public void onMultiSelect(List<MediaInfo> selectedPhotoInfo) {
		// A null or empty selection hides the whole bar, whatever the config allows.
		if (selectedPhotoInfo == null || selectedPhotoInfo.size() == 0) {
			bottomButtonLayout.setVisibility(View.GONE);
		} else {
			// 添加按钮只显示一个，优先级高于其他按钮
			if (mGalleryConfig.isMultiAdd()) {
				// In add mode only the add layout is made visible; collage and delete are not
				// considered.
				multiAddTextLayout.setVisibility(View.VISIBLE);
				bottomButtonLayout.setVisibility(View.VISIBLE);
			} else {
				// 拼图
				if (mGalleryConfig.isMultiCollage() && selectedPhotoInfo.size() > 1) {
					// Collage needs at least two items; with one item the bar is hidden here, but
					// the delete branch below can show it again.
					multiCollageTextLayout.setVisibility(View.VISIBLE);
					bottomButtonLayout.setVisibility(View.VISIBLE);									
				} else {
					multiCollageTextLayout.setVisibility(View.GONE);						
					bottomButtonLayout.setVisibility(View.GONE);												
				}	

				// 删除图片
				if (mGalleryConfig.isMultiDelete()) {
					// Delete runs last, so when it is enabled the bar ends up visible even if the
					// collage branch hid it.
					multiDeleteTextLayout.setVisibility(View.VISIBLE);
					bottomButtonLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}	
}
