/*
 * Drives the manga-frame category strip of the magic-lens menu, reusing the grid, scroller,
 * adapter and callback that it inherits from MagiclensMenu. The selection is kept as a manga name,
 * and changeMenuSelectedItem turns that name back into a grid index each time the list is rebuilt,
 * shown or clicked. Each rebuild then scrolls the strip to that index. A click on a new item
 * stores its name and reports it through categoryChange, except that position 0 opens the download
 * center when resource downloading is on.
 */
package com.ixvovo.ucam.modules.magiclens.manga;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensMenu;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensMenuCategoryAdapter;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensUIResource;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;

import java.util.ArrayList;

public class MangaMagiclensMenu extends MagiclensMenu {
    private final String     TAG = "MangaMagiclensMenu";
    /**
     * The selected item's name, which stays valid across list rebuilds while positions may shift;
     * it stays null until an item is clicked.
     */
    private String           mCurrentMangaName;
    public MangaMagiclensMenu(Context context, ViewGroup layout, String[] effectNames) {
        super(context, layout, effectNames, -1);
    }

    @Override
    public void updateMagiclensGridview(String[] names) {
    	mUIResource.initMangaList(names);
    	setDisplayItemCountsInWindow(mCateGridView, mUIResource.getMangaShowItems().size(),
    			perScrnNumber);
    	mCategoryAdapter.updateItems(mUIResource.getMangaShowItems());
    	changeMenuSelectedItem();
        com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, 
                UiUtils.effectItemWidth(), mCurrentMagicIndex);
    }

    protected void initCategoryAdapter() {
        // This reset is overwritten by changeMenuSelectedItem whenever the list is non-empty; with
        // an empty list no adapter is built and the index stays 0.
        mCurrentMagicIndex = 0;
        if (mUIResource.getMangaShowItems().size() > 0) {
            mCategoryAdapter = new MagiclensMenuCategoryAdapter(mContext,
            		mUIResource.getMangaShowItems());
            mCateGridView.setAdapter(mCategoryAdapter);
            changeMenuSelectedItem();
            com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, 
                    UiUtils.effectItemWidth(), 
                    mCurrentMagicIndex);
        } 
    }

    @Override
    protected void setOnItemClick() {
    	mCateGridView.setOnItemClickListener(new MagicLensMangaCategoryOnItemClickListener());
    }

    /**
     * Unlike updateMagiclensGridview, this recomputes perScrnNumber from the item count and
     * replaces the adapter instead of refilling it.
     */
    protected void updateCategorys() {
        ArrayList<MagiclensUIResource.ShaderItem> likedList = mUIResource.getMangaShowItems();
        cumputeScrnNumber(likedList.size());
        setDisplayItemCountsInWindow(mCateGridView, likedList.size(), perScrnNumber);
        if (mUIResource.getMangaShowItems().size() > 0) {
            mCategoryAdapter = new MagiclensMenuCategoryAdapter(mContext,
            		mUIResource.getMangaShowItems());
            mCateGridView.setAdapter(mCategoryAdapter);
            changeMenuSelectedItem();
            com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, 
                    UiUtils.effectItemWidth(), 
                    mCurrentMagicIndex);
        } 
    }

    protected void typeChanged(int newType) {
        if (mCallBack != null) {
            MagiclensUIResource.ShaderItem item = null;
            // Bounds check: with three items, newType 5 leaves item null, so the method returns
            // without calling back or storing the new type.
            if (newType >=0 && newType < mUIResource.getMangaShowItems().size()) {
                item = mUIResource.getMangaShowItems().get(newType);
            }
            if (item == null) return;
            mCallBack.typeChange(newType, mCurrentMagicType, item.mStringValue);
        }
        // Reached with a callback only for an in-range type; with no callback set, any value is
        // stored unchecked.
        mCurrentMagicType = newType;
    } 

    public void setVisibility(int visibility) {
        mMagiclensView.setVisibility(visibility);
        // Only becoming visible re-syncs the highlight and scroll position; hiding changes nothing
        // else.
        if (visibility == View.VISIBLE) {
            changeMenuSelectedItem();
            com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV,
                    UiUtils.effectItemWidth(), mCurrentMagicIndex);
        }
    }

    @Override
    protected void changeMenuSelectedItem() {
        // The index is resolved from the name before the superclass runs, so the highlight follows
        // the item even if the list order changed.
        mCurrentMagicIndex = mCategoryAdapter.getIndexByName(mCurrentMangaName);
        super.changeMenuSelectedItem();
    }

    class MagicLensMangaCategoryOnItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the already-selected item does nothing.
            if (mCurrentMagicIndex != position) {
                // Position 0 acts as the entry to the resource center when downloading is on; the
                // current selection and name are left as they were. mContext must be a
                // CameraActivity for the cast.
                if (position == 0 && DownloadCenter.RESOURCE_DOWNLOAD_ON) {
                    ((CameraActivity)mContext).hideArcTopSettings(false);
                    DownloadCenter.openResourceCenter(mContext, "mangaframe");
                } else {
                    mCurrentMagicIndex = position;
                    mCurrentMangaName = mCategoryAdapter.getItemName(position);
                    changeMenuSelectedItem();
                    if (mCallBack != null) {
                        // Both arguments are equal here, because mCurrentMagicIndex was set to
                        // position just above.
                        mCallBack.categoryChange(position, mCurrentMagicIndex);
                    }
                }
            }
        }
    }
}
