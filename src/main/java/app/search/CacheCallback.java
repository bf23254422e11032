package app.search;

import app.details.MapFragment;
import app.tasks.TaskExecutor;

/**
 * Runs once the entry cache has been filled again: the clusters are redrawn from the new cache,
 * then next (which may be null) is called.
 */
public final class CacheCallback implements TaskExecutor.TaskCallback<Void> {
    public final MapFragment fragment;
    public final TaskExecutor.TaskCallback<Void> next;

    public CacheCallback(MapFragment fragment, TaskExecutor.TaskCallback<Void> next) {
        this.fragment = fragment;
        this.next = next;
    }

    @Override
    public void onResult(Void result) {
        fragment.refreshClusters(next);
    }
}
