// Stands in for Google Play services' com.google.android.gms.location.zzae: the check of a location
// request priority.
package com.google.android.gms.location;

public final class zzae {
    /** Accepts PRIORITY_HIGH_ACCURACY (100), BALANCED_POWER_ACCURACY (102), LOW_POWER (104), PASSIVE (105). */
    public static void a(int priority) {
        if (priority != 100 && priority != 102 && priority != 104 && priority != 105) {
            throw new IllegalArgumentException("priority " + priority + " must be a Priority.PRIORITY_* constant");
        }
    }
}
