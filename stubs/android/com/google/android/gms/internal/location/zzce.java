// Stands in for Google Play services' settings client (zzce) of the location API.
package com.google.android.gms.internal.location;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;

public final class zzce extends GoogleApi {
    public zzce(Context context) {
        super(context);
    }
}
