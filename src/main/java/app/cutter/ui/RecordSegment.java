/*
 * A Parcelable download request holding the address, page, title, duration, optional cut bounds,
 * videoData and bitrate.
 */
package app.cutter.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download request: the whole video, or the cut from startTime to endTime when both are set.
 */
public class RecordSegment implements Parcelable {
    /**
     * The creator is a raw type; RecordSegmentCreator builds each instance from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new RecordSegmentCreator();

    public String url;
    /** The page the video came from. */
    public String key;
    public String title;
    /** Milliseconds; 0 when unknown. */
    public long duration;
    /** Cut bounds as ffmpeg times ("mm:ss.micros"), or null. */
    public String startTime;
    public String endTime;
    /** Size, duration, label and last address joined by "tiko-google"; stored as videoData. */
    public String videoData;
    public long bitrate;

    public RecordSegment(String url) {
        this.url = url;
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them, so adding or moving a
     * field means changing both methods together.
     */
    public RecordSegment(Parcel in) {
        url = in.readString();
        key = in.readString();
        title = in.readString();
        duration = in.readLong();
        startTime = in.readString();
        endTime = in.readString();
        videoData = in.readString();
        bitrate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(key);
        out.writeString(title);
        out.writeLong(duration);
        out.writeString(startTime);
        out.writeString(endTime);
        out.writeString(videoData);
        out.writeLong(bitrate);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }
}
