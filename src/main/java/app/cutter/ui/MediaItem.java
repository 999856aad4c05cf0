package app.cutter.ui;

/**
 * Empty base type for the entries kept in ItemRegistry.
 */
public abstract class MediaItem {
}
