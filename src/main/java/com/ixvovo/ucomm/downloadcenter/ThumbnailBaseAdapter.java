/*
 * Shows a list whose rows are either a text label or a horizontal strip of thumbnails, and lets
 * the user download remote items or delete local ones from those thumbnails. Row data comes from
 * SetDatas as a map from row position to a list of objects: String entries are local file paths
 * and ThumbnailMode entries are remote items. getView rebuilds each thumbnail strip from that data
 * and the shared mDownLoadingList, mDownLoadedList and mObjectHolders, which persist across
 * rebuilds. Images are loaded by BitmapWorkerTask through AsyncImageLoader. A click on a download
 * label starts a ProgressWorkerTask, whose progress and result update those shared lists and the
 * matching holders.
 */
package com.ixvovo.ucomm.downloadcenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucomm.stat.StatApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Positions listed in mMarkForLabel render as a label showing element 0 of their row list. Every
 * other position renders one inflated item per list element, placed side by side in a
 * RelativeLayout.
 */
public class ThumbnailBaseAdapter extends BaseAdapter {
	// handler
	private Handler mHandler = null;
	// data
	private HashMap<Integer, ArrayList<Object>> mHashMapAdapterData = null;
	// record index of item which is label view
	private ArrayList<Integer> mMarkForLabel = null;
	// label name
	private String[] mLabelNames = null;

	// Margin and padding
	private int MARGIN = -1;
	private int PADDING = -1;
	// item width
	private int mItemWidth = -1;
	// layout
	private final int mLayoutId;
	// view type label
	private final static int TYPE_LABEL = 0;
	// view type picture
	private final static int TYPE_PIC = 1;
	// context
	private Context mContext;
	// inflate layout
	private LayoutInflater mLayoutInflater;
	// item states and download results
	public static final int STATE_DOWNLOADED = 1;
	public static final int STATE_DOWNLOAD = 2;
	public static final int STATE_DELETE = 3;
	/**
	 * DOWNLOAD_FINISH and DOWNLOAD_FAILED are not holder states but the results ProgressWorkerTask
	 * hands from doInBackground to onPostExecute.
	 */
	public static final int DOWNLOAD_FINISH = 4;
	public static final int DOWNLOAD_FAILED = 5;
	private static final String TAG = "ThumbnailBaseAdapter";

	private Bitmap mBmpDefault = null;
	/**
	 * When true, only String entries get a path, a status and the delete label; ThumbnailMode
	 * entries get neither a label nor a click action.
	 */
	private boolean mBtnEditSelect = false;

	/**
	 * Thumbnail urls whose download has started and not yet ended; getView reads it so a rebuilt
	 * row shows the progress bar instead of the label.
	 */
	private ArrayList<String> mDownLoadingList = new ArrayList<String>();
	/**
	 * Thumbnail urls downloaded since the last clear(), so rebuilt rows show them as local even
	 * though their data entry is still a ThumbnailMode.
	 */
	private ArrayList<String> mDownLoadedList = new ArrayList<String>();

	/**
	 * Holders of rows built while their item was downloading. The callbacks find them by thumbnail
	 * url, because a rebuilt row gets a new holder while the running task still points at the
	 * clicked one.
	 */
	private ArrayList<ViewHolder> mObjectHolders = new ArrayList<ViewHolder>();
	private AsyncImageLoader mAsyncImageLoader;
	private String mDownloadType;
	/**
	 * Called directly from ProgressWorkerTask, not through AsyncImageLoader, to pass one task's
	 * progress and completion on to every tracked holder with the same url.
	 */
	private final AsyncImageLoader.ImageCallback mProgressCallback = new AsyncImageLoader.ImageCallback() {

		@Override
		public void onfinish(String filePath) {
			for (ViewHolder viewHolder : mObjectHolders) {
				if (viewHolder.mThumbnailMode.getThumnailUrl().equals(filePath)) {
					viewHolder.progress.setVisibility(View.GONE);
					viewHolder.textview
							.setText(R.string.download_text_tab_local_name);
					viewHolder.textview.setBackgroundColor(mContext
							.getResources().getColor(
									R.color.color_dd_label_layout_text));
					viewHolder.textview.setVisibility(View.VISIBLE);
				}

			}
		}

		@Override
		public void imageLoaded(Drawable imageDrawable, String imageUrl) {

		}

		@Override
		public void fileLoad(int progress, String filePath) {
			for (ViewHolder progressBar : mObjectHolders) {
				if (progressBar.mThumbnailMode.getThumnailUrl().equals(filePath)) {
					progressBar.progress.setProgress(progress);
				}
			}
		}
	};

