// Stands in for Google Play services' com.google.android.gms.location.LocationSettingsRequest
// (+Builder). The settings check looks at the device's providers only.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    LocationSettingsRequest(List<LocationRequest> requests, boolean alwaysShow) {
    }

    public static final class Builder {
        /** The requests to check. */
        private final ArrayList<LocationRequest> requests = new ArrayList<>();
        private boolean alwaysShow;

        /** A null request is left out. */
        public Builder addLocationRequest(LocationRequest request) {
            if (request != null) {
                requests.add(request);
            }
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            alwaysShow = show;
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests, alwaysShow);
        }
    }
}
