/*
 * Backs a grid of downloadable items. getView shows each DownloadThumbItem's status icon or
 * progress ring and starts an asynchronous thumbnail load through loadBitmap. Each load runs in a
 * BitmapWorkerTask that checks the shared disk cache first, then fetches over HTTP or decodes a
 * local file. An AsyncDrawable placeholder ties each image view to its current task, so a recycled
 * view ignores stale results. loadFiles and deleteFiles act on a view holder whose source image
 * view carries the bound item as its tag. ProgressWorkerTask downloads the thumbnail and the full
 * file to temporary paths from getFilePath and renames them on success.
 */
package com.ixvovo.ucomm.downloadcenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixvovo.ucomm.resourceshop.util.NetworkUtil;
import com.ixvovo.ucomm.resourceshop.util.StorageUtil;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucam.ui.DonutProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

public class DownloadThumbAdatper extends BaseAdapter {

	public static final String TAG = "DownloadThumbAdapter";
	private Context mContext = null;
	private ArrayList<DownloadThumbItem> mItems = null;

	// thumb image disklrucacahce
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20M  
    /**
     * Shared by every BitmapWorkerTask and by downloadThumbFile, so a thumbnail already shown in
     * the grid can be saved to storage without another network request.
     */
    public DiskLruCache mDiskCache;
    /**
     * Placeholder wrapped in each AsyncDrawable while a load is pending; it is null when the
     * caller could not decode one.
     */
    private Bitmap mBmpDefault = null;
	
	public DownloadThumbAdatper(Context context,Bitmap bmpDfault) {
		mContext = context;
		mBmpDefault =bmpDfault;

		// The cache lives in a "thumbnails" subdirectory chosen by DiskLruCache.getDiskCacheDir
		// and is opened once per adapter, with DISK_CACHE_SIZE (20,971,520 bytes) as its size.
		File cacheDir = DiskLruCache.getDiskCacheDir(context,DISK_CACHE_SUBDIR);
		mDiskCache = DiskLruCache.openCache(context, cacheDir, DISK_CACHE_SIZE);
	}

