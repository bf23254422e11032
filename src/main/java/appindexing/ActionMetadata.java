package appindexing;

/**
 * Metadata of an AppIndexAction; the app sets none.
 */
public final class ActionMetadata {
}
