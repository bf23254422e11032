// Stands in for Google Play services' com.google.android.gms.location.LocationSettingsRequest
// (+Builder). The settings check (zzcd) looks at the device's providers only.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    public LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow, boolean needBle) {
    }

    public static final class Builder {
        /** The requests to check. */
        public final ArrayList<LocationRequest> a = new ArrayList<>();
        /** setAlwaysShow. */
        public boolean b;
    }
}
