// Stands in for Google Play services' fused location provider client (zzbp): delivers the locations of
// Android's LocationManager (GPS, network and fused providers) to the registered callbacks.
package com.google.android.gms.internal.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class zzbp extends GoogleApi {
    private static final List<String> PROVIDERS = List.of(
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused");
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public zzbp(Context context) {
        super(context);
    }

    /**
     * requestLocationUpdates: the latest known location first, then every change, on the looper.
     */
    public Task<Void> e(LocationRequest request, LocationCallback callback, Looper looper) {
        remove(callback);
        LocationManager manager = (LocationManager) h.getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = location -> callback.a(new LocationResult(Collections.singletonList(location)));
        listeners.put(callback, listener);
        Location latest = null;
        for (String provider : manager.getAllProviders()) {
            if (PROVIDERS.contains(provider)) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (latest == null || known.getTime() > latest.getTime())) {
                    latest = known;
                }
                manager.requestLocationUpdates(provider, request.intervalMillis, 0f, listener, looper);
            }
        }
        if (latest != null) {
            final Location first = latest;
            new Handler(looper).post(() -> {
                if (listeners.get(callback) == listener) {
                    listener.onLocationChanged(first);
                }
            });
        }
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    /**
     * removeLocationUpdates (the int is the method key): the task's result tells whether the
     * callback was registered.
     */
    public Task<Boolean> c(ListenerHolders.ListenerKey<? extends LocationCallback> key, int methodKey) {
        Task<Boolean> task = new Task<>();
        task.setResult(remove(key.listener));
        return task;
    }

    private boolean remove(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            ((LocationManager) h.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        }
        return listener != null;
    }
}
