/*
 * Parcelable creator for MediaPage: rebuilds a page through MediaPage(Parcel) and creates arrays
 * of MediaPage of the requested size.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

public final class PageCreator implements Parcelable.Creator {

  @Override
  public Object createFromParcel(Parcel parcel) {
    return new MediaPage(parcel);
  }

  @Override
  public Object[] newArray(int size) {
    return new MediaPage[size];
  }
}
