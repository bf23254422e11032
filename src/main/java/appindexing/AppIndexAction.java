/*
 * Immutable value holder for one user action, whose seven public final fields are set once by the
 * constructor.
 */
package appindexing;

import android.os.Bundle;

/**
 * A user action on the app's content, such as viewing the share URL.
 */
public final class AppIndexAction {
    public final String type;
    public final String name;
    public final String url;
    public final String text;
    public final ActionMetadata metadata;
    public final String status;
    public final Bundle extras;

    /**
     * Arguments are stored as given, without checks, so any may be null; the Bundle reference
     * itself is kept, so later changes to it show through.
     */
    public AppIndexAction(String type, String name, String url, String text, ActionMetadata metadata, String status, Bundle extras) {
        this.type = type;
        this.name = name;
        this.url = url;
        this.text = text;
        this.metadata = metadata;
        this.status = status;
        this.extras = extras;
    }
}
