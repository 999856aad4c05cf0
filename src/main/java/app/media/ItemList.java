package app.media;

import java.util.ArrayList;

/**
 * The item list of a MediaPage.
 */
public class ItemList<E> extends ArrayList<E> {
}
