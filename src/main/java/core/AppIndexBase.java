package core;

/**
 * Base of the user actions classes, holding their App Indexing namespace.
 */
public class AppIndexBase {
    public final String namespace;

    public AppIndexBase(String namespace) {
        this.namespace = namespace;
    }
}
