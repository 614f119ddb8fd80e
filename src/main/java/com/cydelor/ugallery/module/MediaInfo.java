/*
 * Abstract base for one MediaStore entry: the time it was added, its file path and its row id,
 * shared by photos, videos and date headers. writeToParcel writes long, int, string in that order,
 * and the Parcel constructor reads them back in that same order. Equality requires the same
 * runtime class and all three fields equal.
 */
package com.cydelor.ugallery.module;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

  public abstract class  MediaInfo implements Parcelable
{
    /**
     * In seconds; SplitPhotoInfoListByDate multiplies it by 1000 before formatting.
     */
    protected long date_added;
    protected String _data;
    protected int _id;

    protected  MediaInfo(long date_added,String _data,int _id)
    {
        this.date_added = date_added;
        this._data      = _data;
        this._id        = _id;
    }


    public abstract String getThumbnailPath();

    public long getDate_added() {
        return date_added;
    }

    public int get_id() {
        return _id;
    }

    public String get_data() {
        return _data;
    }

    public Uri getFileUri() {
        return Uri.fromFile(new File(_data));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in MediaInfo(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date_added);
        dest.writeInt(_id);
        dest.writeString(_data);
    }

    protected MediaInfo(Parcel source) {
        this.date_added     = source.readLong();
        this._id            = source.readInt();
        this._data          = source.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass check makes a PhotoInfo and a VideoInfo with identical fields unequal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MediaInfo mediaInfo = (MediaInfo) o;
        if(date_added == mediaInfo.getDate_added() && get_id() == mediaInfo.get_id()) {
            return get_data().equals(mediaInfo.get_data());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the long into an int, then mixes in the path and id. It uses the same fields as
        // equals, so equal items hash the same.
        int result = (int)(date_added^(date_added>>>32));
        result = 31 * result + _data.hashCode();
        result = 31 * result + _id;

        return result;
    }
}
