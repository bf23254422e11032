package callbacks;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.internal.location.zzbp;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ni.trions.activity.BaseActivity;

import java.util.Objects;

/**
 * Callback for the location settings check and for the result of its resolution.
 * Starts location updates once the settings are accepted.
 */
public final class LocationPermissionListener implements androidx.activity.result.b_2, OnCompleteListener {
    public final BaseActivity activity;

    public LocationPermissionListener(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Only RESULT_OK creates a fresh client and callback and then starts updates. Any other result
     * code reports location unavailable.
     */
    @Override
    public void a(Object o) {
        var result = (androidx.activity.result.a_2) o;
        Objects.toString(result);
        if (result.k == Activity.RESULT_OK) {
            activity.fusedLocationClient = new zzbp(activity);
            activity.locationCallback = new LocationUpdateCallback(activity);
            activity.startLocationUpdates();
        } else {
            activity.locationErrorHandler.onLocationUnavailable();
        }
    }

    @Override
    public void onComplete(Task task) {
        try {
            // Lets the ApiException of the task result be caught below
            if (false) {
                throw (ApiException) null;
            }
            // If no exception is thrown, this method does nothing and location updates are not
            // started here.
            task.m();
        } catch (ApiException exception) {
            // Only code 6 is handled; any other code is dropped without calling the error handler.
            switch (exception.k.l) {
                case 6:
                    try {
                        // A code 6 exception that is not resolvable ends in the ClassCastException
                        // branch and is reported as location unavailable.
                        var resolvable = (ResolvableApiException) exception;
                        IntentSender in = resolvable.k.n.getIntentSender();
                        // Null fill-in intent and zero flag values.
                        androidx.activity.result.h_2 isr = new androidx.activity.result.h_2(in, null, 0, 0);
                        activity.signInLauncher.a(isr);
                    } catch (ClassCastException error) {
                        error.getMessage();
                        activity.locationErrorHandler.onLocationUnavailable();
                    }
            }
        }
    }
}
