/*
 * Lists the shop resources of one category. onCreate reads the category index, sets the title,
 * wires the back and edit buttons, attaches a ResourceFragment and shows a toast if no network is
 * available. Each onResume reloads the shop list on a worker thread through the shared
 * ResourcesFileManager, then hands that category's items to the fragment on the UI thread. The
 * edit button opens SingleCategoryResourceEditActivity with the same index. Because loading
 * happens in onResume, returning from that screen reloads the list.
 */
package com.ixvovo.ucomm.resourceshop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.resourceshop.module.resource.ResourcesFileManager;
import com.ixvovo.ucomm.resourceshop.module.resource.ShopResource;
import com.ixvovo.ucomm.resourceshop.ui.fragment.ResourceFragment;
import com.ixvovo.ucomm.resourceshop.util.NetworkUtil;
import com.ixtanex.selfportrait.util.ToastUtil;

import java.util.ArrayList;

public class SingleCategoryResourceShopActivity extends BaseActivity{
	
	private int	mCategoryIndex;

	private ResourceFragment mFragment;
	private FragmentManager mFragmentManager = null;

	private ArrayList<ShopResource> mCategoryItems;

	private ResourcesFileManager mResourcesFileManager;

	/**
	 * Intent extra key for the category index; this activity and the edit activity both read it.
	 */
	public static final String KEY_CATEGORY_INDEX = "categoryIndex";
	
	//UI Info 
	public static int[] mIntArrayTypeTitle = { R.string.download_text_item_name_frame,
        R.string.download_text_puzzle,
        R.string.download_text_item_name_photoframe,
        R.string.download_text_item_name_texture,
        R.string.download_text_item_name_decor,
        R.string.download_font };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_resource_shop);
		
		mCategoryItems = new ArrayList<ShopResource>();
		mResourcesFileManager = ResourcesFileManager.getInstance();
		
		Intent intent = getIntent();
		// A missing extra gives 0, the first category.
		mCategoryIndex = intent.getIntExtra(KEY_CATEGORY_INDEX, 0);
		// With -1 no controls are set up and onResume loads nothing.
		if(mCategoryIndex != -1){
			initControls();
			if(!NetworkUtil.isNetworkAvailable(getApplicationContext())){
				ToastUtil.showShortToast(getApplicationContext(), R.string.common_network_error);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mCategoryIndex != -1) {
			loadResources();
		}
	}
	
	private void initControls() {
		findViewById(R.id.download_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		
		findViewById(R.id.download_title_edit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(SingleCategoryResourceShopActivity.this,SingleCategoryResourceEditActivity.class);
						intent.putExtra(SingleCategoryResourceShopActivity.KEY_CATEGORY_INDEX, mCategoryIndex);
						startActivity(intent);
					}
				});
		TextView tvTitle = (TextView)findViewById(R.id.tv_download_type);
		// Throws if the index is outside the six titles in mIntArrayTypeTitle.
		tvTitle.setText(mIntArrayTypeTitle[mCategoryIndex]);

		mFragmentManager = getSupportFragmentManager();
		// A fragment restored by the fragment manager is reused, so no duplicate is added after
		// recreation.
		mFragment = (ResourceFragment) mFragmentManager.findFragmentById(R.id.fragment_layout);
		if (mFragment == null) {
			FragmentTransaction trasction = mFragmentManager.beginTransaction();
			mFragment = new ResourceFragment();
			trasction.add(R.id.fragment_layout, mFragment).addToBackStack(null)
					.commit();
		}
	}
	
	private void loadResources(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Folder setup and list loading run off the UI thread; only the fragment update is
				// posted back, because views may be touched only on the UI thread.
				mResourcesFileManager.ensureResFoldExists();
				mResourcesFileManager.loadShopResourceList(getApplicationContext());
				SingleCategoryResourceShopActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshResource();
					}
				});
			}
		}).start();
	}
	
	private void refreshResource(){
		ArrayList<ArrayList<ShopResource>> resourcesCOategoryList = mResourcesFileManager.getShopResourceCategoriedList();
		// Reads the categorised list filled by loadShopResourceList; the index must be within the
		// outer list's size.
		mCategoryItems = resourcesCOategoryList.get(mCategoryIndex);
		
		if (null != mFragment && null != mCategoryItems) {
			mFragment.setItems(mCategoryItems);
		}
	}

	@Override
	public void onBackPressed() {
		// The default handling pops the back-stacked fragment first; finish makes a single press
		// close the activity.
		super.onBackPressed();
		finish();
	}

}
