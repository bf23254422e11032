// Stands in for Google Play services' location settings client: the settings are satisfied while
// Android's LocationManager has the GPS or network provider enabled; otherwise the check fails with
// RESOLUTION_REQUIRED (6) and a PendingIntent to the location source settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /** Only the device's providers are looked at, not the request. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        Task<LocationSettingsResponse> task = new Task<>();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            task.setResult(new LocationSettingsResponse());
        } else {
            PendingIntent resolution = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            task.setException(new ResolvableApiException(new Status(6, "RESOLUTION_REQUIRED", resolution)));
        }
        return task;
    }
}
