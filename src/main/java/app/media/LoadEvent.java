/*
 * A parcelable media-link record. writeToParcel and the Parcel constructor must keep the same
 * field order, because the parcel stores the values without names.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One media link of a page. id stays -1 until the link is resolved; size is the byte length the
 * link check reports (0 while unknown).
 */
public class LoadEvent implements Parcelable {

    /**
     * Required by Parcelable: rebuilds single objects and arrays when a parcel is read.
     */
    public static final Creator<LoadEvent> CREATOR = new Creator<LoadEvent>() {
        @Override
        public LoadEvent createFromParcel(Parcel in) {
            return new LoadEvent(in);
        }

        @Override
        public LoadEvent[] newArray(int size) {
            return new LoadEvent[size];
        }
    };

    public String url;
    public long size;
    /**
     * Starts empty rather than null, but a parcel read gives null if a null label was written.
     */
    public String label = "";
    public String extension;
    public long bitrate;
    public long id = -1L;
    public String quality;
    public String mimeType;

    public LoadEvent(String url) {
        this.url = url;
    }

    /**
     * Reads in exactly the order writeToParcel writes: url, size, label, extension, bitrate, id,
     * quality, mimeType. A new field goes at the same place in both.
     */
    protected LoadEvent(Parcel in) {
        url = in.readString();
        size = in.readLong();
        label = in.readString();
        extension = in.readString();
        bitrate = in.readLong();
        id = in.readLong();
        quality = in.readString();
        mimeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(size);
        dest.writeString(label);
        dest.writeString(extension);
        dest.writeLong(bitrate);
        dest.writeLong(id);
        dest.writeString(quality);
        dest.writeString(mimeType);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }
}
