package app.cutter.ui;

/**
 * Empty base type for the entries kept in FetchRegistry.
 */
public abstract class MediaItem {
}
