/*
 * Describes one media bucket: its id, display name, thumbnail path and the media items it holds,
 * with count kept alongside the list. It can be sent through a Parcel, and equality and hashing
 * use only the bucket id, so two instances with the same id match in sets and maps whatever their
 * contents.
 */
package com.cydelor.ugallery.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 篮子信息
 */
public class BucketInfo implements Parcelable {
    
    public static final Creator<BucketInfo> CREATOR = new Creator<BucketInfo>() {

        @Override
        public BucketInfo[] newArray(int size) {
            return new BucketInfo[size];
        }

        @Override
        public BucketInfo createFromParcel(Parcel source) {
            return new BucketInfo(source);
        }
    };

    /**
     * 篮子ID
     */
    private int bucket_id;
    
    /**
     * 篮子名称
     */
    private String bucket_display_name;
    
    /**
     * 缩略图路径
     */
    private String thumb_data;
    
    /**
     * 文件数量
     */
    private int count;
    
    /**
     * 包含的媒体文件的列表
     */
    private List<MediaInfo> innerItem;

    public BucketInfo(int bucket_id,
            String bucket_display_name, String thumb_data) {
        super();
        this.bucket_id = bucket_id;
        this.bucket_display_name = bucket_display_name;
        this.thumb_data = thumb_data;
        // 初始为空篮子
        this.count = 0;
        this.innerItem = new ArrayList<MediaInfo>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, count, name, thumb, list; the Parcel constructor must read back in
        // exactly this order or the fields get mixed.
        dest.writeInt(bucket_id);
        dest.writeInt(count);
        dest.writeString(bucket_display_name);
        dest.writeString(thumb_data);
        dest.writeList(innerItem);

    }

    /**
     * 从 Parcel 反序列化
     */
    public BucketInfo(Parcel source) {
        bucket_id = source.readInt();
        count = source.readInt();
        bucket_display_name = source.readString();
        thumb_data = source.readString();
        this.innerItem = new ArrayList<MediaInfo>() ;
        // Items are read with the PhotoInfo class loader, so the list elements must be loadable
        // through it.
        source.readList(innerItem, PhotoInfo.class.getClassLoader());
    }

    /**
     * 从篮子中删除指定的媒体文件
     * 
     * @param mediaInfo
     */
    public Boolean deletePhotoInfo(MediaInfo mediaInfo) {
        boolean ret = false;
        for (MediaInfo info : innerItem) {
            if (info.equals(mediaInfo)) {
                // Removing during the for-each is tolerated only because the loop breaks straight
                // away; continuing after a removal can make the iterator throw
                // ConcurrentModificationException. Only the first equal item is removed.
                innerItem.remove(info);
                count--;
                ret = true;
                break;
            }
        }

        return ret;
    }

    public Boolean addMediaInfo(MediaInfo newMediaInfo) {
        // No duplicate check: adding the same item twice stores it twice and raises count by two;
        // the result is always true.
        innerItem.add(newMediaInfo);
        count++;

        return true;
    }

    /**
     * 根据文件路径获取在篮子中的位置，找不到时返回 -1
     */
    public int getPosition(MediaInfo info) {
        int i = -1;
        // Matches by get_data path, not equals. If nothing matches, the loop ends with i equal to
        // size, for example 3 for three items, which the check below turns into -1.
        for (i = 0; i < innerItem.size(); i++) {
            if (innerItem.get(i).get_data().equals(info.get_data())) {
                break;
            }
        }

        if (i >= innerItem.size()) {
            i = -1;
        }

        return i;
    }

    public void setInnerItem(List<MediaInfo> innerItem) {
        // Keeps the caller's list itself, so later changes made through the caller alter this
        // bucket without updating count.
        this.innerItem = innerItem;
        count = innerItem.size();
        if(count > 0)
        {
            // The first item's path becomes the thumbnail; an empty list leaves the previous
            // thumbnail in place.
            this.thumb_data = innerItem.get(0).get_data();
        }
    }

    public int getBucket_id() {
        return bucket_id;
    }

    public String getBucket_display_name() {
        return bucket_display_name;
    }

    public String getThumb_data() {
        return thumb_data;
    }
    
    public int  getCount() {
        return count;
    }
    
    public List<MediaInfo> getInnerItem() {
        return innerItem;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        BucketInfo that = (BucketInfo) o;

        if (bucket_id != that.bucket_id)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return bucket_id;
    }

    @Override
    public String toString() {
        return "bucketID:" + bucket_id + ";bucketName:" + bucket_display_name + ";Size:" + count;
    }
    
}
