/*
 * Starts location updates once the device location settings allow it. onComplete inspects the
 * settings check: a success does nothing here, code 6 launches the resolution through the
 * activity's launcher, and any other failure reports location unavailable. onActivityResult takes
 * the launch result and, on RESULT_OK, creates the fused client and an update callback before
 * starting updates; any other result reports location unavailable.
 */
package callbacks;

import android.app.Activity;
import android.content.IntentSender;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ni.trions.activity.BaseActivity;

import java.util.Objects;

/**
 * Callback for the location settings check and for the result of its resolution.
 * Starts location updates once the settings are accepted.
 */
public final class LocationPermissionListener implements ActivityResultCallback, OnCompleteListener<LocationSettingsResponse> {
    public final BaseActivity activity;

    public LocationPermissionListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object o) {
        var result = (ActivityResult) o;
        Objects.toString(result);
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Both fields are set before startLocationUpdates() is called, which reads them from
            // the activity.
            activity.fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            activity.locationCallback = new LocationUpdateCallback(activity);
            activity.startLocationUpdates();
        } else {
            activity.locationErrorHandler.onLocationUnavailable();
        }
    }

    @Override
    public void onComplete(Task<LocationSettingsResponse> task) {
        try {
            // Throws ApiException only when the check failed; a successful task returns and the
            // method ends.
            task.getResult(ApiException.class);
        } catch (ApiException exception) {
            // Code 6 is resolved; any other code is reported as location unavailable.
            switch (exception.getStatusCode()) {
                case 6:
                    try {
                        // If the exception cannot be cast, the catch below treats it as location
                        // unavailable rather than crashing.
                        var resolvable = (ResolvableApiException) exception;
                        IntentSender in = resolvable.getResolution().getIntentSender();
                        IntentSenderRequest isr = new IntentSenderRequest.Builder(in).build();
                        activity.enableLocationLauncher.launch(isr);
                    } catch (ClassCastException error) {
                        error.getMessage();
                        activity.locationErrorHandler.onLocationUnavailable();
                    }
                    break;
                default:
                    activity.locationErrorHandler.onLocationUnavailable();
            }
        }
    }
}
