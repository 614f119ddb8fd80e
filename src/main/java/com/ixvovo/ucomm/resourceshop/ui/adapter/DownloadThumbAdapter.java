/*
 * Grid adapter for shop thumbnails. getView inflates or recycles a cell and shows a status icon or
 * progress ring based on each ShopResource's status. It loads the thumbnail through an
 * AsyncImageView backed by a disk cache opened in the constructor. The resource is stored as the
 * image view's tag, which is how loadFiles later finds the item for a tapped cell. loadFiles marks
 * that item as downloading and starts a DownloadWithProgressTask with the cell's holder and the
 * cache.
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
import com.ixvovo.ucomm.resourceshop.server.DownloadWithProgressTask;
import com.ixvovo.ucomm.resourceshop.ui.widget.AsyncImageView;
import com.ixvovo.ucomm.resourceshop.ui.widget.DonutProgress;

import java.io.File;
import java.util.ArrayList;

public class DownloadThumbAdapter extends BaseAdapter {
	public static final String TAG = "DownloadThumbAdapter";
	
	private Context mContext = null;
	private ArrayList<ShopResource> mItems = null;

	private Bitmap mBmpDefault = null;

	private ResourcesFileManager mResourcesFileManager = ResourcesFileManager.getInstance();
	
	// disk cache for thumbnail images
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
    /**
     * 1024 * 1024 * 20 = 20,971,520 bytes; EditThumbAdapter uses the same subdirectory and size.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
	public DiskLruCache mDiskCache;

	public DownloadThumbAdapter(Context ctx, Bitmap bmp) {
		this.mContext = ctx;
		mBmpDefault = bmp;
		
		// The cache is opened once per adapter and shared by all of its cells.
		File cacheDir = DiskLruCache.getDiskCacheDir(ctx, DISK_CACHE_SUBDIR);
		mDiskCache = DiskLruCache.openCache(ctx, cacheDir, DISK_CACHE_SIZE);
	}

	@Override
	public int getCount() {
		// Zero before setItems, so an empty grid is drawn; getItem and getView assume a list has
		// been set.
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
		// Cells are recycled; the holder stored as the view's tag avoids repeating findViewById on
		// every bind.
		if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.download_thumb_item, null);
            holder.ivSrc = (AsyncImageView) convertView.findViewById(R.id.iv_item_src);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_item_status);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_item_select);
            holder.cpbtn = (DonutProgress) convertView.findViewById(R.id.cpBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		// status 0: downloaded, 3: deleted, 1: downloading
		if(mItems.get(position).status == 0){
			holder.ivStatus.setImageResource(R.drawable.ic_download_status_complete);
			holder.ivStatus.setVisibility(View.VISIBLE);
			holder.cpbtn.setVisibility(View.GONE);
        }else if(mItems.get(position).status == 3){
			holder.ivStatus.setImageResource(R.drawable.ic_download_status_delete);
			holder.ivStatus.setVisibility(View.VISIBLE);
			holder.cpbtn.setVisibility(View.GONE);
        }else if(mItems.get(position).status == 1){
        	holder.cpbtn.setVisibility(View.VISIBLE);
        	holder.ivStatus.setVisibility(View.GONE);
		}else{
			holder.ivStatus.setVisibility(View.GONE);
			holder.cpbtn.setVisibility(View.GONE);
		}

		holder.ivSrc.loadBitmap(mItems.get(position).thumbURL, mDiskCache);
		// The tag is replaced on every bind, so loadFiles acts on the item the cell currently
		// shows.
		holder.ivSrc.setTag(mItems.get(position));		
		return convertView;
	}

	public void setItems(ArrayList<ShopResource> items) {
		mItems = items;
		// The caller's list itself is kept, so status changes made on its items appear on the next
		// redraw.
		notifyDataSetChanged();
	}

	/**
	 * Holds a cell's child views and is also the handle passed to loadFiles and the download task.
	 */
	public class ViewHolder {
		public AsyncImageView ivSrc;
		public ImageView ivStatus;
		public ImageView ivSelect;
		public DonutProgress cpbtn;
	}

	public void loadFiles(ViewHolder holder) {
		holder.cpbtn.setVisibility(View.VISIBLE);	
		// Reset to 0 so a recycled ring does not show an earlier download's progress.
		holder.cpbtn.setProgress(0);
		
		ShopResource item = (ShopResource) holder.ivSrc.getTag(); 
		// Status 1 makes getView keep showing the ring if this cell is rebound while the download
		// runs.
		item.status = 1;

		DownloadWithProgressTask task = new DownloadWithProgressTask(holder, mDiskCache);
		task.execute();
	}
}