	public ThumbnailBaseAdapter(Context context, Handler handler, int layout,
			int item_width, int margin, int padding, Bitmap bmpDefaultImg,
			String type) {
		mContext = context;
		mHandler = handler;
		mItemWidth = item_width;
		MARGIN = margin;
		PADDING = padding;
		mBmpDefault = bmpDefaultImg;
		mDownloadType = type;
		// A non-positive layout id falls back to the default thumbnail item layout; mLayoutId is
		// inflated once per thumbnail in getView.
		if (layout <= 0) {
			mLayoutId = R.layout.download_center_thumbnail_item;
		} else {
			mLayoutId = layout;
		}
		mAsyncImageLoader = new AsyncImageLoader();
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Stores the given references as they are, so later changes by the caller show on the next
	 * rebuild; notifyDataSetChanged makes the list rebuild its visible rows.
	 */
	public void SetDatas(HashMap<Integer, ArrayList<Object>> data_source,
			ArrayList<Integer> mark, String[] labels, boolean btnEdit) {
		mHashMapAdapterData = data_source;
		mMarkForLabel = mark;
		mLabelNames = labels;
		mBtnEditSelect = btnEdit;
		notifyDataSetChanged();
	}

	/**
	 * Two view types let the list recycle label views and strip views separately, so a recycled
	 * view's tag always fits the cast made for its type.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Needs mMarkForLabel to be non-null, which SetDatas supplies together with the data.
	 */
	public int getItemViewType(int position) {
		return mMarkForLabel.contains(position) ? TYPE_LABEL : TYPE_PIC;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mHashMapAdapterData != null) {
			count = mHashMapAdapterData.size();
		}
		return count;
	}

