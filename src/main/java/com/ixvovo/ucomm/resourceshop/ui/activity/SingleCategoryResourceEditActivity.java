/*
 * Shows the locally stored resources of one category for editing. onCreate reads the category
 * index from the launching intent. initControls then attaches or reuses a ResourceEditFragment and
 * wires the back button. refreshData pulls that category's list from the shared
 * ResourcesFileManager into the fragment, or shows the no-item notice when the list is null or
 * empty. refreshData is public and can be rerun to re-read the list after it changes.
 */
package com.ixvovo.ucomm.resourceshop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.resourceshop.module.resource.ResourcesFileManager;
import com.ixvovo.ucomm.resourceshop.module.resource.ShopResource;
import com.ixvovo.ucomm.resourceshop.ui.fragment.ResourceEditFragment;

import java.util.ArrayList;

public class SingleCategoryResourceEditActivity extends BaseActivity {

	private int	mCategoryIndex;

	private ResourceEditFragment mFragment;
	private FragmentManager mFragmentManager;

	private ArrayList<ShopResource> mResourceItems;

	private ResourcesFileManager mResourcesFileManager;

	private LinearLayout mLlNoItemAlter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_resource_edit);
		
		mResourceItems = new ArrayList<ShopResource>();
		mResourcesFileManager = ResourcesFileManager.getInstance();

		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing; the shop activity uses the same key when it
		// starts this screen.
		mCategoryIndex = intent.getIntExtra(
				SingleCategoryResourceShopActivity.KEY_CATEGORY_INDEX, 0);
		// initControls must run first because refreshData reads mFragment and mLlNoItemAlter,
		// which it sets.
		initControls();
		refreshData();
	}

	private void initControls() {
		mFragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager has already restored the fragment, so it is reused
		// instead of adding a second one on top.
		mFragment = (ResourceEditFragment) mFragmentManager.findFragmentById(R.id.fragment_layout);
		if (mFragment == null) {
			FragmentTransaction trasction = mFragmentManager.beginTransaction();
			mFragment = new ResourceEditFragment();
			trasction.add(R.id.fragment_layout, mFragment).addToBackStack(null)
					.commit();
		}
		
		mLlNoItemAlter = (LinearLayout) findViewById(R.id.ll_no_item_alter);

		findViewById(R.id.download_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

	}

	public void showNoItemALter(boolean bShow) {
		if (bShow) {
			mLlNoItemAlter.setVisibility(View.VISIBLE);
		} else {
			mLlNoItemAlter.setVisibility(View.GONE);
		}
	}
	
	public void refreshData() {
		ArrayList<ArrayList<ShopResource>> resourcesCategoryList = mResourcesFileManager
				.getLocalShopResourceCategoriedListForEdit();
		
		// The index must be within the outer list's size, or get throws.
		mResourceItems = resourcesCategoryList.get(mCategoryIndex);
		// A null list is not passed to the fragment, but it still turns the notice on below.
		if (null != mFragment && null != mResourceItems) {
			mFragment.setItems(mResourceItems);
		}

		if(mResourceItems == null ||  mResourceItems.size() == 0){
			showNoItemALter(true);
		}else{
			showNoItemALter(false);
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment was added to the back stack, so the default handling pops it rather than
		// closing the screen; finish then closes the activity on the same press.
		super.onBackPressed();
		finish();
	}
}
