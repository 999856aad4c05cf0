/*
 * Lets Android rebuild RecordSegment objects from a Parcel through RecordSegment's Parcel
 * constructor, and makes RecordSegment arrays of the requested size.
 */
package app.cutter.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class RecordSegmentCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new RecordSegment(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new RecordSegment[size];
    }
}
