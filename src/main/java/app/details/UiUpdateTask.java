package app.details;

import android.widget.ProgressBar;

import com.ni.trions.R;

import app.manager.ClosestMarkerManager;

/**
 * UI Runnable. Kind 4 turns on the my-location layer of the map screen, kind 5 shows in the
 * closest dialog how many of the three route answers have come back.
 */
public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiUpdateTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                MapFragment fragment = (MapFragment) target;
                fragment.map.setMyLocationEnabled(true);
                break;
            default:
                ClosestMarkerManager manager = (ClosestMarkerManager) target;
                ProgressBar progress = manager.activeDialog.findViewById(R.id.closest_progress);
                if (progress != null) {
                    progress.setProgress(manager.closestIndex);
                }
                break;
        }
    }
}
