/*
 * Parcelable list of the media items (LoadEvent) found on one page, together with its host, origin
 * and last URL. Items are kept in an ItemList, and removeItem notifies the registered
 * InternalDataObservers. Only items, origin and host go into a parcel; the other fields take their
 * defaults on the read side, and writing clears the observers. EMPTY is a shared, special-flagged
 * page with no items.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;

public class MediaPage implements Parcelable {

    public static final MediaPage EMPTY;
    public final static Creator<MediaPage> CREATOR;
    public boolean dirty;
    public List<InternalDataObserver> observers = new ArrayList<InternalDataObserver>(2);
    public String lastUrl;
    public ArrayList<LoadEvent> items = new ItemList<>();
    public String host;
    public boolean loaded;
    public String origin;
    public boolean isSpecial;

    public MediaPage(ArrayList<LoadEvent> items, String source) {
        this.items.addAll(0, items);
        for (InternalDataObserver observer : this.observers)
            observer.onDataChanged();
        host = source;
        for (LoadEvent item : items) {
            // Each item's extension comes from its URL through MimeTypeMap, which gives an empty
            // string when the URL has none. The caller's LoadEvent objects are updated in place.
            item.extension = MimeTypeMap.getFileExtensionFromUrl(item.url);
            String itemLog = item.extension + " : " + item.url;
        }
    }

    /**
     * Returns isSpecial, which EMPTY sets to true.
     */
    public boolean isYoutube() {
        return isSpecial;
    }

    /**
     * Assigns and returns the URL, so callers can set the field inside an expression.
     */
    public static String setLastUrl(MediaPage page, String url) {
        return page.lastUrl = url;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writing clears observers, so listeners registered on this instance stop receiving
        // removeItem notifications.
        observers.clear();
        // The write order (items, origin, host) must match the read order in the Parcel
        // constructor.
        parcel.writeTypedList(items);
        parcel.writeString(origin);
        parcel.writeString(host);
    }

    public void removeItem(LoadEvent dl) {
        items.remove(dl);
        for (InternalDataObserver observer : observers)
            observer.onDataChanged();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static {
        EMPTY = new MediaPage(new ArrayList<LoadEvent>(), "youtube.com");
        EMPTY.isSpecial = true;
        EMPTY.origin = "youtube.com";
        CREATOR = new PageCreator();
    }

    /**
     * Replaces the initial ItemList with the plain ArrayList that createTypedArrayList returns.
     * lastUrl, the flags and observers keep their field defaults.
     */
    public MediaPage(Parcel source) {
        items = source.createTypedArrayList(LoadEvent.CREATOR);
        origin = source.readString();
        host = source.readString();
    }

    /**
     * Called after removeItem changes the item list.
     */
    interface InternalDataObserver {
        void onDataChanged();
    }
}