	@Override
	public int getCount() {
		// Until setItems is called the list is null and the grid is empty.
		return mItems == null ? 0 : mItems.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; the holder is kept in the
		// view's tag, so later binds skip findViewById.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.download_thumb_item, null);
			viewHolder.ivSrc = (ImageView) convertView
					.findViewById(R.id.iv_item_src);
			viewHolder.ivStatus = (ImageView) convertView
					.findViewById(R.id.iv_item_status);
			viewHolder.ivSelect = (ImageView) convertView
					.findViewById(R.id.iv_item_select);
			viewHolder.cpbtn = (DonutProgress)convertView.findViewById(R.id.cpBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// status: 0 downloaded, 3 delete mode, 1 loading, otherwise nothing shown
		if (mItems.get(position).status == 0) {
			viewHolder.ivStatus
					.setImageResource(R.drawable.ic_download_status_complete);
			viewHolder.ivStatus.setVisibility(View.VISIBLE);
			viewHolder.cpbtn.setVisibility(View.GONE);
		} else if(mItems.get(position).status == 3){
			viewHolder.ivStatus.setImageResource(R.drawable.ic_download_status_delete);
			viewHolder.ivStatus.setVisibility(View.VISIBLE);
			viewHolder.cpbtn.setVisibility(View.GONE);
		}else if(mItems.get(position).status == 1){
			viewHolder.cpbtn.setVisibility(View.VISIBLE);
			viewHolder.ivStatus.setVisibility(View.GONE);
		}else{
			viewHolder.ivStatus.setVisibility(View.GONE);
			viewHolder.cpbtn.setVisibility(View.GONE);
		}
		// A finished image is a TransitionDrawable rather than an AsyncDrawable, so each rebind
		// starts a new load, which is served from the disk cache when an entry exists.
		loadBitmap(mItems.get(position).thumbUrl, viewHolder.ivSrc);
		// onItemClick, loadFiles, deleteFiles and ProgressWorkerTask read the item back from this
		// tag to learn which item a recycled row currently shows.
		viewHolder.ivSrc.setTag(mItems.get(position));
		return convertView;
	}

	public void setItems(ArrayList<DownloadThumbItem> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView ivSrc;
		ImageView ivStatus;
		ImageView ivSelect;
		DonutProgress cpbtn;
	}
	
	/**
	 * Shows the default bitmap and keeps only a weak reference to the task loading the real image,
	 * so a view can be asked which task owns it without keeping that task alive.
	 */
	static class AsyncDrawable extends BitmapDrawable {
	    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	    public AsyncDrawable(Resources res,Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {   
	        super(res,bitmap);
	        bitmapWorkerTaskReference =new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
	    }
	    
	    public BitmapWorkerTask getBitmapWorkerTask(){
	    	return bitmapWorkerTaskReference.get();
	    }
	}
	
	/**
	 * The placeholder is set before execute so that a later bind of the same view can find and
	 * cancel this task.
	 */
	public void loadBitmap(String uri,ImageView imageView) {
	    if (cancelPotentialWork(uri, imageView)) {
	        final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
	        final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mBmpDefault, task);
	        imageView.setImageDrawable(asyncDrawable);
	        task.execute(uri);
	    }
	}
	
	/**
	 * Returns false only when the view's task has the same URI, which keeps the running load;
	 * otherwise it cancels the old task and returns true. A view with no task also returns true.
	 * The task's uri is set only once doInBackground runs, so a task that is still queued has a
	 * null uri and is always replaced.
	 */
	static public boolean cancelPotentialWork(String data, ImageView imageView) {
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
	    if (bitmapWorkerTask != null) {
	        final String bitmapData = bitmapWorkerTask.uri;
	        if(!data.equals(bitmapData)){
	            bitmapWorkerTask.cancel(true);
	        }else{
	        	return false;
	        }
	    }  
	    return true;
	}
	
	/**
	 * Returns null for a null view or for any drawable that is not an AsyncDrawable, such as the
	 * finished TransitionDrawable.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
	   if (imageView != null) {
	       final Drawable drawable = imageView.getDrawable();
	       if (drawable instanceof AsyncDrawable) {
	           final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	           return asyncDrawable.getBitmapWorkerTask();
	       }
	    }
	    return null;
	}
	
	public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	    private final WeakReference<ImageView> imageViewReference;
	    private String uri;

	    public BitmapWorkerTask(ImageView imageview) {
	        imageViewReference = new WeakReference<ImageView>(imageview);
	    }

	    @Override
	    protected Bitmap doInBackground(String... params) {
	        // Stored here so that cancelPotentialWork can compare it with a newer request.
	        uri = params[0];
	        Bitmap bitmap = null;
	        if (isCancelled()) {
	            bitmap = null;
	        }else{
	        	bitmap =mDiskCache .get(uri);
	        	if(bitmap==null){
	        		BitmapFactory.Options opt=new BitmapFactory.Options();
	        		// With equal source and target densities the scale factor is 320/320 = 1, so
	        		// the bitmap keeps its pixel size.
	        		opt.inScaled=true;
	        		opt.inDensity=320;
	        		opt.inTargetDensity=320;
	        		if(uri.startsWith("http://") || uri.startsWith("www.")){
	        			bitmap = BitmapUtil.decodeBitmapHttp(HostSetting.url(uri),opt);
	        		}else{
	        			try{
		        			 // An OutOfMemoryError leaves the bitmap null, so nothing is cached
		        			 // and the view keeps the placeholder.
		        			 bitmap=BitmapFactory.decodeFile(uri, opt);
	        			} catch(OutOfMemoryError ex){
	        				
	        			}					
	        		}
	        		if(bitmap!=null){
	        			addBitmapToMemoryCache(uri, bitmap);
	        		}
	        	}
	        	
	        }
	        return bitmap;
	    }
	    
	    /**
	     * Writes to the disk cache, and only when the key has no entry, so an existing entry is
	     * never overwritten.
	     */
	    public void addBitmapToMemoryCache(String key,Bitmap bitmap){
	    	if(mDiskCache.get(key)==null){
	    		if(key!=null && bitmap!=null){
	    			mDiskCache .put(key, bitmap);
	    		}
	        }  
	    }

	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        super.onPostExecute(bitmap);
	        if (isCancelled()) {
	            bitmap = null;
	        }

	        if (imageViewReference != null && bitmap != null) {
	            final ImageView imageView = imageViewReference.get();
	            final BitmapWorkerTask bitmapWorkerTask =getBitmapWorkerTask(imageView);
	            // The result is applied only if the view's current AsyncDrawable still points at
	            // this task. A view rebound to another URI holds a newer task, so the stale bitmap
	            // is dropped.
	            if (this == bitmapWorkerTask && imageView != null) {
	            	
	    			// Cross-fades from a transparent layer to the bitmap over 300 ms.
	    			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
	    				    new ColorDrawable(android.R.color.transparent),
	    				    new BitmapDrawable(bitmap)
	    				});
	    			td.setCrossFadeEnabled(true);
	    			imageView.setImageDrawable(td);
	    			td.startTransition(300);
	            }
	        }
	    }
	}
	
	/**
	 * Deletes the item's final (non-temporary) files and resets its status to -1 (not downloaded).
	 * The status is reset even when getFilePath rejects the paths.
	 */
	public void deleteFiles(ViewHolder holder){
		DownloadThumbItem item = (DownloadThumbItem) holder.ivSrc.getTag();
		String[] files = getFilePath(item, false);
		if(files != null){
			deleteFiles(files);
		}
		item.status = -1;
	}
	
	private void deleteFiles(String[] files){
		for(String filepath : files){
			File file = new File(filepath);
			if(file != null && file.exists()){
				file.delete();
			}
		}
	}
	
	/**
	 * Sets status 1 before the task starts, so a rebind during the download shows the progress
	 * ring through getView.
	 */
	public void loadFiles(ViewHolder holder){
		 DonutProgress btn=holder.cpbtn;
		 btn.setVisibility(View.VISIBLE);
	     DownloadThumbItem item = (DownloadThumbItem) holder.ivSrc.getTag();
	     item.status =1;
		 new ProgressWorkerTask(holder).execute();
	}
	
	/**
	 * Runs off the UI thread, publishing percent progress to the holder's ring. A result of 0
	 * means success; 2 or null means failure. The item is captured in the constructor, so it stays
	 * fixed even if the holder is later rebound to another row.
	 */
	class ProgressWorkerTask extends AsyncTask<Void, Integer, Integer> {
		private final WeakReference<ViewHolder> viewHolderReference;
	    private String url;
	    private ViewHolder mViewHolder=null;
	    private DownloadThumbItem mItem=null;
	    
	    public ProgressWorkerTask(ViewHolder holder){
	    	viewHolderReference=new WeakReference<ViewHolder>(holder);
	    	mViewHolder=holder;
	    	mItem=(DownloadThumbItem) holder.ivSrc.getTag();
	    }
	    
		@Override
		protected Integer doInBackground(Void... params) {
			if(mViewHolder==null)return null;
			DownloadThumbItem item = mItem;
			if(item==null)return null;
			if (isCancelled()) return null;
			String thumbFileUrl=item.thumbUrl;
			String fileUrl=item.imageUrl;
			// For name "sky" and type "png" this gives "sky.png" and "sky.png.temp", which are
			// used at the end to strip the .temp suffix.
			String filename=item.name+"."+item.mDownloadType;
			String filename_temp=filename+".temp";
			
			thumbFileUrl = URLDecoder.decode(thumbFileUrl);
		    fileUrl = URLDecoder.decode(fileUrl);
		    
			if(thumbFileUrl==null || (!thumbFileUrl.startsWith("http://") && !thumbFileUrl.startsWith("www."))
					 || fileUrl==null || (!fileUrl.startsWith("http://") && !fileUrl.startsWith("www."))) return 2;
			
			// Temporary paths: files[0] is the thumbnail and files[1] is the main file. A null
			// result means a path fell outside the download directory.
			String[] files = getFilePath(item, true);
			if(files == null) return 2;
			String saveFile =files[0];
			String downloadFile=files[1];
			
			//1,下载缩略图文件
			boolean downThumb =	downloadThumbFile(thumbFileUrl,saveFile);
			
			boolean isDownloadFileSuccessful=false;
			//2,下载图文件
			try {			
				URL downUrl = new URL(HostSetting.url(fileUrl));
				//建立连接的类:HttpURLConnection
				HttpURLConnection conn = (HttpURLConnection)downUrl.openConnection(); 
				//设置超时时间
				conn.setConnectTimeout(25000);
				conn.setReadTimeout(25000);
				conn.setRequestMethod("GET");
				//开始请求
				InputStream inStream = conn.getInputStream();
				// The content length is the denominator for the progress percentage.
				int length = conn.getContentLength();
				int code = conn.getResponseCode();
				if(code == HttpURLConnection.HTTP_OK){
					//写入到文件（注意文件保存路径的后面一定要加上文件的名称）
					FileOutputStream output = null;
					try{
						File file = new File(downloadFile);
						// createNewFile returns false when the temp file already exists. In that
						// case nothing is written and the attempt counts as failed, and the
						// cleanup below deletes the leftover file so a later attempt can create it
						// fresh.
						if(file.createNewFile()){
							output= new FileOutputStream(file);
									
							byte[] buffer = new byte[1024];
							int offset = 0;
							int total = 0;
							while((offset = inStream.read(buffer)) > 0){
								output.write(buffer, 0, offset);
								total += offset;
								// With length 4096, the first 1024 bytes give 25 and the last read
								// gives 100.
								int progress = (total*100)/length;
								publishProgress(progress);
							}
							output.flush();
							isDownloadFileSuccessful=true;
						}
					} catch(SocketTimeoutException e){
						Log.e("xuan","request TimeOut "+"ThumbnailBaseAdapter.java");
					} catch(IOException e) {
						Log.w(TAG,"Error while downloading",e);
					} finally {
						// The connection and both streams are closed whether the copy finished or
						// threw.
						conn.disconnect();
						DownloadCenterActivity.closeSilently(output);
						DownloadCenterActivity.closeSilently(inStream);
					}
				}
			} catch (Exception e) {
				Log.w(TAG,"Error when connecting",e);
			}			
			
			// Each rename swaps the temp name for the final one, for example ".../sky.png.temp" to
			// ".../sky.png". These match the paths that getFilePath returns with isTemp false,
			// which deleteFiles removes.
			if(downThumb&& isDownloadFileSuccessful){
				File thumbFile=new File(saveFile);
				File dFile=new File(downloadFile);
				File thumbFile2=new File(saveFile.replace(filename_temp, filename));
				File dFile2=new File(downloadFile.replace(filename_temp, filename));
				thumbFile.renameTo(thumbFile2);
				dFile.renameTo(dFile2);
				saveFile.replace(filename_temp, filename);
				return 0;
			}else{
				// On any failure both temporary files are removed, so no partial download is left
				// behind.
				File thumbFile =new File(saveFile);
				File dFile=new File(downloadFile);
				if(thumbFile.exists() && thumbFile!=null){
					thumbFile.delete();
				}
				if(dFile.exists() && dFile!=null){
					dFile.delete();
				}
				return 2;
			}
		}

		@Override
		protected void onPostExecute(Integer isSuccess) {
			super.onPostExecute(isSuccess);
			// 0 means success; 2 or null marks the item not downloaded (-1).
			if(isSuccess != null && isSuccess == 0){
				if(mViewHolder != null){
					//refresh UI
					DownloadThumbItem item = mItem;
					if(item != null){
						item.status = 0;						
						// When the holder now shows another item, its views are left alone;
						// notifyDataSetChanged makes getView redraw every row from the item
						// statuses, including this item's new 0.
						if(mViewHolder.ivSrc.getTag() != item){
							notifyDataSetChanged();
							return;
						}
						if(mViewHolder.cpbtn != null){
							mViewHolder.cpbtn.setVisibility(View.GONE);
						}
						if (mViewHolder.ivStatus != null) {
							mViewHolder.ivStatus.setImageResource(R.drawable.ic_download_status_complete);
							mViewHolder.ivStatus.setVisibility(View.VISIBLE);
						}
					}
				}
				
			}else if(mItem != null){
				mItem.status = -1;
				notifyDataSetChanged();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if(mViewHolder != null){
				DonutProgress btn=mViewHolder.cpbtn;
				if(btn != null){
					btn.setProgress(values[0]);
				}
			}
		}
	}
	
	/**
	 * For name "sky" and type "png", dir is DOWNLOAD_DIRECTORY + "png/png". The thumbnail goes to
	 * dir + "_thumb/sky.png" and the main file to dir + "/sky.png", each with ".temp" added when
	 * isTemp is true. Returns null when either path resolves outside DOWNLOAD_DIRECTORY, for
	 * example for a name containing "../".
	 */
	public String[] getFilePath(DownloadThumbItem item, boolean isTemp){
		String saveFile = null;
		String downloadFile = null;
		String dir = DownloadCenter.DOWNLOAD_DIRECTORY + item.mDownloadType + "/" + item.mDownloadType;
		
    	if(isTemp){
    		saveFile = dir + "_thumb/" + item.name + "." + item.mDownloadType + ".temp";
			downloadFile = dir + "/" + item.name + "." + item.mDownloadType + ".temp";
    	}else{
    		saveFile = dir + "_thumb/" + item.name + "." + item.mDownloadType;
			downloadFile = dir + "/" + item.name + "." + item.mDownloadType;
    	}
		File baseDir = new File(DownloadCenter.DOWNLOAD_DIRECTORY);
		if(!isInsideDirectory(baseDir, saveFile) || !isInsideDirectory(baseDir, downloadFile)){
			Log.w(TAG, "Rejected file path outside download directory");
			return null;
		}
		String[] files = {saveFile, downloadFile};
		return files;
	}  

	/**
	 * Compares canonical paths, which resolve ".", ".." and symbolic links. The added trailing
	 * separator stops a sibling such as "/data/dl2/x" from matching the base "/data/dl". An
	 * IOException while resolving counts as outside.
	 */
	private static boolean isInsideDirectory(File baseDir, String path){
		try{
			String basePath = baseDir.getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Saves the cached bitmap when there is one, otherwise downloads the file from the server; it
	 * returns true on every path.
	 */
	private boolean downloadThumbFile(String fileUrl, String saveFile){
		Bitmap bitmap = mDiskCache.get(fileUrl);
		if(bitmap != null){ // cached bitmap
			StorageUtil.saveImageToStorage(saveFile, bitmap);
		}else{ // server call
			NetworkUtil.downloadFile(HostSetting.url(fileUrl),saveFile);
		}
		return true; 
	}
}
