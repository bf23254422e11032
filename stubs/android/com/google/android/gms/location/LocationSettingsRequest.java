// Stands in for Google Play services' com.google.android.gms.location.LocationSettingsRequest
// (+Builder). The settings check looks at the device's providers only, so the request keeps nothing.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
