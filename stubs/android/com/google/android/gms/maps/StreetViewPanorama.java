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

    /** setOnStreetViewPanoramaCameraChangeListener. */
    public void a(final OnStreetViewPanoramaCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** setOnStreetViewPanoramaChangeListener. */
    public void b(final OnStreetViewPanoramaChangeListener listener) {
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

        /** getPanoramaCamera. */
        public StreetViewPanoramaCamera F1() throws RemoteException {
            return camera;
        }

        /** animateTo. */
        public void W(final StreetViewPanoramaCamera newCamera, final long durationMs) throws RemoteException {
            camera = newCamera;
            mainHandler.post(() -> {
                if (cameraChangeListener != null) {
                    cameraChangeListener.u();
                }
            });
        }

        /** setPosition. */
        public void O1(final LatLng newPosition, final StreetViewSource source) throws RemoteException {
            position = newPosition;
            final StreetViewPanoramaLocation location = newPosition != null && panoramasAvailable
                    ? new StreetViewPanoramaLocation(newPosition) : null;
            mainHandler.post(() -> {
                if (changeListener != null) {
                    changeListener.b(location);
                }
            });
        }
    }

    /** The camera argument was dropped. */
    public interface OnStreetViewPanoramaCameraChangeListener {
        void u();
    }

    public interface OnStreetViewPanoramaChangeListener {
        void b(StreetViewPanoramaLocation location);
    }
}
