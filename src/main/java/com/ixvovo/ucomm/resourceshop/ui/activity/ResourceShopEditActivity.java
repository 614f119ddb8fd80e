/*
 * Shows downloaded local resources by category for editing: six tabs over a pager of
 * ResourceEditFragment pages. The category lists are read once in onCreate through refreshData.
 * Tab clicks move the pager, and its page-selected callback runs setSelect, which marks the tab,
 * gives the page its list and shows the empty-category notice when that list is null or empty. As
 * in the shop screen, tab positions must line up with the page indexes.
 */
package com.ixvovo.ucomm.resourceshop.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.resourceshop.module.resource.ResourcesFileManager;
import com.ixvovo.ucomm.resourceshop.module.resource.ShopResource;
import com.ixvovo.ucomm.resourceshop.ui.fragment.ResourceEditFragment;

import java.util.ArrayList;
import java.util.List;

public class ResourceShopEditActivity extends BaseActivity implements OnClickListener {
	private final static int RES_CATEGORY_NUM= ResourcesFileManager.mStrArrayAllType.length;
	private List<View> mListTabs = null;// 总checkbox数组，包含所有view
	private int mCurrentSelect;
	private FragmentManager mFragmentManger;
	private List<Fragment> mFragments;
	private FragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private LinearLayout mLlNoItemAlter = null;
	
	/**
	 * Replaced entirely by refreshData; get(index) only works after that call has filled it.
	 */
	private List<ArrayList<ShopResource>> mListArrayItems = new ArrayList<ArrayList<ShopResource>>();
	private ResourcesFileManager mResourcesFileManager = ResourcesFileManager.getInstance();
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mFragmentManger = this.getSupportFragmentManager();
		setContentView(R.layout.activity_resource_edit);
		initControls();
		// Must follow initControls, since it uses mFragments and mLlNoItemAlter; mCurrentSelect is
		// still 0 here, so the first category is loaded.
		refreshData();	
	}
	

	private void initControls() {
		mLlNoItemAlter = (LinearLayout) findViewById(R.id.ll_no_item_alter);
		findViewById(R.id.download_title_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ResourceShopEditActivity.this.onBackPressed();
			}
		});
		mListTabs = new ArrayList<View>();
		View tv_scenery = findViewById(R.id.tv_scenery);
		View tv_collage = findViewById(R.id.tv_collage);
		View tv_photo_frame = findViewById(R.id.tv_photoframe);
		View tv_texture = findViewById(R.id.tv_texture);
		View tv_decore = findViewById(R.id.tv_decore);
		View tv_font = findViewById(R.id.tv_font);
		mListTabs.add(tv_scenery);
		mListTabs.add(tv_collage);
		mListTabs.add(tv_photo_frame);
		mListTabs.add(tv_texture);
		mListTabs.add(tv_decore);
		mListTabs.add(tv_font);
		for (View view : mListTabs)
			// 给每个view添加点击事件
			view.setOnClickListener(this);
		
		mViewPager = (ViewPager)this.findViewById(R.id.viewpager_content);
		mFragments = new ArrayList<Fragment>();
		for (int i=0; i<RES_CATEGORY_NUM ; i++) {
			// Same tag FragmentPagerAdapter gives its fragments, so restored fragments are reused
			// after recreation instead of being created again.
			Fragment resourceFragment = mFragmentManger.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + i);
			if (resourceFragment == null) {
				resourceFragment = new ResourceEditFragment();
			}
			mFragments.add(resourceFragment);
		}
		
		mAdapter = new FragmentPagerAdapter(mFragmentManger){

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
			
		};
		mViewPager.setAdapter(mAdapter);
		
		mViewPager.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				setSelect(arg0);
			}
			
		});
		resetStatus();
		// The first tab is marked by hand because setting the adapter starts the pager on page 0
		// without a page-selected callback.
		mListTabs.get(0).setSelected(true);
	}

	private void setSelect(int index) {
		mCurrentSelect = index;
		resetStatus();
		mListTabs.get(index).setSelected(true);

		ArrayList<ShopResource> downloadThumbItems = mListArrayItems.get(index);
		Fragment fragment = mFragments.get(index);
		if (fragment != null && (fragment instanceof ResourceEditFragment) && downloadThumbItems != null) {
			((ResourceEditFragment) fragment).setItems(downloadThumbItems);
		}
		
		// The notice also shows when the list is null, in which case the fragment keeps whatever
		// items it had before.
		showNoItemALter(downloadThumbItems==null || downloadThumbItems.size()== 0);
	}
	
	private void resetStatus() {
		for (View view : mListTabs) {
			view.setSelected(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		int index = mListTabs.indexOf(v);
		mViewPager.setCurrentItem(index);
	}
	
	/**
	 * Shows the no-item notice when b is true and removes it from layout (GONE) when false.
	 */
	public void showNoItemALter(boolean b){
		if(b){
			mLlNoItemAlter.setVisibility(View.VISIBLE);
		}else{
			mLlNoItemAlter.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Public so other code can reload after items change; it refreshes only the current page, and
	 * other pages get new data on their next selection.
	 */
	public void refreshData(){
		mListArrayItems = mResourcesFileManager.getLocalShopResourceCategoriedListForEdit();
		
		ArrayList<ShopResource> downloadThumbItems = mListArrayItems.get(mCurrentSelect);
		Fragment fg = mFragments.get(mCurrentSelect);
		if (fg != null && (fg instanceof ResourceEditFragment) && downloadThumbItems != null) {
			((ResourceEditFragment) fg).setItems(downloadThumbItems);
		}
		
		showNoItemALter(downloadThumbItems==null || downloadThumbItems.size()== 0);
	}
}