	@Override
	public Object getItem(int index) {
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tvLabel = null;
		RelativeLayout rlPic = null;
		int ttype = getItemViewType(position);
		// New views keep their TextView or RelativeLayout as the tag and recycled views get it
		// back from the tag, which relies on the list handing back a view of the same type.
		if (convertView == null) {
			switch (ttype) {
			case TYPE_LABEL:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.download_center_thumbnail_label, null);
				tvLabel = (TextView) convertView
						.findViewById(R.id.download_center_thumbnail_label);
				convertView.setTag(tvLabel);
				break;
			case TYPE_PIC:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.download_center_thumbnail_pic, null);
				rlPic = (RelativeLayout) convertView
						.findViewById(R.id.download_center_thumbnail_pic);
				convertView.setTag(rlPic);
				break;
			}
		} else {
			switch (ttype) {
			case TYPE_LABEL:
				tvLabel = (TextView) convertView.getTag();
				break;
			case TYPE_PIC:
				rlPic = (RelativeLayout) convertView.getTag();
				break;
			}
		}

		if (mHashMapAdapterData == null) {
			convertView = null;
		} else {

			switch (ttype) {
			case TYPE_LABEL:
				tvLabel.setText((String) mHashMapAdapterData.get(position).get(
						0));
				break;
			case TYPE_PIC:
				// The strip is emptied and rebuilt on every call, so download state lives in the
				// shared lists rather than in recycled child views.
				rlPic.removeAllViews();
				int index = 0;

				for (final Object obj : mHashMapAdapterData.get(position)) {
					final RelativeLayout rlItem = (RelativeLayout) LayoutInflater
							.from(mContext).inflate(mLayoutId, null);
					ImageView imageview = null;
					imageview = (ImageView) rlItem
							.findViewById(R.id.image_thumbnail);
					// A fresh holder per item, reachable only from its click listener, from
					// mObjectHolders while it downloads, and weakly from its ProgressWorkerTask.
					final ViewHolder viewHolder = new ViewHolder();
					viewHolder.textview = (TextView) rlItem
							.findViewById(R.id.text_thumbnail);
					// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the label text is 11 dp.
					viewHolder.textview.setTextSize(1, 11);
					viewHolder.progress = (ProgressBar) rlItem
							.findViewById(R.id.text_progressbar);
					final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mItemWidth,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// The n-th item sits at mItemWidth*n + MARGIN + PADDING*n; with width 100,
					// margin 10 and padding 5, the third item (n = 2) starts at 200 + 10 + 10 =
					// 220.
					params.leftMargin = mItemWidth * index + MARGIN
							+ PADDING * index;
					index++;
					rlPic.addView(rlItem, params);
					String imagePath = null;
					if (mBtnEditSelect) {
						if (obj instanceof String) {
							imagePath = (String) obj;
							viewHolder.mCurrentStatus = STATE_DELETE;
							viewHolder.textview
									.setText(R.string.download_text_multi_select_delete);
							viewHolder.textview.setBackgroundColor(mContext
									.getResources().getColor(
											R.color.color_dd_label_delete_bg));
						}
					} else {
						if (obj instanceof String) {
							imagePath = (String) obj;
							viewHolder.mCurrentStatus = STATE_DOWNLOADED;
							viewHolder.textview
									.setText(R.string.download_text_tab_local_name);
							viewHolder.textview.setBackgroundColor(mContext
									.getResources().getColor(
											R.color.color_dd_label_layout_text));
						} else if (obj instanceof ThumbnailMode) {
							imagePath = ((ThumbnailMode) obj).getThumnailUrl();
							viewHolder.mCurrentStatus = STATE_DOWNLOAD;
							viewHolder.mThumbnailMode = ((ThumbnailMode) obj);
							// A remote item downloaded earlier in this adapter's life is shown as
							// local and keeps no click action.
							if (mDownLoadedList.contains(imagePath)) {
								viewHolder.mCurrentStatus = STATE_DOWNLOADED;
								viewHolder.textview
										.setText(R.string.download_text_tab_local_name);
								viewHolder.textview
										.setBackgroundColor(mContext
												.getResources()
												.getColor(
														R.color.color_dd_label_layout_text));
							}

							// A download started from an earlier view of this item is still
							// running; this holder is tracked so the callbacks update its bar and
							// label too.
							if (mDownLoadingList.contains(imagePath)) {
								viewHolder.textview.setVisibility(View.GONE);
								viewHolder.progress.setVisibility(View.VISIBLE);
								mObjectHolders.add(viewHolder);
							}

						}
					}
					// The new ImageView first shows mBmpDefault through an AsyncDrawable, then
					// fades to the loaded image.
					loadBitmap(imagePath, imageview);

					// Reached only by ThumbnailMode items not in mDownLoadedList; for an item
					// already downloading, the label set here stays hidden behind the progress
					// bar.
					if (viewHolder.mCurrentStatus == STATE_DOWNLOAD) {
						viewHolder.textview
								.setText(R.string.download_text_multi_select_download);
						viewHolder.textview.setBackgroundColor(mContext
								.getResources().getColor(
										R.color.color_select_green));
						viewHolder.textview
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The url is recorded once so rows rebuilt during the
										// download show progress. The clicked holder is updated by
										// its own task directly, so it is not added to
										// mObjectHolders.
										v.setVisibility(View.GONE);
										if (!mDownLoadingList
												.contains(viewHolder.mThumbnailMode
														.getThumnailUrl())) {
											mDownLoadingList
													.add(viewHolder.mThumbnailMode
															.getThumnailUrl());
										}
										loadFiles(viewHolder);
										viewHolder.progress
												.setVisibility(View.VISIBLE);
									}
								});
					}

					// Deleting removes both the thumbnail file and the full file, then sends
					// message 7 to the handler; the adapter's data is not changed here.
					if (viewHolder.mCurrentStatus == STATE_DELETE) {
						viewHolder.textview
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										deleteFiles((String) obj);
										mHandler.sendEmptyMessage(7);
									}

									private void deleteFiles(String obj2) {
										String thumbFilePath = obj2;
										// The thumbnail path maps to the full file by dropping the
										// density suffix: with type frame and density hdpi,
										// .../frame/frame_hdpi/x.ucam becomes
										// .../frame/frame/x.ucam.
										String filePath = thumbFilePath
												.replace(mDownloadType
														+ "_"
														+ DownloadCenterActivity.mScreenDensity,
														mDownloadType);
										File thumbFile = new File(
												thumbFilePath);
										File file = new File(filePath);
										thumbFile.delete();
										file.delete();
									}
								});
					}

				}
				break;
			}
		}

		return convertView;
	}

	/**
	 * Running ProgressWorkerTasks are not cancelled; their onPostExecute can still add to the
	 * lists after this call.
	 */
	public void clear() {
		stopImageLoader();
		mObjectHolders.clear();
		mDownLoadingList.clear();
		mDownLoadedList.clear();
	}

	public void stopImageLoader() {
		if (mAsyncImageLoader != null) {
			mAsyncImageLoader.shutdown();
		}
	}

	/**
	 * The placeholder drawable keeps a weak reference to its task, so cancelPotentialWork and
	 * onPostExecute can tell which task owns this ImageView.
	 */
	public void loadBitmap(String uri, ImageView imageView) {
		if (cancelPotentialWork(uri, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(
					mContext.getResources(), mBmpDefault, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(uri);
		}
	}

	public void loadFiles(ViewHolder viewHolder) {
		ProgressWorkerTask task = new ProgressWorkerTask(viewHolder);
		task.execute();
	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the download in
	 * progress deals with the same url. The download is not stopped in that
	 * case.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		// For example, a view loading a.png that is asked for b.png cancels the old task and
		// returns true; asked for a.png again it returns false, and the running task continues.
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.uri;
			if (!data.equals(bitmapData)) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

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

	/**
	 * Links an ImageView to the task filling it; the weak reference keeps the drawable from
	 * holding a finished task in memory.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	public class BitmapWorkerTask extends AsyncTask<String, Void, Drawable> {
		private final WeakReference<ImageView> imageViewReference;
		private String uri;

		public BitmapWorkerTask(ImageView imageview) {
			imageViewReference = new WeakReference<ImageView>(imageview);
		}

		@Override
		protected Drawable doInBackground(String... params) {
			// uri is set here and read by cancelPotentialWork, so it stays null until the
			// background step has started.
			uri = params[0];
			Drawable drawable = null;
			if (isCancelled()) {
				drawable = null;
			} else {
				try {
					// An exception from the loader is logged and gives a null drawable, so the
					// placeholder stays in place.
					drawable = mAsyncImageLoader.loadDrawable(uri);
				} catch (Exception e) {
					Log.d("loader", "error doinBackground");
					e.printStackTrace();
				}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				result = null;
			}
			if (imageViewReference != null && result != null) {

				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				// Only the task that the view's current AsyncDrawable points to may set the image;
				// a view reused for another path has a newer task, so this result is dropped. The
				// image then cross-fades in over 300 ms.
				if (this == bitmapWorkerTask && imageView != null) {
					TransitionDrawable td = new TransitionDrawable(
							new Drawable[] {
									new ColorDrawable(
											android.R.color.transparent),
									result });
					td.setCrossFadeEnabled(true);
					imageView.setImageDrawable(td);
					td.startTransition(300);
				}
			}
		}

	}

	/**
	 * Per-thumbnail state; mThumbnailMode is set only for ThumbnailMode items.
	 */
	public final class ViewHolder {
		public TextView textview;
		public ProgressBar progress;
		public int mCurrentStatus;
		public ThumbnailMode mThumbnailMode;

	}

	/**
	 * Downloads one remote item's thumbnail and full file, each written under a .temp name and
	 * renamed only when both succeed. It returns DOWNLOAD_FINISH or DOWNLOAD_FAILED, or null when
	 * the holder is gone, has no item or the task was cancelled; onPostExecute ignores null.
	 */
	public class ProgressWorkerTask extends
			AsyncTask<Void, Integer, Integer> {

		private final WeakReference<ViewHolder> viewHolderReference;
		private String url;

		public ProgressWorkerTask(ViewHolder viewHolder) {
			viewHolderReference = new WeakReference<ViewHolder>(viewHolder);
		}

		@Override
		protected Integer doInBackground(Void... params) {

			ViewHolder viewHolder = viewHolderReference.get();
			if (viewHolder == null) {
				return null;
			}

			ThumbnailMode thumbnailMode = viewHolder.mThumbnailMode;
			if (thumbnailMode == null) {
				return null;
			}

			if (isCancelled()) {
				return null;
			}
			String string = thumbnailMode.getThumnailUrl();
			String url = thumbnailMode.getDownloadUrl();
			// For a thumbnail named sunset, name is sunset.ucam and temp is sunset.ucam.temp.
			String name = thumbnailMode.getThumbnailName() + ".ucam";
			String temp = name + ".temp";
			string = URLDecoder.decode(string);
			url = URLDecoder.decode(url);
			// The stat call comes before the url checks, so every attempt is counted, including
			// ones that fail below.
			StatApi.downloadResource(mContext,mDownloadType,thumbnailMode.getThumbnailId());
			if (string != null
					&& (string.startsWith("http://") || string
							.startsWith("www."))
					&& url != null
					&& (url.startsWith("http://") || url.startsWith("www."))) {
				String thumb_dir = DownloadCenterActivity.mTempDownload + "/UCam/download/" + mDownloadType + "/"
						+ mDownloadType + "_"
						+ DownloadCenterActivity.mScreenDensity;
				// Comparing canonical paths rejects names that would land outside thumb_dir, such
				// as ones holding ../ or a path separator.
				if (!isDirectChild(thumb_dir, temp)) {
					Log.w(TAG, "Invalid resource name: " + name);
					return DOWNLOAD_FAILED;
				}
				String f_path = thumb_dir + "/" + temp;
				String name_file = f_path.replace(mDownloadType + "_"
						+ DownloadCenterActivity.mScreenDensity, mDownloadType);

				// The thumbnail is fetched first and its result kept; the full file is still
				// fetched if that failed, and success needs both.
				boolean downthumb = downloadThumbFile(string, f_path);
				boolean downstate = false;
				try {
					URL downloadurl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) downloadurl
							.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setRequestMethod("GET");
					InputStream inStream = conn.getInputStream();
					int length = conn.getContentLength();
					FileOutputStream out = null;
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						try {
							File f = new File(name_file);
							// an existing file leaves the download marked as failed
							if (f.createNewFile()) {
								int downloaded_length = 0;
								out = new FileOutputStream(f);
								byte[] btBuffer = new byte[1024];
								int readByte = 0;
								while (true) {
									readByte = inStream.read(btBuffer);
									if (readByte <= 0)
										break;
									out.write(btBuffer, 0, readByte);
									downloaded_length += readByte;
									// Percent of the reported content length, e.g. 2048 of 8192
									// bytes gives 25.
									int progress = (downloaded_length * 100)
											/ length;
									publishProgress(progress);

								}
								out.flush();
								downstate = true;
							}
						} catch (IOException e) {
							Log.w(TAG, "Error while downloading", e);
						} finally {
							conn.disconnect();
							DownLoadUtil.closeSilently(out);
							DownLoadUtil.closeSilently(inStream);
						}
					}
				} catch (Exception e) {
					Log.w(TAG, "Error when connecting", e);
				}

				// On success both temp files are renamed to name.ucam in their own directories. On
				// failure any partial file is deleted, so a retry's createNewFile can succeed.
				if (downthumb && downstate) {
					File temp_to_download = new File(f_path);
					File temp_ucam = new File(f_path.replace(temp, name));
					File temp_to_download_ucam = new File(name_file);
					File real_ucam = new File(name_file.replace(temp, name));
					temp_to_download.renameTo(temp_ucam);
					temp_to_download_ucam.renameTo(real_ucam);
					String temp_download_path = f_path.replace(temp, name);
					return DOWNLOAD_FINISH;
				} else {
					File image = new File(f_path);
					File image_ucam = new File(name_file);
					if (image.exists()) {
						image.delete();
					}
					if (image_ucam.exists()) {
						image_ucam.delete();
					}
					return DOWNLOAD_FAILED;
				}
			}
			return DOWNLOAD_FAILED;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// A null result (holder collected, no item, or cancelled) changes neither the lists
			// nor the views.
			if (result != null) {
				// Success marks the url as downloaded and relabels it; on failure the url leaves
				// the downloading list and the download label shows again.
				if (result == DOWNLOAD_FINISH) {
					ViewHolder viewHolder = viewHolderReference.get();
					if (viewHolder != null) {
						if (viewHolder.mThumbnailMode != null) {
							mDownLoadingList.remove(viewHolder.mThumbnailMode
									.getThumnailUrl());
							mDownLoadedList.add(viewHolder.mThumbnailMode
									.getThumnailUrl());
						}
						if (viewHolder.progress != null) {
							viewHolder.progress.setVisibility(View.GONE);
						}
						if (viewHolder.textview != null) {
							viewHolder.textview
									.setText(R.string.download_text_tab_local_name);
							viewHolder.textview.setBackgroundColor(mContext
									.getResources().getColor(
											R.color.color_dd_label_layout_text));
							viewHolder.textview.setVisibility(View.VISIBLE);
						}
						// The clicked holder is relabelled and dropped first; onfinish then
						// relabels any other tracked holder of the same url, such as a row rebuilt
						// during the download.
						mObjectHolders.remove(viewHolder);
						mProgressCallback.onfinish(viewHolder.mThumbnailMode
								.getThumnailUrl());
					}
				} else if (result == DOWNLOAD_FAILED) {
					ViewHolder viewHolder = viewHolderReference.get();
					if (viewHolder != null) {
						if (viewHolder.mThumbnailMode != null) {
							String failedUrl = viewHolder.mThumbnailMode
									.getThumnailUrl();
							mDownLoadingList.remove(failedUrl);
							// Every tracked holder of the failed url goes back to showing the
							// download label, which is still clickable for a retry.
							for (ViewHolder holder : mObjectHolders) {
								if (holder.mThumbnailMode.getThumnailUrl().equals(failedUrl)) {
									holder.progress.setVisibility(View.GONE);
									holder.textview.setVisibility(View.VISIBLE);
								}
							}
						}
						if (viewHolder.progress != null) {
							viewHolder.progress.setVisibility(View.GONE);
						}
						if (viewHolder.textview != null) {
							viewHolder.textview.setVisibility(View.VISIBLE);
						}
						mObjectHolders.remove(viewHolder);
					}
				}
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			ViewHolder viewHolder = viewHolderReference.get();
			if (viewHolder != null) {
				if (viewHolder.progress != null) {
					viewHolder.progress.setProgress(values[0]);
				}
				// The task's own holder is updated directly above; the callback updates other
				// tracked holders of the same url.
				mProgressCallback.fileLoad(values[0],
						viewHolder.mThumbnailMode.getThumnailUrl());
			}
		}

	}

	/**
	 * With dirPath /d/x, a.temp resolves to parent /d/x and gives true, while ../a.temp resolves
	 * to parent /d and gives false. An IOException while resolving counts as not a child.
	 */
	private static boolean isDirectChild(String dirPath, String fileName) {
		try {
			File dir = new File(dirPath).getCanonicalFile();
			File file = new File(dirPath, fileName).getCanonicalFile();
			return dir.equals(file.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns true only after a 200 response has been fully written to a newly created file. An
	 * existing file, any other status or any exception gives false, and the caller deletes
	 * whatever was left.
	 */
	private boolean downloadThumbFile(String url, String filePath) {
		boolean downstate = false;
		try {
			URL downloadurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) downloadurl
					.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("GET");
			InputStream inStream = conn.getInputStream();

			FileOutputStream out = null;
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				try {
					File f = new File(filePath);
					// Returning here still runs the finally block, which disconnects and closes
					// the input stream.
					if (!f.createNewFile()) {
						return false;
					}
					out = new FileOutputStream(f);
					byte[] btBuffer = new byte[1024];
					int readByte = 0;
					while (true) {
						readByte = inStream.read(btBuffer);
						if (readByte <= 0)
							break;
						out.write(btBuffer, 0, readByte);

					}
					out.flush();
					downstate = true;
				} catch (IOException e) {
					Log.w(TAG, "Error while downloading",
							e);
				} finally {
					conn.disconnect();
					DownLoadUtil.closeSilently(out);
					DownLoadUtil.closeSilently(inStream);
				}

			}
		} catch (Exception e) {
			Log.w(TAG, "Error when connecting", e);
		}
		return downstate;
	}

}
