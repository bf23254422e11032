// Stand-in for the Google Maps SDK's GoogleMap: keeps camera, markers, lines and listeners, draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Camera moves take effect at once: the move-started listener is called then, the animation's
 * callback and the camera-idle listener are posted to the main thread. The perform* methods are
 * what a user's touch would do; tests call them.
 */
public final class GoogleMap {
    /** The smallest zoom at which the world fills the 1080x1920 view. */
    private static final float MIN_ZOOM = 3.0F;
    private static final float MAX_ZOOM = 21.0F;

    public final Delegate a = new Delegate();
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM);
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(final CameraUpdate update, final int durationMs, final CancelableCallback callback) {
        move(update.a);
        if (callback != null) {
            mainHandler.post(callback::onFinish);
        }
        postCameraIdle();
    }

    private void move(final UnaryOperator<CameraPosition> update) {
        final CameraPosition next = update.apply(camera);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(1);
        }
    }

    private void postCameraIdle() {
        mainHandler.post(() -> {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public void setInfoWindowAdapter(final InfoWindowAdapter adapter) {
    }

    public void setOnCameraIdleListener(final OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(final OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnInfoWindowClickListener(final OnInfoWindowClickListener listener) {
    }

    public void setOnMapClickListener(final OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The map has nothing to load, so the callback runs next on the main thread. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mainHandler.post(callback::onMapLoaded);
        }
    }

    public void setOnMapLongClickListener(final OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(final OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnMyLocationButtonClickListener(final OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** Test hook: the user taps the marker. Returns whether the listener consumed the tap. */
    public boolean performMarkerClick(final Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Test hook: the user taps the map at the point. */
    public void performMapClick(final LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** Test hook: the user long-presses the map at the point. */
    public void performMapLongClick(final LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /** Test hook: the user drags the marker to the point; only draggable markers move. */
    public void performMarkerDrag(final Marker marker, final LatLng point) {
        if (!marker.isDraggable()) {
            return;
        }
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(point);
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(marker);
            markerDragListener.onMarkerDragEnd(marker);
        }
    }

    /** Test hook: the user taps the my-location button. Returns whether the listener consumed it. */
    public boolean performMyLocationButtonClick() {
        return myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick();
    }

    /** Test hook: the markers now on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void moveCamera(final CameraUpdate update) {
        move(update.a);
        postCameraIdle();
    }

    public Projection getProjection() {
        return new Projection(camera);
    }

    public Marker addMarker(final MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(final PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    /** The stand-in has no my-location layer to show. */
    public void setMyLocationEnabled(final boolean enabled) {
    }

    /** The map's delegate. K0 and s1 are settings whose constant argument was dropped. */
    public final class Delegate {
        public void K0() throws RemoteException {
        }

        public void s1() throws RemoteException {
        }
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnInfoWindowClickListener {
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
