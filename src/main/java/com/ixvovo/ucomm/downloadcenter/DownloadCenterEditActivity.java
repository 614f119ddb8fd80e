package com.ixvovo.ucomm.downloadcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user review downloaded resources and hands back the names still listed when the screen
 * is left. With no "ucam_edittype" extra (-1) it shows one tab and one pager page for each entry
 * of Constants.mStrArrayAllType, each fed by its own parcelable list. Any other value hides the
 * tab bar and shows a single list. Tab clicks move the pager, and a page change updates the
 * highlighted tab, the fragment's items and the empty-state view. onBackPressed collects the
 * remaining names into an intent stored on AppConfig.
 */
public class DownloadCenterEditActivity extends FragmentActivity implements View.OnClickListener{
	private LinearLayout mLlNoItemAlter = null;
	private ViewPager mViewPager = null;
	private List<Fragment> mFragments = null;
	private List<View> mListTabs = null;
	private FragmentPagerAdapter mAdapter = null;
	private FragmentManager mFragmentManger = null;
	private ArrayList<DownloadThumbItem> mArrayItems = null;
	/**
	 * In tab mode this holds one list per type, in type order; an entry is null when its extra was
	 * absent.
	 */
	private List<ArrayList<DownloadThumbItem>> mListArrayItems = new ArrayList<ArrayList<DownloadThumbItem>>();
	/**
	 * -1 selects tab mode; any other value selects single-list mode, which uses mArrayItems
	 * instead.
	 */
	private int mIntEditType = -1;
	private AppConfig mAppConfig = AppConfig.getInstance();
	/**
	 * Page index of the visible tab, which is the list refreshData filters; it stays 0 in
	 * single-list mode.
	 */
	private int mCurrentSelect = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManger = getSupportFragmentManager();
		setContentView(R.layout.activity_downloadcenter_edit);
		Intent intent =getIntent();
		mIntEditType = intent.getIntExtra("ucam_edittype", -1);
		// initControls must run first, because receiveDownloadItem needs the mFragments list and
		// the empty-state view that it sets up.
		initControls();
		receiveDownloadItem(intent);
		// The pager starts on page 0 without firing onPageSelected, so the first tab is
		// highlighted here.
		if(mIntEditType == -1){
			resetStatus();
			mListTabs.get(0).setSelected(true);
		}
	}
	private void receiveDownloadItem(Intent intent){
		ArrayList<DownloadThumbItem> downloadThumbItems = null;
		if(mIntEditType == -1){
			for(int i=0;i<Constants.mStrArrayAllType.length;i++){
				// Each type reads its own extra, keyed "ucam_downloaded" plus the type name; a
				// missing extra adds null, so list indices still line up with pages.
				ArrayList<DownloadThumbItem> listItem = intent.getParcelableArrayListExtra("ucam_downloaded"+Constants.mStrArrayAllType[i]);
				mListArrayItems.add(listItem);
			}
			downloadThumbItems = mListArrayItems.get(0);
		}else{
			ArrayList<DownloadThumbItem> listItems = intent.getParcelableArrayListExtra("ucam_downloaded");
			mArrayItems = listItems;
			downloadThumbItems = mArrayItems;
		}
		// Only page 0 is filled now; the other pages get their items when setSelect runs on a page
		// change.
		Fragment fg = mFragments.get(0);
		if(fg!=null&& fg instanceof FragmentDownloadCt){
			if(downloadThumbItems != null){
				((FragmentDownloadCt)fg).setItems(downloadThumbItems);
			}
		}
		showNoItemALter(downloadThumbItems == null || downloadThumbItems.size() == 0);
	}

	private void initControls(){
		mLlNoItemAlter = (LinearLayout) findViewById(R.id.ll_no_item_alter);
		if(mIntEditType == -1){
			findViewById(R.id.ll_tab_layout).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ll_tab_layout).setVisibility(View.GONE);
		}
		findViewById(R.id.download_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mListTabs = new ArrayList<View>();
		mListTabs.add(findViewById(R.id.tv_scenery));
		mListTabs.add(findViewById(R.id.tv_collage));
		mListTabs.add(findViewById(R.id.tv_photoframe));
		mListTabs.add(findViewById(R.id.tv_texture));
		mListTabs.add(findViewById(R.id.tv_decore));
		mListTabs.add(findViewById(R.id.tv_font));
		for(View view:mListTabs){
			view.setOnClickListener(this);
		}
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager_content);
		mFragments = new ArrayList<Fragment>();
		if(mIntEditType == -1){
			for(String s : Constants.mStrArrayAllType){
				// mFragments.size() gives the position being added, from 0 up to the type count
				// minus one, so each page looks up its own tag.
				mFragments.add(findPagerFragment(mFragments.size()));
			}
		}else{
			mFragments.add(findPagerFragment(0));
		}

		
		mAdapter = new FragmentPagerAdapter(mFragmentManger){

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mFragments.get(arg0);
			}
			
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				setSelect(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tab and page indices are shared, so the order of the type array must match the order in
		// which the six tab views were added.
		int index = mListTabs.indexOf(v);
		mViewPager.setCurrentItem(index);
	}

	private void setSelect(int index){
		mCurrentSelect = index;
		resetStatus();
		mListTabs.get(index).setSelected(true);
		if(mIntEditType == -1){
			ArrayList<DownloadThumbItem> downloadThumbItems = mListArrayItems.get(index);
			Fragment fragment = mFragments.get(index);
			if(fragment!=null&& fragment instanceof FragmentDownloadCt){
				if(downloadThumbItems != null){
					((FragmentDownloadCt)fragment).setItems(downloadThumbItems);
				}
			}
			//noItemAlter
			boolean isItemEmpty = (downloadThumbItems == null || downloadThumbItems.size() == 0);
			showNoItemALter(isItemEmpty);
		}
	}
	private Fragment findPagerFragment(int position){
		// FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager
		// id>:<position>, so looking up that tag reuses a fragment restored after recreation
		// instead of adding a second copy.
		Fragment fragment = mFragmentManger.findFragmentByTag("android:switcher:" + R.id.viewpager_content + ":" + position);
		return fragment != null ? fragment : new FragmentDownloadCt();
	}
	private void resetStatus(){
		for(View view:mListTabs){
			view.setSelected(false);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Keeps only the items of the current list whose status is 3, so statuses 3, 0, 3 leave two
	 * items. The filtered list replaces the stored one, so onBackPressed later reports only those
	 * items.
	 */
	public void refreshData(){
		if(mIntEditType == -1){
			ArrayList<DownloadThumbItem> listData = new ArrayList<DownloadThumbItem>();
			ArrayList<DownloadThumbItem> arrayItem = mListArrayItems.get(mCurrentSelect);
			if(arrayItem!= null){
				for(int j=0;j<arrayItem.size();j++){
					DownloadThumbItem item = arrayItem.get(j);
					if(item!=null && item.status == 3 ){
						listData.add(item);
					}
				}
			}
			mListArrayItems.set(mCurrentSelect, listData);
			Fragment fg = mFragments.get(mCurrentSelect);
			if(fg!=null&& fg instanceof FragmentDownloadCt){
				if(listData != null){
					((FragmentDownloadCt)fg).setItems(listData);
				}
			}
			showNoItemALter(listData == null || listData.size() == 0);
		}else{
			ArrayList<DownloadThumbItem> listData = new ArrayList<DownloadThumbItem>();
			if(mArrayItems!= null){
				for(int i=0;i<mArrayItems.size();i++){
					DownloadThumbItem item = mArrayItems.get(i);
					if(item!=null && item.status == 3 ){
						listData.add(item);
					}
				}
			}
			mArrayItems = listData;
			Fragment fg = mFragments.get(0);
			if(fg!=null&& fg instanceof FragmentDownloadCt){
				if(mArrayItems != null){
					((FragmentDownloadCt)fg).setItems(mArrayItems);
				}
			}
			showNoItemALter(mArrayItems == null || mArrayItems.size() == 0);
		}
	}
	@Override
	public void onBackPressed() {
		// Each item left in each list has its status reset to 0 and its name added, so in tab mode
		// the result covers all types, not just the visible one.
		ArrayList<String> result = new ArrayList<String>();
		Intent intent = new Intent();
		if(mIntEditType == -1){
			for(int i = 0;i<mListArrayItems.size();i++){
				ArrayList<DownloadThumbItem> arrayItems = mListArrayItems.get(i);
				if(arrayItems != null){
					for(int j=0;j<arrayItems.size();j++){
						DownloadThumbItem item = arrayItems.get(j);
						if(item!=null){
							item.status = 0;
							result.add(item.name);
						}
					}
				}
			}
		}else{
			if(mArrayItems != null){
				for(int j=0;j<mArrayItems.size();j++){
					DownloadThumbItem item = mArrayItems.get(j);
					if(item!=null){
						item.status = 0;
						result.add(item.name);
					}
				}
			}
		}
		intent.putStringArrayListExtra("ucam_downloaded", result); 
		// The result goes to AppConfig.mDownloadEdit rather than setResult, so whoever reads it
		// must fetch it from there.
		mAppConfig.mDownloadEdit = intent;
		finish();
	}
	/**
	 * true shows the empty-state layout, and false hides it.
	 */
	public void showNoItemALter(boolean b){
		if(b){
			mLlNoItemAlter.setVisibility(View.VISIBLE);
		}else{
			mLlNoItemAlter.setVisibility(View.GONE);
		}
	}
}
