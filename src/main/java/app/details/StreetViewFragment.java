/*
 * Shows a Street View panorama at a position passed in the fragment arguments and turns the camera
 * to face that position. onViewCreated reads the position, creates the StreetViewPanoramaView with
 * any saved state and requests the panorama. onStreetViewPanoramaReady stores the panorama, places
 * it at the position and registers this fragment as its listener. The first location change then
 * animates the camera's bearing toward the target, or shows an error when no panorama exists
 * there. Lifecycle events are forwarded to the view while it exists, and onCreateView clears
 * per-view state so a reused fragment starts fresh.
 */
package app.details;

import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewSource;
import com.ni.trions.R;

import app.util.ViewUtils;

import java.util.Objects;

public class StreetViewFragment extends BaseDetailFragment
        implements OnStreetViewPanoramaReadyCallback, StreetViewPanorama.OnStreetViewPanoramaChangeListener, StreetViewPanorama.OnStreetViewPanoramaCameraChangeListener {
    public static final int TAG_ID = 0;

    public StreetViewPanorama panorama;
    public LatLng position;
    /**
     * Makes only the first panorama location change aim the camera; later changes, such as the
     * user moving along the street, leave the camera alone.
     */
    public boolean locationHandled = false;

    // Callbacks
    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) {
        if (locationHandled) {
            return;
        }
        locationHandled = true;
        // A null location means no panorama was found near the requested position, so an error
        // dialog is shown instead. Because locationHandled is already set, this happens only once.
        if (streetViewPanoramaLocation == null) {
            Log.e("TRIONS_STREETVIEW", "onStreetViewPanoramaChange: no location");
            this.activity.showErrorDialog(R.string.streetview_no_location, R.drawable.ic_no_street_view);
            return;
        }
        LatLng streetViewLocation = streetViewPanoramaLocation.position;
        StreetViewPanoramaCamera.Builder builder = new StreetViewPanoramaCamera.Builder();
        // Only the bearing is computed here. The zoom and tilt are copied from the current camera.
        builder.zoom = this.panorama.getPanoramaCamera().zoom;
        builder.tilt = this.panorama.getPanoramaCamera().tilt;

        // Heading from the panorama location towards the requested position, wrapped into [-180, 180)
        LatLng target = this.position;
        double fromLat = Math.toRadians(streetViewLocation.latitude);
        double fromLng = Math.toRadians(streetViewLocation.longitude);
        double toLat = Math.toRadians(target.latitude);
        double deltaLng = Math.toRadians(target.longitude) - fromLng;
        // Initial great-circle bearing. From (0°, 0°) to (0°, 1°E), y = sin(1°) > 0 and x = 0, so
        // atan2 gives 90°, facing east. From (0°, 0°) to (1°N, 0°), y = 0 and x = sin(1°), so it
        // gives 0°, facing north.
        double y = Math.cos(toLat) * Math.sin(deltaLng);
        double x = Math.sin(toLat) * Math.cos(fromLat) - Math.cos(deltaLng) * (Math.cos(toLat) * Math.sin(fromLat));
        double heading = Math.toDegrees(Math.atan2(y, x));
        // atan2 returns at most 180°, so only exactly 180 is wrapped: ((180 + 180) % 360 + 360) %
        // 360 - 180 = -180.
        builder.bearing = (float) (!(heading >= -180.0) || !(heading < 180.0)
                ? ((heading - -180.0) % 360.0 + 360.0) % 360.0 + -180.0 : heading);

        StreetViewPanoramaCamera camera = builder.build();
        // The anim_time integer resource serves as the animation duration in milliseconds, the
        // same value the About screen uses for its vibration.
        long duration = getResources().getInteger(R.integer.anim_time);
        this.panorama.animateTo(camera, duration);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        this.panorama = streetViewPanorama;

        // Each call that can throw the checked RemoteException has it rethrown as the unchecked
        // RuntimeRemoteException, so a failure here propagates out of the ready callback.
        try {
            this.panorama.a.l1();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        try {
            this.panorama.a.M0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        try {
            this.panorama.a.b2();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        try {
            this.panorama.a.I1();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // position comes from onViewCreated, which reads it before getStreetViewPanoramaAsync is
        // called.
        this.panorama.setPosition(this.position, StreetViewSource.m);
        this.panorama.setOnStreetViewPanoramaChangeListener(this);
        this.panorama.setOnStreetViewPanoramaChangeListener(this);
        this.panorama.setOnStreetViewPanoramaCameraChangeListener(this);
    }

    @Override // OnStreetViewPanoramaCameraChangeListener
    public void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera) {
    }

    // BaseDetailFragment methods
    @Override
    public int getTitleRes() {
        return R.string.streetview_street_view;
    }

    @Override
    public int getIconRes() {
        return R.drawable.resized_street_view_w;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_street_view;
    }

    @Override
    public boolean canCloseBySwipe() {
        return true;
    }

    // Fragment methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);

        // The same fragment instance can get a new view, so state from the previous panorama is
        // cleared here. position and panorama are filled again by onViewCreated and
        // onStreetViewPanoramaReady.
        this.locationHandled = false;
        this.position = null;
        this.panorama = null;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // StreetViewPanoramaView needs the fragment lifecycle forwarded to it, which every
        // override below does before calling super. Forwarding is skipped while no view exists;
        // its destroy comes here, while the view still exists.
        StreetViewPanoramaView streetViewPanoramaView = this.getPanoramaView();
        if (streetViewPanoramaView != null) {
            streetViewPanoramaView.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        StreetViewPanoramaView view = this.getPanoramaView();
        if (view != null) {
            view.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        StreetViewPanoramaView view = this.getPanoramaView();
        if (view != null) {
            view.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        StreetViewPanoramaView view = this.getPanoramaView();
        if (view != null) {
            view.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Objects.toString(bundle);
        // The panorama view's state is kept in its own nested bundle under this key, which
        // onViewCreated passes back to the view's onCreate when it is recreated.
        if (bundle.getBundle("StreetViewBundleKey") == null) {
            bundle.putBundle("StreetViewBundleKey", new Bundle());
        }
        StreetViewPanoramaView view = this.getPanoramaView();
        if (view != null) {
            view.onSaveInstanceState(bundle.getBundle("StreetViewBundleKey"));
        }
        bundle.toString();
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        StreetViewPanoramaView view = this.getPanoramaView();
        if (view != null) {
            view.onStart();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        StreetViewPanoramaView view = this.getPanoramaView();
        if (view != null) {
            view.onStop();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // Without arguments, the method returns before super.onViewCreated and before the panorama
        // view is created, so the screen stays empty and its close button has no listener.
        if (arguments == null) {
            ViewUtils.logError("TRIONS_STREETVIEW", "Null arguments");
            return;
        }
        // Android 13 (TIRAMISU) added the typed getParcelable overload and deprecated the untyped
        // one.
        this.position = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? arguments.getParcelable("position", LatLng.class)
                : arguments.getParcelable("position");
        if (this.position == null) {
            ViewUtils.logError("TRIONS_STREETVIEW", "No position in arguments");
        }

        Objects.toString(savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        final ImageView imageView = view.findViewById(R.id.streetview_svp_close);
        imageView.setOnClickListener(new NavigationClickListener(this, 1));

        final StreetViewPanoramaView streetViewPanoramaView = view.findViewById(R.id.streetview_svp);
        final FrameLayout streetViewLayout = view.findViewById(R.id.streetview_layout_svp);
        streetViewLayout.requestTransparentRegion(streetViewLayout);
        // The view's onCreate must run before its other lifecycle calls;
        // getStreetViewPanoramaAsync then calls onStreetViewPanoramaReady once the panorama is
        // available.
        streetViewPanoramaView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("StreetViewBundleKey") : null);
        streetViewPanoramaView.getStreetViewPanoramaAsync(this);
    }

    // Helpers
    public final StreetViewPanoramaView getPanoramaView() {
        // Returns null before the view exists and after it is destroyed, which is why each
        // lifecycle forwarder checks for null.
        if (this.getView() == null) {
            return null;
        }
        return this.getView().findViewById(R.id.streetview_svp);
    }
}
