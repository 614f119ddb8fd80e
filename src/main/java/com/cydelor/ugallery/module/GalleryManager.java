/*
 * Reads JPEG and video entries from the MediaStore, groups them into buckets, and loads small
 * thumbnails into ImageViews on a background thread through a disk cache. Bucket lists come from
 * the static initData pair, which runs one query for the distinct buckets and then one per bucket,
 * or from getMediaBucketList, which scans every image once and can put a single all-videos bucket
 * first. loadBitmap attaches an AsyncDrawable to each ImageView, so a later request for another
 * path cancels the earlier BitmapWorkerTask, and a task only draws its result if the view still
 * points at it. The date helpers first group adjacent items by day, then turn those groups into
 * adapter rows: a date header followed by rows of up to four items. One instance is kept in a
 * static field and is built on the first getInstance call, using the Context passed at that time.
 */
package com.cydelor.ugallery.module;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ixvovo.ucam.R;
import android.os.AsyncTask;
import com.ixvovo.ucam.BitmapManager;
import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixvovo.ucomm.downloadcenter.DiskLruCache;
import com.ixtanex.selfportrait.util.ExifUtil;
import com.ixtanex.selfportrait.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GalleryManager {

    /**
     * Subdirectory name given to DiskLruCache.getDiskCacheDir when the constructor opens the
     * thumbnail cache.
     */
    private static final String DISK_CACHE_SUBDIR = "thumbnails";
    /**
     * Disk cache limit of 1024 * 1024 * 20 = 20,971,520.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
    /**
     * Upper bounds on width and height that loadImage passes to BitmapUtil.getBitmap.
     */
    public static final int MAX_IMAGE_WIDTH = 1024;
    public static final int MAX_IMAGE_HEIGHT = 1024;

    public static GalleryManager mGalleryManager;

    /**
     * Thumbnail disk cache keyed by file path. addBitmapToDiskCache checks it for null, and
     * doInBackground catches the NullPointerException a null cache would cause.
     */
    public DiskLruCache mDiskCache;
    private Context mContext;
    private LruCache<String, Bitmap> mMemoryCache;

    static final boolean INIT_LRUCACHE = false;


    /**
     * Runs N+1 queries for N buckets: one for bucket id and name pairs, then one JPEG query per
     * bucket through the ContentResolver overload. The "distinct " prefix on the first projection
     * column turns the provider's SELECT into SELECT DISTINCT over both columns. A null cursor
     * gives an empty list.
     */
    public static ArrayList<BucketInfo> initData(Context context){
        LogUtil.startLogTime("bug");
        ContentResolver cr  =   context.getContentResolver();
        Cursor  cs  =   cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        "distinct "+MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                },
                null, null, null);
        ArrayList<BucketInfo> mTemp = new ArrayList<BucketInfo>();
        if(cs!=null){
            // The loop runs exactly getCount times after moveToFirst, so an empty cursor skips it
            // entirely.
            int count = cs.getCount();
            cs.moveToFirst();
            for (int i = 0; i < count; i++) {
                int id =  cs.getInt(cs.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String str = cs.getString(cs.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                BucketInfo bucketInfo = new BucketInfo(id,str,null);
                bucketInfo.setInnerItem(initData(cr,bucketInfo.getBucket_id()));
                mTemp.add(bucketInfo);
                cs.moveToNext();
            }
            // The timing log is stopped only on the non-null cursor path.
            LogUtil.stopLogTime("bug");
            try {
                cs.close();
            } catch (Exception ex) {

            }
        }

        return mTemp;
    }

    /**
     * Returns the JPEG rows of one bucket, newest first by DATE_ADDED, as PhotoInfo items. A null
     * cursor yields null rather than an empty list, so initData can store null inner items.
     */
    public static List<MediaInfo> initData(ContentResolver cr,int bucketId){
        List<MediaInfo> res    =   new ArrayList<MediaInfo>();
        Cursor  cs  =   cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media._ID
                },
                MediaStore.Images.Media.MIME_TYPE + "='image/jpeg' and "+MediaStore.Images.Media.BUCKET_ID+"=?",
                new String[]{String.valueOf(bucketId)},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if(cs==null){
            res = null;
        }else{
            int count = cs.getCount();
            cs.moveToFirst();
            for (int i = 0; i < count; i++) {
                String data = cs.getString(cs.getColumnIndex(MediaStore.Images.Media.DATA));
                long time = cs.getLong(cs.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                int _id = cs.getInt(cs.getColumnIndex(MediaStore.Images.Media._ID));

                PhotoInfo photoInfo = new PhotoInfo(time, data, _id);

                // At this point i always equals res.size(), so add(i, ...) appends in cursor
                // order.
                res.add(i, photoInfo);
                cs.moveToNext();
            }
            try {
                cs.close();
            } catch (Exception ex) {

            }
        }

        return  res;
    }

    /**
     * 在当前上下文中查询指定地址的PhotoInfo数据。
     * @param uri
     * @param cr
     * @return
     */
    public PhotoInfo getPhotoInfoFromUri(Uri uri, ContentResolver cr) {
        // Only the first row of the uri is read. The result is null when the query gives no cursor
        // or no rows.
        PhotoInfo photoInfo = null;

        Cursor  cs = cr.query(
                uri,
                new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media._ID
                },
                null,
                null,
                null);
        if(cs==null){

        }else{
            if (cs.moveToFirst()) {
            String data     =  cs.getString(cs.getColumnIndex(MediaStore.Images.Media.DATA));
            long time       =  cs.getLong(cs.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
            int _id         =  cs.getInt(cs.getColumnIndex(MediaStore.Images.Media._ID));

            photoInfo       =  new PhotoInfo(time, data, _id);
            }

            try {
                cs.close();
            } catch (Exception ex) {

            }
        }

        return photoInfo;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //相册列表，可包含视频相册
    public List<BucketInfo> getMediaBucketList(ContentResolver cr) {

        GalleryConfig galleryConfig = GalleryConfig.getInstance();
        List<BucketInfo> bucketInfoList = getPhotoBucketList(cr);
        BucketInfo videoBucketInfo = getVideoBucket(cr);

        // getPhotoBucketList returns an ArrayList, so add(0, ...) puts the all-videos bucket ahead
        // of every photo bucket. The video query still runs when videos are hidden.
        if(galleryConfig.isShowVideo() && videoBucketInfo != null) {
            bucketInfoList.add(0, videoBucketInfo);
        }

        return bucketInfoList;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    private List<BucketInfo> getPhotoBucketList(ContentResolver cr) {
        // Scans every image row once, newest first, with no MIME filter, and groups the rows by
        // bucket id. hmap finds an existing bucket, and list keeps buckets in the order they are
        // first seen, which is the order of each bucket's newest image. Example: rows A(bucket 5),
        // B(bucket 7), C(bucket 5) give [bucket 5 with A and C, bucket 7 with B], and bucket 5's
        // third constructor argument is A's path.
        LogUtil.startLogTime("temp");
        List<BucketInfo> list = new ArrayList<BucketInfo>();
        Cursor cs = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                },
                null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");

        if(cs == null) {
            try {
                cs.close();
            } catch (Exception ex) {

            }
        } else {
            HashMap<Integer, BucketInfo> hmap = new HashMap<Integer, BucketInfo>();
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                do {
                    String data     =  cs.getString(cs.getColumnIndex(MediaStore.Images.Media.DATA));
                    long time       =  cs.getLong(cs.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    int _id         =  cs.getInt(cs.getColumnIndex(MediaStore.Images.Media._ID));
                    PhotoInfo photoInfo  =  new PhotoInfo(time, data, _id);

                    int bucketid    =   cs.getInt(cs.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String bucketname =  cs.getString(cs.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    // The first row seen for a bucket creates it. Because of the DESC order, that
                    // row's path is the newest image in the bucket.
                    if (!hmap.containsKey(bucketid)) {
                        BucketInfo bucketInfo = new BucketInfo(bucketid, bucketname, data);
                        bucketInfo.addMediaInfo(photoInfo);
                        hmap.put(bucketid, bucketInfo);
                        list.add(bucketInfo);
                    } else {
                        // The bucket is taken out and put back at the same index and the same map
                        // key, so its position in list stays where its first row placed it.
                        BucketInfo bucketInfo = hmap.remove(bucketid);
                        int index = 0;
                        if (list.contains(bucketInfo)) {
                            index = list.indexOf(bucketInfo);
                            list.remove(index);
                        }

                        bucketInfo.addMediaInfo(photoInfo);
                        hmap.put(bucketid, bucketInfo);
                        list.add(index, bucketInfo);
                    }
                } while(cs.moveToNext());
            }

            try {
                cs.close();
            } catch (Exception ex) {

            }

            LogUtil.stopLogTime("temp");
        }

        return  list;
    }

    /**
     * Collects every video into one bucket with id 0, named from R.string.all_videos through
     * mContext. Its third constructor argument is the thumbnail path of the newest video. Returns
     * null when there are no videos or no cursor.
     */
    private BucketInfo getVideoBucket(ContentResolver cr) {
        BucketInfo bucketInfo = null;
        Cursor cs = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.MINI_THUMB_MAGIC,
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                },
                null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");

        if(cs == null) {
            try {
                cs.close();
            } catch (Exception ex) {

            }
        } else {
            if (cs.getCount() > 0) {
                cs.moveToFirst();
                do {
                    String data         = cs.getString(cs.getColumnIndex(MediaStore.Video.Media.DATA));
                    long time           = cs.getLong(cs.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                    int _id             = cs.getInt(cs.getColumnIndex(MediaStore.Video.Media._ID));
                    VideoInfo videoInfo = new VideoInfo(time, data, _id);

                    // Runs one extra thumbnail query per video row.
                    String videoThumbPath   = getVideoThumbPath(videoInfo, cr);

                    videoInfo.setThumbPath(videoThumbPath);

                    if(bucketInfo == null) {
                        bucketInfo = new BucketInfo(
                                0,
                                mContext.getResources().getString(R.string.all_videos),
                                videoThumbPath);

                        bucketInfo.addMediaInfo(videoInfo);
                    } else {
                        bucketInfo.addMediaInfo(videoInfo);
                    }
                } while(cs.moveToNext());
            }

            try {
                cs.close();
            } catch (Exception ex) {

            }
        }

        return  bucketInfo;
    }


    /**
     * Looks up the stored MediaStore thumbnail for the video's id. If there is no row, it returns
     * the video file path instead, which doInBackground can later turn into a thumbnail through
     * ThumbnailUtils.createVideoThumbnail. The try around close also absorbs a null thumbCursor.
     */
    private String getVideoThumbPath(VideoInfo videoInfo, ContentResolver contentResolver) {
        String[] thumbColumns = new String[] {
                MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID
        };
        String thumbSelection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
        String[] thumbSelArgs = new String[] {videoInfo.get_id() + ""};
        Cursor thumbCursor = contentResolver.query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                thumbColumns,
                thumbSelection,
                thumbSelArgs, null);

        String thumbPath = null;
        if (thumbCursor != null && thumbCursor.moveToFirst()) {
            thumbPath = thumbCursor
                    .getString(thumbCursor
                            .getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
        }

        try {
            thumbCursor.close();
        } catch (Exception ex) {

        }

        if(thumbPath == null) {
            thumbPath = videoInfo.get_data();
        }
        return thumbPath;
    }

    /**
     * Removes the MediaStore row whose DATA equals path exactly, then deletes the file itself. The
     * file is deleted even when no row matches.
     */
    public static void DeleteImage(String path, ContentResolver cr){
        Cursor c = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[]{ path }, null);

        if (c.moveToFirst()) {
            long id = c.getLong(
                    c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            cr.delete(deleteUri, null, null);
        }
        c.close();
        File imageFile = new File(path);
        if(imageFile.exists())
            imageFile.delete();
    }

    /**
     * Only the first call's context is kept; the context argument of later calls is ignored.
     */
    public static GalleryManager getInstance(Context context)
    {
        if(mGalleryManager == null)
            mGalleryManager = new GalleryManager(context);

        return mGalleryManager;
    }


    private GalleryManager(Context context)
    {
        mContext = context;

        int cacheSize  = 1024 * 1024 * 4;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            // Example: a 120x120 ARGB_8888 bitmap has 480 row bytes, so it counts as 480 * 120 /
            // 1024 = 56.
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // The cache size is measured in kilobytes rather than number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };

        File cacheDir = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
        // The disk cache lives under the thumbnails subdirectory that getDiskCacheDir resolves for
        // this context.
        mDiskCache = DiskLruCache.openCache(context, cacheDir, DISK_CACHE_SIZE);
    }

    public void loadBitmap(String path, ImageView imageView, Bitmap bmp, MediaInfo mediaInfo, ContentResolver cr) {
        final Bitmap bitmap = null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Returns false when the view is already loading this same path, and then nothing is
            // started. Otherwise any other task on the view has been cancelled.
            if (cancelPotentialWork(path, imageView)) {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                task.setContentResolver(cr);
                task.setMediaInfo(mediaInfo);
                // The placeholder shows bmp only when it is present and not recycled. It carries
                // the task, so later calls and onPostExecute can find which task owns the view.
                final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(),
                        (bmp != null && !bmp.isRecycled()) ? bmp : null, task);
                // The drawable is set before execute, so the view is already tied to this task
                // when onPostExecute checks the link.
                imageView.setImageDrawable(asyncDrawable);

                // AsyncTask.execute runs doInBackground off the UI thread and must itself be
                // called on the UI thread.
                task.execute(path);
            }
        }
    }

    //取消同一 ImageView 上正在加载其它路径的任务；若已在加载相同路径则返回 false
    private static boolean cancelPotentialWork(String data, ImageView imageView) {

        // Returns true when no task is attached, so a fresh load starts.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final String bitmapPath = bitmapWorkerTask.path;
            if (!data.equals(bitmapPath)) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the view is null, when its drawable is not an AsyncDrawable (for example
     * the TransitionDrawable set after a load finishes), or when the task has been garbage
     * collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null)
        {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Treats path first as an asset name and decodes it at 120x120. An IOException, such as the
     * asset not existing, makes it read path as a file through BitmapUtil.getThumbnail instead.
     */
    private Bitmap getBmp(String path)
    {
        Bitmap bmp = null;
        try
        {
            InputStream is;
            is = mContext.getAssets().open(path);
            bmp = BitmapUtil.decodeBitmapFromAsset(is,120,120,false);

            is.close();
        }
        catch (IOException e1)
        {
            bmp = BitmapUtil.getThumbnail(path, 120, 120, false);
        }
        return bmp;
    }

    /**
     * Writes only to the disk cache.
     */
    private void addBitmapToCache(String key, Bitmap bitmap) {
        addBitmapToDiskCache(key, bitmap);
    }


    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Locking on the cache makes the check-then-put one step, so two threads cannot both
        // insert the same key.
        synchronized (mMemoryCache) {
            try {
                if (getBitmapFromMemCache(key) == null) {
                    if (key != null && bitmap != null) {
                        mMemoryCache.put(key, bitmap);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void addBitmapToDiskCache(String key, Bitmap bitmap) {
        if (mDiskCache == null) {
            return;
        }
        // An existing entry is never overwritten, and null keys or bitmaps are skipped, so failed
        // loads leave no entry.
        if (mDiskCache.get(key) == null) {
            if (key != null && bitmap != null) {
                mDiskCache.put(key, bitmap);
            }
        }
    }

    private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held weakly so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Set only once doInBackground starts. Until then it is null, so cancelPotentialWork
         * treats even a same-path request as different and cancels this task.
         */
        private String path;
        private ContentResolver contentResolver;
        private MediaInfo mediaInfo;

        public BitmapWorkerTask(ImageView imageview) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageview);
        }

        public void setContentResolver(ContentResolver cr) {
            this.contentResolver = cr;
        }

        public void setMediaInfo(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
        }

        /**
         * Tries sources in order until one gives a bitmap: disk cache, asset or file thumbnail
         * from getBmp, BitmapUtil.getBitmap, a MICRO_KIND video thumbnail, then a MINI_KIND one. A
         * newly loaded bitmap is then stored on disk under path.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bmp = null;
            path = params[0];

            if (!isCancelled()) {
                try{
                    // A null mDiskCache throws here, and the load then falls through to decoding
                    // the source.
                    bmp = mDiskCache.get(path);
                }catch(NullPointerException e){
                    // disk cache is unavailable
                }catch (Exception e) {
                }

                if(bmp == null) {
                    bmp = getBmp(path);

                    if(bmp == null) {
                        bmp = BitmapUtil.getBitmap(path, 120, 120);
                    }

                    if(bmp == null) {
                        bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                    }

                    if(bmp == null) {
                        bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                    }

                    if(bmp == null) {
                        if(this.contentResolver != null && this.mediaInfo != null) {
                            BitmapManager.instance().getThumbnail(
                                    contentResolver,
                                    this.mediaInfo._id,
                                    MediaStore.Video.Thumbnails.MINI_KIND,
                                    null,// Options
                                    true);
                        }
                    }
                    addBitmapToCache(path, bmp);
                }
            }

            return bmp;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                result = null;
            }

            // Runs on the UI thread. A cancelled task or a null result leaves the placeholder in
            // place.
            if (imageViewReference != null && result != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                // Change bitmap only if this process is still associated with it
                if (this == bitmapWorkerTask && imageView != null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                            new ColorDrawable(android.R.color.transparent),
                            new BitmapDrawable(result)
                    });
                    // Replacing the AsyncDrawable with the TransitionDrawable also detaches the
                    // task from the view. The result then cross-fades in over 300 ms.
                    td.setCrossFadeEnabled(true);
                    imageView.setImageDrawable(td);
                    td.startTransition(300);
                }
            }
        }

    }


    /**
     * Placeholder drawable through which the view records which task owns it. The task reference
     * is weak, so the drawable does not keep a finished task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }





    //load 1 张大图，按原始比例缩放
    public  Bitmap loadImage(String path)
    {
        // Tries path as an asset first, then as a file. Both paths go through BitmapUtil.getBitmap
        // with the 1024x1024 bounds, and the method returns null if both fail.
        Bitmap bmp = null;
        //首先尝试利用 assets 获取图像
        try
        {
            InputStream is;

            is = mContext.getAssets().open(path);
            //decode bitmap size
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            // The stream is closed and opened again because the bounds-only decode has already
            // read it.
            is.close();
            is = mContext.getAssets().open(path);

            bmp = BitmapUtil.getBitmap(is, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);

            is.close();

            if (bmp != null) {
                return bmp;
            }
        }
        catch (IOException e1)
        {
            //assets read error
        }

        //利用 getbitmap 获取图像
        try
        {
            //decode bitmap size
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

            ExifUtil.getOrientation(path);
            // Any exception from the file path is swallowed, so bmp stays null.
            bmp = BitmapUtil.getBitmap(path, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);

        }
        catch (Exception e)
        {

        }

        return bmp;
    }

    /**
     * 将保存在 adapter 中的图片列表按日期分组
     * @param itemList
     *          {@link MediaInfo} :
     *              {@link PhotoInfo}
     *              {@link VideoInfo}
     * @return
     */
    public ArrayList<ArrayList<MediaInfo>> SplitPhotoInfoListByDate(List<MediaInfo> itemList)
    {
        // Groups only adjacent items that share a yyyy-MM-dd day. Example: items on days D1, D1,
        // D2, D1 give three groups of sizes 2, 1, 1. An empty input gives an empty list.
        ArrayList<ArrayList<MediaInfo>> splitedList    =  new ArrayList<ArrayList<MediaInfo>>();
        ArrayList<MediaInfo> oneDayPhotoList=  new ArrayList<MediaInfo>();

        int   splitedListIndex        =  -1;
        // Starts empty so the first item always opens a group, because a formatted day is never
        // empty.
        String date = "";
        for(int i=0; i<itemList.size(); i++)
        {
            // date_added is in seconds, hence * 1000L. The day uses the default time zone.
            String strDate = new SimpleDateFormat( "yyyy-MM-dd").format(new Date(itemList.get(i).date_added*1000L));
            if(!date.equals(strDate))
            {
                splitedListIndex++;
                date = strDate;

                oneDayPhotoList = new ArrayList<MediaInfo>();
                splitedList.add(oneDayPhotoList);
            }
            splitedList.get(splitedListIndex).add(itemList.get(i));
        }

        return splitedList;
    }

    /**
     * item 转换，格式如下：
     * [
     *   [日期格子]
     *   [图组格子]，每行最多四个相邻图片
     * ] 一个 arrayList
     * ................
     * ................
     * @param splitedList
     * @return
     */
    public ArrayList<ArrayList<MediaInfo>> FormatPhotoInfoListFromSplitedListForAdapter(ArrayList<ArrayList<MediaInfo>> splitedList)
    {
        // Example: a day with 9 items gives a header row and then rows of 4, 4 and 1, because j
        // runs 0..2 (2*4 = 8 < 9, but 3*4 = 12 is not). Each group must be non-empty for get(0);
        // SplitPhotoInfoListByDate never makes an empty group.
        ArrayList<ArrayList<MediaInfo>> formatedList   =  new ArrayList<ArrayList<MediaInfo>>();
        ArrayList<MediaInfo> photoInfosInOneDay =  null;

        for(int i=0; i<splitedList.size(); i++)
        {
            photoInfosInOneDay = splitedList.get(i);

            ArrayList<MediaInfo> dataItem      =  new ArrayList<MediaInfo>();
            // The header takes the day's first item's date_added. PhotoDateInfo forces its _id to
            // -100, which is how IsPhotoDateInfoLine recognizes this row.
            dataItem.add(new PhotoDateInfo(photoInfosInOneDay.get(0).getDate_added(), null, 0));
            formatedList.add(dataItem);

            for(int j=0; j*4<photoInfosInOneDay.size(); j++)
            {
                ArrayList<MediaInfo> photoLineItem =  new ArrayList<MediaInfo>();

                for(int k=0; k<4; k++)
                {
                    int photoInOneDayIndex =  j*4 + k;
                    if(photoInOneDayIndex >= photoInfosInOneDay.size())
                    {
                        break;
                    }

                    photoLineItem.add(photoInfosInOneDay.get(photoInOneDayIndex));
                }

                formatedList.add(photoLineItem);
            }
        }

        return formatedList;
    }

    /**
     * 获取 divider height
     * @param context
     * @return
     */
    public int getPhotoListViewDividerHeight(Activity context) {
        // Returns the screen width over 44 with integer division, for example 1080 / 44 = 24.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        return  screenWidth/44;
    }


    /**
     * 判断是否为日期行（空行也视为日期行）
     * @param lineItem
     * @return
     */
    public boolean IsPhotoDateInfoLine(ArrayList<MediaInfo> lineItem)
    {
        // An empty row counts as a date row. Otherwise only the first cell's _id is compared.
        if(lineItem.size()   > 0)
        {
            // 格子为 PhotoDateInfo 时，其 _id 为 -100
            return lineItem.get(0)._id  ==  PhotoDateInfo.PHOTO_DATE_INFO_ID;
        }

        return true;
    }
}
