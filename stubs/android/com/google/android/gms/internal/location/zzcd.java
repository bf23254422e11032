// Stands in for Google Play services' location settings check (zzcd, run through zzce): satisfied while
// Android's LocationManager has the GPS or network provider enabled; otherwise it fails with
// RESOLUTION_REQUIRED (6) and a PendingIntent to the location source settings.
package com.google.android.gms.internal.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.Task;

public final class zzcd implements RemoteCall<Void> {
    public zzcd(LocationSettingsRequest request) {
    }

    @Override
    public void a(GoogleApi api, Task<Void> task) {
        LocationManager manager = (LocationManager) api.h.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            task.setResult(null);
        } else {
            PendingIntent resolution = PendingIntent.getActivity(api.h, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            task.setException(new ResolvableApiException(new Status(6, "RESOLUTION_REQUIRED", resolution)));
        }
    }
}
