/*
 * Grid adapter for the edit screen: every cell shows the delete icon over a thumbnail, whatever
 * the item's status. Thumbnails load through an AsyncImageView and a disk cache. Each cell's image
 * view is tagged with its ShopResource. deleteFiles reads that tag, hands the item to
 * ResourcesFileManager.deleteFiles and marks it with status -1. The list given to setItems is kept
 * as is, so callers holding it see the status change.
 */
package com.ixvovo.ucomm.resourceshop.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.downloadcenter.DiskLruCache;
import com.ixvovo.ucomm.resourceshop.module.resource.ResourcesFileManager;
import com.ixvovo.ucomm.resourceshop.module.resource.ShopResource;
import com.ixvovo.ucomm.resourceshop.ui.widget.AsyncImageView;
import com.ixvovo.ucomm.resourceshop.ui.widget.DonutProgress;

import java.io.File;
import java.util.ArrayList;

public class EditThumbAdapter extends BaseAdapter {
	public static final String TAG = "EditThumbAdapter";
	
	private Context mContext = null;
	private ArrayList<ShopResource> mItems = null;

	private Bitmap mBmpDefault = null;

	private ResourcesFileManager mResourcesFileManager = ResourcesFileManager.getInstance();
	
	// disk cache for thumbnail images
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
    /**
     * Same directory name and 20 MB size as DownloadThumbAdapter, so both adapters read and write
     * one thumbnail cache.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
	public DiskLruCache mDiskCache;

	public EditThumbAdapter(Context ctx, Bitmap bmp) {
		this.mContext = ctx;
		mBmpDefault = bmp;
		File cacheDir = DiskLruCache.getDiskCacheDir(ctx, DISK_CACHE_SUBDIR);
		mDiskCache = DiskLruCache.openCache(ctx, cacheDir, DISK_CACHE_SIZE);
	}
	
	@Override
	public int getCount() {
		// Zero until setItems is called; getView and getItem expect a list.
		return (null == mItems) ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.download_thumb_item, null);
            holder.ivSrc = (AsyncImageView) convertView.findViewById(R.id.iv_item_src);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_item_status);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_item_select);

            holder.cpbtn = (DonutProgress) convertView.findViewById(R.id.cpBtn);
            convertView.setTag(holder);
        } else {
            // For a recycled cell, the holder stored when it was inflated is reused.
            holder = (ViewHolder) convertView.getTag();
        }
		
		// Set on every bind because the cell may be recycled; the progress ring is never shown in
		// this adapter.
		holder.ivStatus.setImageResource(R.drawable.ic_download_status_delete);
		holder.ivStatus.setVisibility(View.VISIBLE);
		holder.cpbtn.setVisibility(View.GONE);

		holder.ivSrc.loadBitmap(mItems.get(position).thumbURL, mDiskCache);
		// Rebinding replaces the tag, so deleteFiles acts on the item the cell currently shows.
		holder.ivSrc.setTag(mItems.get(position));		
		return convertView;
	}

	public void setItems(ArrayList<ShopResource> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public AsyncImageView ivSrc;
		public ImageView ivStatus;
		public ImageView ivSelect;
		public DonutProgress cpbtn;
	}

	public void deleteFiles(ViewHolder holder) {

		ShopResource item = (ShopResource) holder.ivSrc.getTag(); 		
		// The item goes to ResourcesFileManager.deleteFiles before its status becomes -1, which
		// DownloadThumbAdapter draws with neither icon nor ring; the grid itself is not redrawn
		// here.
		mResourcesFileManager.deleteFiles(item, false);
		item.status = -1;
	}
}
