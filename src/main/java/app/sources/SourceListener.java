package app.sources;

/**
 * Told by BaseActivity when location updates have started.
 */
public interface SourceListener {
    void onLocationUpdatesStarted();
}
