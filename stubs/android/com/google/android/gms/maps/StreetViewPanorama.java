// Stand-in for the Google Maps SDK's StreetViewPanorama: keeps position, camera and listeners, draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewSource;

/**
 * A panorama exists wherever a position is set, unless {@link #panoramasAvailable} is false. The
 * change listeners are called on the main thread, as the SDK does once a panorama has loaded.
 */
public final class StreetViewPanorama {
    /** Test hook: false makes every position come back without a panorama (a null location). */
    public static boolean panoramasAvailable = true;

    public final Delegate a = new Delegate();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LatLng position;
    private StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera(0.0F, 0.0F, 0.0F);
    private OnStreetViewPanoramaCameraChangeListener cameraChangeListener;
    private OnStreetViewPanoramaChangeListener changeListener;

    public void setOnStreetViewPanoramaCameraChangeListener(final OnStreetViewPanoramaCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnStreetViewPanoramaChangeListener(final OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }

    /** The panorama's delegate. l1, M0, b2 and I1 are switches whose constant argument was dropped. */
    public final class Delegate {
        public void l1() throws RemoteException {
        }

        public void M0() throws RemoteException {
        }

        public void b2() throws RemoteException {
        }

        public void I1() throws RemoteException {
        }
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    public void animateTo(final StreetViewPanoramaCamera newCamera, final long durationMs) {
        camera = newCamera;
        mainHandler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onStreetViewPanoramaCameraChange(camera);
            }
        });
    }

    public void setPosition(final LatLng newPosition, final StreetViewSource source) {
        position = newPosition;
        final StreetViewPanoramaLocation location = newPosition != null && panoramasAvailable
                ? new StreetViewPanoramaLocation(newPosition) : null;
        mainHandler.post(() -> {
            if (changeListener != null) {
                changeListener.onStreetViewPanoramaChange(location);
            }
        });
    }

    public interface OnStreetViewPanoramaCameraChangeListener {
        void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera);
    }

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }
}
