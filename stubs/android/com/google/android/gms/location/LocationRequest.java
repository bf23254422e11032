// Stands in for Google Play services' com.google.android.gms.location.LocationRequest (+Builder).
package com.google.android.gms.location;

/**
 * Public fields take the place of Play services' getPriority and getIntervalMillis getters.
 */
public final class LocationRequest {
    public final int priority;
    public final long intervalMillis;

    LocationRequest(int priority, long intervalMillis) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
    }

    public static final class Builder {
        private int priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
        /** The update interval in milliseconds. */
        private final long intervalMillis;

        /**
         * A negative interval passes here, while Play services' builder throws
         * IllegalArgumentException.
         */
        public Builder(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        /** Accepts the Priority constants only. */
        public Builder setPriority(int priority) {
            if (priority != Priority.PRIORITY_HIGH_ACCURACY && priority != Priority.PRIORITY_BALANCED_POWER_ACCURACY
                    && priority != Priority.PRIORITY_LOW_POWER && priority != Priority.PRIORITY_PASSIVE) {
                throw new IllegalArgumentException("priority " + priority + " must be a Priority.PRIORITY_* constant");
            }
            this.priority = priority;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(priority, intervalMillis);
        }
    }
}
