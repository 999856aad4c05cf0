/*
 * A static holder for a current MediaItem and a shared list of MediaItems.
 */
package app.cutter.ui;

import java.util.ArrayList;
import java.util.List;

public class FetchRegistry {
    public static MediaItem current;
    /**
     * Shared static state. The list starts empty with capacity one.
     */
    public static List<MediaItem> items = new ArrayList<>(1);
}
