/*
 * Shows one stored place on a details screen: an embedded Google map with the place's marker, the
 * route legs between the device's last location and the place, the route's distance, duration,
 * climb and descent, and the address with copy, vote, delete and share controls. onCreateView
 * resets all state and loads the entry from the fragment arguments, then onMapReady places the
 * marker and calls resetRoute, which either draws straight lines or schedules a repeating
 * DetailsTask. Each leg goes through parseDirections or computeStraightRoute, which add to the
 * shared bounds, distance and duration, request elevations and queue a polyline for the UI thread.
 * Every background scheduler is kept in executors so that onCreateView and onDestroy can stop
 * them, and the MapView's lifecycle calls are forwarded from the fragment's.
 */
package app.details;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.places.GeolocatedDbEntry;
import app.places.CollaborativeEntry;
import app.places.ParisEntry;
import app.places.SelectionListener;
import app.sources.SourceListener;
import tasks.PollTask;
import app.util.ViewUtils;
import animation.PanelAnimation;
import votes.VoteDownClickListener;

/**
 * Registered as the map's marker, click, camera, my-location and load listener in onMapReady, and
 * as a database and location listener in onCreate; onDestroy removes it from both activity lists.
 */
public class DetailsFragment extends BaseDetailFragment implements
        OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        SourceListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnMapLoadedCallback,
        SelectionListener {
    public static final int DEFAULT_MODE = 0;

    /**
     * Set by loadSelectedEntry from the arguments; it can stay null when the id is not found, and
     * the entry-specific setup in onCreateView and onViewCreated is then skipped.
     */
    public GeolocatedDbEntry selectedEntry;

    public GoogleMap map;
    /**
     * Null until the first route leg is added; every leg extends it, and updateBoundsUi treats
     * null as the no-route case.
     */
    public LatLngBounds.Builder bounds;
    /**
     * Lines in this list are removed from the map by resetRoute; onCreateView empties it for a new
     * view.
     */
    public final ArrayList<Polyline> polylines = new ArrayList<>();

    /**
     * Every scheduler this fragment starts is added here, so onCreateView and onDestroy can stop
     * all of them at once.
     */
    public final ArrayList<ScheduledExecutorService> executors = new ArrayList<>();
    /**
     * Counts polylines queued while tripMode is 3; resetRoute and onCreateView set it back to 0.
     */
    public int legCount = 0;
    /**
     * Set once the camera starts moving; updateBoundsUi passes it to BoundsImageTask when no
     * pending show overrides it.
     */
    public boolean dataLoaded = false;
    /**
     * One-shot flag: updateBoundsUi consumes it and sends true even while dataLoaded is false.
     */
    public boolean showPending = false;
    public int routeStep = 0;
    public int elevationStep = 0;
    public int markerStep = 0;
    public int requestStep = 0;
    public int listStep = 0;
    public boolean pollStarted = false;
    public boolean routeLoaded = false;
    public boolean elevationRequested = false;
    public boolean routeFailed = false;
    public boolean topExpanded = true;
    public int topHeight;

    /**
     * Codes as updateTravelModeViews maps them: 1 walking, 2 bicycling, 3 driving, 4 flying, the
     * last drawing straight lines instead of fetching directions.
     */
    public int travelMode = 1;
    /**
     * 1, 2 or 3, matching the aller, retour and aller_retour icons; resetRoute draws the
     * fromSelected leg unless it is 2 and the other leg unless it is 1, so 3 gives both.
     */
    public int tripMode = 1;
    /**
     * Running sums from parseElevation: elevationPos collects drops between consecutive samples as
     * positive values, elevationNeg collects rises as negative values.
     */
    public double elevationPos = 0;
    public double elevationNeg = 0;
    /**
     * Totals over all legs since resetRoute, in seconds and meters for both directions responses
     * and the straight-line estimate.
     */
    public double duration = 0;
    public double distance = 0;
    public boolean mapLoaded = false;
    /**
     * Cleared by onDatabaseHandlerRemoved and set again when the entry's source reloads;
     * onCreateView leaves the screen while it is false.
     */
    public boolean databaseLoaded = true;
    public boolean relayoutPending = false;
    public boolean zoomRequested = false;

    /**
     * Reads the address view twice, once to test for empty text and once to copy it. Returns false
     * without touching the clipboard when the text is empty or no clipboard service exists, and
     * true after copying and showing the info dialog.
     */
    public final boolean copyAddress() {
        if (((TextView) activity.findViewById(R.id.details_tv_approx_address))
                .getText().length() == 0) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        ClipData clip = ClipData.newPlainText(getString(R.string.details_copy),
                ((TextView) activity.findViewById(R.id.details_tv_approx_address)).getText());
        clipboard.setPrimaryClip(clip);
        activity.showInfoDialog(R.string.details_copy, R.drawable.ic_copy);
        return true;
    }

    /**
     * Polling is only needed while the entry has no address: with an address the flag is still
     * set, so onMapReady won't call this again, but no task starts. Otherwise a PollTask runs
     * every second from time zero on its own scheduler.
     */
    public final void startPolling() {
        pollStarted = true;
        if (!selectedEntry.address.isEmpty()) {
            return;
        }
        ScheduledExecutorService scheduler
                = Executors.newSingleThreadScheduledExecutor();
        executors.add(scheduler);
        scheduler.scheduleAtFixedRate(
                new PollTask(3, this, scheduler), 0, 1000, TimeUnit.MILLISECONDS);
    }

    public final MapView getMapView() {
        // Found in the fragment's own view, which still holds it in onDestroyView, after the view
        // has left the activity.
        return getView() == null ? null : getView().findViewById(R.id.details_map);
    }

    /**
     * Rebuilds the route from scratch. Totals and bounds are cleared before anything is drawn
     * because each leg adds to them, and the map reset is posted to the UI thread where map
     * objects must be changed. routeLoaded is set so onMapReady won't start a second rebuild.
     */
    public final void resetRoute() {
        routeFailed = false;
        dataLoaded = false;
        // Runs before bounds is set to null, so it still sees the previous route's bounds and
        // sends false unless showPending is set.
        updateBoundsUi();
        legCount = 0;
        elevationPos = 0;
        elevationNeg = 0;
        duration = 0;
        distance = 0;
        bounds = null;
        for (Polyline line : polylines) {
            line.remove();
        }
        activity.runOnUiThread(new MapResetTask(this, 1));
        routeLoaded = true;
        legCount = 0;
        // Flying mode computes its legs locally, so it needs neither the permission check nor a
        // background task.
        if (travelMode == 4) {
            if (tripMode != 2) {
                computeStraightRoute(true);
            }
            if (tripMode != 1) {
                computeStraightRoute(false);
            }
            return;
        }
        // Without location permission the method stops here: no DetailsTask runs and distance and
        // duration stay at zero.
        if (!activity.hasLocationPermission()) {
            return;
        }
        // DetailsTask in mode 0 runs every second from now and is handed the same scheduler that
        // is recorded in executors.
        ScheduledExecutorService scheduler
                = Executors.newSingleThreadScheduledExecutor();
        executors.add(scheduler);
        scheduler.scheduleAtFixedRate(new DetailsTask(this, scheduler, 0),
                0, 1000, TimeUnit.MILLISECONDS);

    }

    /**
     * Uses only the first route of a directions response and its first leg. An empty route array
     * marks the route as failed; on JSONException the steps already done stay done and the error
     * is logged with the raw response.
     */
    public final void parseDirections(String result, boolean fromSelected) {
        try {
            JSONArray routeArray = new JSONObject(result)
                    .getJSONArray(getString(R.string.google_apis_routes));
            if (routeArray.length() == 0) {
                showRouteUnavailable();
                return;
            }
            String poly = routeArray.getJSONObject(0)
                    .getJSONObject(getString(R.string.google_apis_polyline))
                    .getString(getString(R.string.google_apis_points));
            ArrayList<LatLng> list = new ArrayList<>();
            int index = 0, len = poly.length();
            int lat = 0, lng = 0;

            // Decode the encoded polyline into points
            while (index < len) {
                int b;
                int shift = 0;
                int result_int = 0;
                // Each character minus 63 gives 5 data bits plus the continuation bit 0x20; chunks
                // are ORed in lowest first until a chunk below 0x20 ends the number.
                do {
                    b = poly.charAt(index++) - 63;
                    result_int |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Undoes the zigzag sign, where odd values are negative: 3 gives ~1 = -2 and 4
                // gives 2. The result is a delta added to the running latitude, and the same is
                // done for longitude below.
                int dlat = ((result_int & 1) != 0 ? ~(result_int >> 1) : (result_int >> 1));
                lat += dlat;

                shift = 0;
                result_int = 0;
                do {
                    b = poly.charAt(index++) - 63;
                    result_int |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                int dlng = ((result_int & 1) != 0 ? ~(result_int >> 1) : (result_int >> 1));
                lng += dlng;

                // Coordinates are integers scaled by 100000, so a running lat of 4885000 becomes
                // 48.85.
                LatLng p = new LatLng((((double) lat / 1E5)),
                        (((double) lng / 1E5)));
                list.add(p);
            }

            // This one point list feeds the elevation request, the bounds and the polyline.
            ArrayList<LatLng> elevationList = new ArrayList<>(list);
            requestElevation(elevationList, fromSelected);
            JSONObject bounds_ne = routeArray.getJSONObject(0)
                    .getJSONObject(getString(R.string.google_apis_bounds))
                    .getJSONObject(getString(R.string.google_apis_ne));
            LatLng ne = new LatLng(
                    bounds_ne.getDouble(getString(R.string.google_apis_lat)),
                    bounds_ne.getDouble(getString(R.string.google_apis_lng)));
            JSONObject bounds_sw = routeArray.getJSONObject(0)
                    .getJSONObject(getString(R.string.google_apis_bounds))
                    .getJSONObject(getString(R.string.google_apis_sw));
            LatLng sw = new LatLng(
                    bounds_sw.getDouble(getString(R.string.google_apis_lat)),
                    bounds_sw.getDouble(getString(R.string.google_apis_lng)));
            // Legs share one builder, so with tripMode 3 the bounds cover both directions.
            if (bounds == null) {
                bounds = new LatLngBounds.Builder();
            }
            bounds.include(ne);
            bounds.include(sw);
            for (LatLng latlng : elevationList) {
                bounds.include(latlng);
            }
            JSONObject leg = routeArray.getJSONObject(0)
                    .getJSONArray(getString(R.string.google_apis_legs)).getJSONObject(0);
            // Added rather than assigned, so the totals sum every leg drawn since resetRoute.
            distance += leg.getJSONObject(getString(R.string.google_apis_distance))
                    .getDouble(getString(R.string.google_apis_value));
            duration += leg.getJSONObject(getString(R.string.google_apis_duration))
                    .getDouble(getString(R.string.google_apis_value));
            addPolyline(elevationList, fromSelected);
        } catch (JSONException e) {
            Log.e("TRIONS_DETAILS",
                    "getDirection parsing error: " + e.getMessage()
                            + " result = " + result, e);
        }
    }

    /**
     * Straight leg between the last known location and the entry, used in flying mode;
     * fromSelected only decides the point order and the line color. Does nothing while no location
     * is known.
     */
    public final void computeStraightRoute(boolean fromSelected) {
        if (activity.lastLocation == null) {
            return;
        }
        ArrayList<LatLng> elevationList = new ArrayList<>();
        LatLng position = new LatLng(activity.lastLocation.getLatitude(),
                activity.lastLocation.getLongitude());
        if (fromSelected) {
            elevationList.add(position);
            elevationList.add(selectedEntry.position);
        } else {
            elevationList.add(selectedEntry.position);
            elevationList.add(position);
        }
        requestElevation(elevationList, fromSelected);
        if (bounds == null) {
            bounds = new LatLngBounds.Builder();
        }
        bounds.include(position);
        bounds.include(selectedEntry.position);
        for (LatLng latlng : elevationList) {
            bounds.include(latlng);
        }
        // distanceBetween writes the distance in meters to element 0.
        float[] distances = new float[1];
        Location.distanceBetween(position.latitude, position.longitude,
                selectedEntry.position.latitude, selectedEntry.position.longitude, distances);
        // A leg of 1390 m adds 1390 to distance and 1390 / 1.39 = 1000 seconds to duration.
        distance += distances[0];
        // Estimated duration at walking speed (m/s)
        duration += distances[0] / 1.39;
        addPolyline(elevationList, fromSelected);
    }

    /**
     * Sums the change between each pair of consecutive samples. With samples 100, 120, 110 the
     * first pair gives 100 - 120 = -20, added to elevationNeg, and the second gives 10, added to
     * elevationPos. The result view is updated even after a parse error, with the totals
     * unchanged.
     */
    public final void parseElevation(String result) {
        try {
            JSONArray elevationArray = new JSONObject(result)
                    .getJSONArray(getString(R.string.google_apis_results));
            // An empty result still updates the view, showing the totals as they are.
            if (elevationArray.length() == 0) {
                showElevationResult();
                return;
            }
            double currentElevation = 0;
            double currentPos = 0;
            double currentNeg = 0;
            double previousElevation = elevationArray.getJSONObject(0)
                    .getDouble(getString(R.string.google_apis_elevation));
            for (int i = 1; i < elevationArray.length(); i++) {
                currentElevation = elevationArray.getJSONObject(i)
                        .getDouble(getString(R.string.google_apis_elevation));
                double elevation = previousElevation - currentElevation;
                if (elevation >= 0) {
                    currentPos += elevation;
                } else {
                    currentNeg += elevation;
                }
                previousElevation = currentElevation;
            }
            elevationNeg += currentNeg;
            elevationPos += currentPos;
        } catch (JSONException e) {
            Log.e("TRIONS_DETAILS",
                    "getElevation parsing error: " + e.getMessage() + " result = " + result, e);
        }
        showElevationResult();
    }

    /**
     * Builds the query as the base URL, then lat,lng pairs joined by |, then the key parameter
     * read from the app metadata. The first point is read unconditionally, so the list must hold
     * at least one.
     */
    public final void requestElevation(ArrayList<LatLng> elevationList, boolean fromSelected) {
        StringBuilder requestUrl = new StringBuilder(getString(R.string.google_apis_elevation_url));
        LatLng latLng = elevationList.get(0);
        requestUrl.append(latLng.latitude).append(",").append(latLng.longitude);
        for (LatLng point : elevationList.subList(1, elevationList.size())) {
            requestUrl.append("|").append(point.latitude).append(",").append(point.longitude);
        }
        requestUrl.append("&")
                .append(getString(R.string.google_api_key_keyword))
                .append(activity.getMetadataString("google_maps_API_key"));

        // Each request gets its own scheduler, handed to ElevationRequestTask and recorded in
        // executors.
        ScheduledExecutorService scheduler
                = Executors.newSingleThreadScheduledExecutor();
        executors.add(scheduler);
        ElevationRequestTask elevationRequestTask
                = new ElevationRequestTask(this, scheduler, fromSelected, requestUrl.toString());
        scheduler.scheduleAtFixedRate(elevationRequestTask,
                0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Fades the trip icons by tripMode and shows the four travel-mode icons only while tripMode is
     * 2.
     */
    public final void updateTripModeViews() {
        BaseActivity.setViewAlpha(activity, R.id.details_image_aller, tripMode == 1);
        BaseActivity.setViewAlpha(activity, R.id.details_image_retour, tripMode == 2);
        BaseActivity.setViewAlpha(activity, R.id.details_image_aller_retour, tripMode == 3);
        ViewUtils.setViewVisible(activity.findViewById(R.id.details_image_flying), tripMode == 2);
        ViewUtils.setViewVisible(activity.findViewById(R.id.details_image_walking), tripMode == 2);
        ViewUtils.setViewVisible(activity.findViewById(R.id.details_image_bicycling), tripMode == 2);
        ViewUtils.setViewVisible(activity.findViewById(R.id.details_image_driving), tripMode == 2);
    }

    public final void updateTravelModeViews() {
        BaseActivity.setViewAlpha(activity, R.id.details_image_flying, travelMode == 4);
        BaseActivity.setViewAlpha(activity, R.id.details_image_walking, travelMode == 1);
        BaseActivity.setViewAlpha(activity, R.id.details_image_bicycling, travelMode == 2);
        BaseActivity.setViewAlpha(activity, R.id.details_image_driving, travelMode == 3);
    }

    /**
     * Hides the elevation spinner and shows both totals. The positive label shows the absolute
     * value of elevationNeg, the rises, and the negative label shows elevationPos, the drops: for
     * samples 100, 120, 110 it shows 20 and 10.
     */
    public final void showElevationResult() {
        activity.findViewById(R.id.details_loading_elevation)
                .setVisibility(View.GONE);
        activity.findViewById(R.id.details_image_elevation)
                .setVisibility(View.VISIBLE);

        TextView tv_pos = activity.findViewById(R.id.details_tv_elevation_pos);
        tv_pos.setVisibility(View.VISIBLE);
        tv_pos.setText(getString(R.string.details_elevation_pos,
                ViewUtils.formatDistance(activity, Math.abs(elevationNeg))));

        TextView tv_neg = activity.findViewById(R.id.details_tv_elevation_neg);
        tv_neg.setVisibility(View.VISIBLE);
        tv_neg.setText(getString(R.string.details_elevation_neg,
                ViewUtils.formatDistance(activity, elevationPos)));
    }

    /**
     * Schedules DetailsTask in mode 1, apart from the mode 0 task started by resetRoute.
     */
    public final void startZoomToBounds() {
        ScheduledExecutorService scheduler
                = Executors.newSingleThreadScheduledExecutor();
        executors.add(scheduler);
        DetailsTask detailsTask = new DetailsTask(this, scheduler, 1);
        scheduler.scheduleAtFixedRate(detailsTask, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Hides every route figure and its spinner and shows the infinite icon in their place;
     * routeFailed keeps the state.
     */
    public final void showRouteUnavailable() {
        routeFailed = true;
        activity.findViewById(R.id.details_loading_distance)
                .setVisibility(View.GONE);
        activity.findViewById(R.id.details_image_duration)
                .setVisibility(View.GONE);
        activity.findViewById(R.id.details_tv_duration)
                .setVisibility(View.GONE);
        activity.findViewById(R.id.details_tv_dist_path)
                .setVisibility(View.GONE);
        activity.findViewById(R.id.details_loading_elevation)
                .setVisibility(View.GONE);
        activity.findViewById(R.id.details_image_elevation)
                .setVisibility(View.GONE);
        activity.findViewById(R.id.details_tv_elevation_pos)
                .setVisibility(View.GONE);
        activity.findViewById(R.id.details_tv_elevation_neg)
                .setVisibility(View.GONE);
        activity.findViewById(R.id.details_image_infinite)
                .setVisibility(View.VISIBLE);
    }

    /**
     * Counts the leg when both directions are drawn, picks the dark primary color for the
     * fromSelected leg and the light one otherwise, and posts the options to DetailsActionTask on
     * the UI thread. zIndex 0 keeps lines under the marker, which onMapReady adds at 100.
     */
    public final void addPolyline(ArrayList<LatLng> list, boolean fromSelected) {
        if (tripMode == 3) {
            legCount++;
        }
        int color;
        if (fromSelected) {
            color = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
        } else {
            color = ContextCompat.getColor(activity, R.color.colorPrimaryLight);
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(8.0F);
        polylineOptions.color(color);
        polylineOptions.geodesic(true);
        polylineOptions.zIndex(0.0F);
        polylineOptions.addAll(list);
        activity.runOnUiThread(new DetailsActionTask(1, this, polylineOptions));
    }

    /**
     * Picks the flag for BoundsImageTask, posted to the UI thread: false without bounds; true once
     * while showPending is set, which clears it; otherwise dataLoaded. Because bounds is checked
     * first, showPending survives while there are no bounds.
     */
    public final void updateBoundsUi() {
        if (bounds == null) {
            activity.runOnUiThread(new BoundsImageTask(this, false));
            return;
        }
        if (showPending) {
            activity.runOnUiThread(new BoundsImageTask(this, true));
            showPending = false;
            return;
        }
        if (this.dataLoaded) {
            activity.runOnUiThread(new BoundsImageTask(this, true));
        } else {
            activity.runOnUiThread(new BoundsImageTask(this,  false));
        }
    }

    /**
     * Reads the id and source from the arguments and looks the entry up in the activity's database
     * handlers. Missing arguments, id or source leave the screen via onBackPressed; a lookup that
     * finds nothing only logs and keeps the screen with a null entry.
     */
    public final void loadSelectedEntry() {
        if (getArguments() == null) {
            Log.e("TRIONS_DETAILS", "setSelectedEntryFromArguments: No arguments for details fragment");
        } else {
            String id = null;
            Bundle arguments =getArguments();
            if (arguments != null && arguments.containsKey(getString(R.string.intent_extra_id))) {
                // The map passes String keys as strings and Integer keys as ints.
                id = String.valueOf(arguments.get(getString(R.string.intent_extra_id)));
            }
            Integer sourceId = getSourceId();
            if (id != null && sourceId != null) {
                selectedEntry = (GeolocatedDbEntry) activity.databaseHandlers.findEntryByKey(sourceId, id);
                if (selectedEntry == null) {
                    Log.e("TRIONS_DETAILS", "setSelectedEntryFromArguments: " +
                            "Entry ID not found in DB: " + sourceId + "/" + id);
                }
                return;
            } else {
                Log.e("TRIONS_DETAILS", "setSelectedEntryFromArguments: No id or no source id");
            }
        }
        activity.onBackPressed();
    }

    /**
     * Collapses the top panel to 0 or grows it back to the height recorded at the last collapse,
     * swapping the zoom icon. The first call always collapses, as topExpanded starts true, so
     * topHeight is set before any expand.
     */
    public final void toggleTopLayout() {
        LinearLayout topLayout = activity.findViewById(R.id.details_layout_top);
        Animation animation;
        if (topExpanded) {
            animation = new PanelAnimation(topLayout, topLayout.getHeight(), 0);
            topHeight = ((LinearLayout)activity.findViewById(R.id.details_layout_top)).getHeight();
            int initHeight = topLayout.getHeight();
            int finalHeight = topLayout.getLayoutParams().height;
            topLayout.startAnimation(animation);
            ((ImageView) activity.findViewById(R.id.details_image_zoom))
                    .setImageResource(R.drawable.resized_ic_zoom_out);
        } else {
            int initHeight = topLayout.getHeight();
            int finalHeight = topLayout.getLayoutParams().height;
            animation = new PanelAnimation(topLayout, 0, topHeight);
            topLayout.startAnimation(animation);
            ((ImageView) activity.findViewById(R.id.details_image_zoom))
                    .setImageResource(R.drawable.resized_ic_zoom_in);
        }
        topExpanded = !topExpanded;
    }

    /**
     * Returns null when the source argument is absent or reads as -1, which getInt also returns
     * for a value of another type.
     */
    public final Integer getSourceId() {
        Bundle arguments = getArguments();
        if (arguments != null &&
                arguments.containsKey(getString(R.string.intent_extra_source))) {
            int sourceId = arguments.getInt(getString(R.string.intent_extra_source), -1);
            return sourceId == -1 ? null : sourceId;
        }
        return null;
    }

    /**
     * Registration here is undone in onDestroy, not onDestroyView, so it spans several views.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity.databaseListeners.add(this);
        this.activity.locationListeners.add(this);
    }

    /**
     * If onDatabaseHandlerRemoved has invalidated the entry's database, the screen is left before
     * anything is built.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (!databaseLoaded) {
            Log.e("TRIONS_DETAILS", "onCreateView: selected entry database is not loaded!");
            activity.onBackPressed();
            return null;
        }
        // The fragment object can outlive its view, so every field is reset and all old schedulers
        // stopped before a new view is built; shutdownNow also tries to interrupt tasks already
        // running.
        polylines.clear();
        for (ScheduledExecutorService executorService : executors) {
            executorService.shutdown();
            executorService.shutdownNow();
        }

        executors.clear();
        legCount = 0;
        dataLoaded = false;
        showPending = false;
        routeStep = 0;
        elevationStep = 0;
        markerStep = 0;
        requestStep = 0;
        listStep = 0;
        pollStarted = false;
        routeLoaded = false;
        elevationRequested = false;
        routeFailed = false;
        topExpanded = true;
        map = null;
        topHeight = 0;
        selectedEntry = null;
        travelMode = 1;
        tripMode = 1;
        elevationPos = 0;
        elevationNeg = 0;
        duration = 0;
        distance = 0;
        mapLoaded = false;
        // Saved preferences replace the defaults of 1 set just above.
        travelMode = activity.getIntPreference(R.string.saved_travel_mode);
        tripMode = activity.getIntPreference(R.string.saved_trip_mode);
        // Loaded before inflating; when loading calls onBackPressed the view is still built and
        // returned.
        loadSelectedEntry();
        View inflatedView = super.onCreateView(inflater, container, savedInstanceState);
        if (inflatedView == null) {
            Log.e("TRIONS_DETAILS", "onCreateView: null inflatedView");
            return null;
        }

        inflatedView.findViewById(R.id.details_image_aller)
                .setOnClickListener(new DetailsModeClickListener(this, 2));
        inflatedView.findViewById(R.id.details_image_retour)
                .setOnClickListener(new MapActionClickListener(this, 3));
        inflatedView.findViewById(R.id.details_image_aller_retour)
                .setOnClickListener(new TransportModeClickListener(this, 1));
        TextView approxAddress = inflatedView.findViewById(R.id.details_tv_approx_address);
        approxAddress.setOnClickListener(new MapActionClickListener(this, 0));
        approxAddress.setOnLongClickListener(new DetailsLongClickListener(this));
        inflatedView.findViewById(R.id.details_image_copy).setOnClickListener(new DetailsActionClickListener(this, 0));
        inflatedView.findViewById(R.id.details_image_flying).setOnClickListener(new InputClickListener(0, this));
        inflatedView.findViewById(R.id.details_image_walking).setOnClickListener(new DetailsModeClickListener(this, 0));
        inflatedView.findViewById(R.id.details_image_bicycling).setOnClickListener(new MapActionClickListener(this, 1));
        inflatedView.findViewById(R.id.details_image_driving).setOnClickListener(new TransportModeClickListener(this, 0));
        inflatedView.findViewById(R.id.details_bounds_image).setOnClickListener(new InputClickListener(1, this));
        inflatedView.findViewById(R.id.details_image_zoom).setOnClickListener(new DetailsModeClickListener(this, 1));
        inflatedView.findViewById(R.id.details_svp_image).setOnClickListener(new MapActionClickListener(this, 2));

        if (selectedEntry == null) {
            Log.e("TRIONS_DETAILS", "onCreateView: selectedEntry is null");
            return inflatedView;
        }

        // An entry counts as collaborative when its dbVersion equals the collaborative_db_handler
        // resource value, and only then is it cast to CollaborativeEntry for votes and deletion.
        boolean collaborative = activity.getResources()
                .getInteger(R.integer.collaborative_db_handler) == selectedEntry.dbVersion;
        if (collaborative) {
            inflatedView.findViewById(R.id.details_layout_vote).setVisibility(View.VISIBLE);
            TextView upvoteView = inflatedView.findViewById(R.id.details_tv_vote_up);
            upvoteView.setText(String.valueOf(((CollaborativeEntry) selectedEntry).upvotes));
            // A set upVoter or downVoter flag swaps in the matching thumb drawable on that count.
            if (((CollaborativeEntry) selectedEntry).upVoter) {
                upvoteView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.resized_ic_thumb_up, 0, 0, 0);
            }
            upvoteView.setOnClickListener(new VoteClickListener(this, (CollaborativeEntry) selectedEntry));
            TextView downvoteView = inflatedView.findViewById(R.id.details_tv_vote_down);
            downvoteView.setText(String.valueOf(((CollaborativeEntry) selectedEntry).downvotes));
            if (((CollaborativeEntry) selectedEntry).downVoter) {
                downvoteView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.resized_ic_thumb_down, 0, 0, 0);
            }
            downvoteView.setOnClickListener(
                    new VoteDownClickListener(1, this, (CollaborativeEntry) selectedEntry));
            // The delete control appears only when the entry's creator flag is set.
            if (((CollaborativeEntry) selectedEntry).creator) {
                View deleteImage = inflatedView.findViewById(R.id.details_image_delete);
                deleteImage.setVisibility(View.VISIBLE);
                deleteImage.setOnClickListener(
                        new DeleteClickListener(this, (CollaborativeEntry) selectedEntry));
            }
        }
        if (selectedEntry instanceof ParisEntry && ((ParisEntry) selectedEntry).isInService(getContext())) {
            ((TextView) inflatedView.findViewById(R.id.tv_detail_state)).setText(
                    getString(R.string.details_state, ((ParisEntry) selectedEntry).state));
            inflatedView.findViewById(R.id.tv_detail_state).setVisibility(View.VISIBLE);
        }
        // With an empty address the loading spinner stays and onMapReady starts polling.
        if (!selectedEntry.address.equals("")) {
            inflatedView.findViewById(R.id.details_loading_address).setVisibility(View.GONE);
            inflatedView.findViewById(R.id.details_image_copy).setVisibility(View.VISIBLE);
            ((TextView) inflatedView.findViewById(R.id.details_tv_approx_address))
                    .setText(selectedEntry.address);
        }
        // The MapView is restored from the MapViewBundleKey bundle that onSaveInstanceState
        // writes, and onMapReady runs once the map is ready.
        MapView mapView = inflatedView.findViewById(R.id.details_map);
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);
        return inflatedView;
    }

    @Override
    public final void onDestroyView() {
        // Each MapView lifecycle method is called from the matching fragment callback, as MapView
        // requires.
        if (getMapView() != null) {
            getMapView().onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // Stops every scheduler, leaves both activity listener lists and hides the share button.
        for (ExecutorService executorService : executors) {
            executorService.shutdown();
            executorService.shutdownNow();
        }
        this.activity.databaseListeners.remove(this);
        this.activity.locationListeners.remove(this);
        this.activity.setShareVisible(false);
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onLowMemory() {
        if (getMapView() != null) {
            getMapView().onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (getMapView() != null) {
            getMapView().onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (getMapView() != null) {
            getMapView().onResume();
        }
        this.activity.setShareVisible(true);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Reuses the map bundle if present or stores a new one under the key that onCreateView
        // reads.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }
        if (getMapView() != null) {
            getMapView().onSaveInstanceState(mapViewBundle);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        // Adds the location listener again on each start, in addition to the one added in
        // onCreate.
        this.activity.locationListeners.add(this);
        if (getMapView() != null) {
            getMapView().onStart();
        }
        super.onStart();
    }

    @Override
    public final void onStop() {
        if (getMapView() != null) {
            getMapView().onStop();
        }
        super.onStop();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs even without an entry, so the bounds control always gets a state.
        updateBoundsUi();
        // As in onCreateView, the entry-specific setup is skipped without an entry.
        if (selectedEntry == null) {
            return;
        }
        // Share needs the entry's database version and key, captured here for the listener.
        int databaseVersion = selectedEntry.dbVersion;
        Object uri = selectedEntry.key;
        ImageView shareView = activity.findViewById(R.id.toolbar_share);
        this.activity.setShareVisible(true);
        shareView.setOnClickListener(new ShareClickListener(this, databaseVersion, uri));
    }

    /**
     * Ignored while the fragment is leaving or not attached; otherwise starts DetailsActionTask in
     * mode 0 every second, the same task onMapReady starts.
     */
    @Override
    public final void onLocationUpdatesStarted() {
        if (this.isRemoving()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        executors.add(scheduler);
        DetailsActionTask task = new DetailsActionTask(0, this, scheduler);
        scheduler.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public final boolean canCloseBySwipe() {
        return true;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        // Called after getMapAsync from onCreateView; skipped while the fragment is leaving or
        // detached.
        if (this.isRemoving()) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        map = googleMap;
        // Each settings call below that throws RemoteException is rethrown unchecked as
        // RuntimeRemoteException, which stops onMapReady before listeners, marker and route are
        // set.
        try {
            googleMap.a.s1();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        // Set preferences
        UiSettings uiSettings = map.getUiSettings();
        try {
            uiSettings.a.M2();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        uiSettings = map.getUiSettings();
        try {
            uiSettings.a.x0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        uiSettings = map.getUiSettings();
        try {
            uiSettings.a.o2();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        uiSettings = map.getUiSettings();
        try {
            uiSettings.a.P1();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        uiSettings = map.getUiSettings();
        try {
            uiSettings.a.e0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        uiSettings = map.getUiSettings();
        try {
            uiSettings.a.Z0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        uiSettings = map.getUiSettings();
        try {
            uiSettings.a.z1();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        uiSettings = map.getUiSettings();
        try {
            uiSettings.a.z0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        // Starts at MapFragment.DEFAULT_LOCATION at zoom 12, then animates to the marker at zoom
        // 14 unless travelMode is 4.
        CameraUpdate initialUpdate = CameraUpdateFactory.newLatLngZoom(MapFragment.DEFAULT_LOCATION, 12.0F);
        map.moveCamera(initialUpdate);
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        executors.add(scheduler);
        DetailsActionTask task = new DetailsActionTask(0, this, scheduler);
        scheduler.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
        // display marker
        BitmapDescriptor selectedMarker = activity.getMarkerIcon(selectedEntry, true);
        map.setOnMarkerClickListener(this);
        map.setOnMapLoadedCallback(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnMyLocationButtonClickListener(this);
        map.setOnMapClickListener(this);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(selectedEntry.position);
        markerOptions.icon(selectedMarker);
        // zIndex 100 keeps the marker above route polylines drawn at 0.
        markerOptions.zIndex(100.0F);
        Marker marker = this.map.addMarker(markerOptions);
        if (travelMode != 4 && marker != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14.0F);
            map.animateCamera(cameraUpdate, getResources().getInteger(R.integer.anim_time), null);
        }
        updateTravelModeViews();
        updateTripModeViews();
        // onCreateView resets both flags, so each new view builds its route and starts polling
        // once.
        if (!routeLoaded) {
            resetRoute();
        }
        if (selectedEntry.address.equals("") && !pollStarted) {
            startPolling();
        }
    }

    /**
     * Any camera move, whatever its reason, sets dataLoaded and refreshes the bounds control.
     */
    @Override
    public final void onCameraMoveStarted(int reason) {
        this.dataLoaded = true;
        updateBoundsUi();
    }

    /**
     * Centers on the clicked marker, zooming to 15 only when not already closer: at zoom 17 only
     * the center moves, at zoom 12 it also zooms to 15. Returning true consumes the click, so the
     * map's default marker handling doesn't run.
     */
    @Override
    public final boolean onMarkerClick(Marker marker) {
        if (map == null) {
            return false;
        }
        CameraUpdate cameraUpdate;
        if (map.getCameraPosition().zoom > 15.0F) {
            cameraUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());
        } else {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15.0F);
        }
        map.animateCamera(cameraUpdate,
                getResources().getInteger(R.integer.anim_time), null);
        return true;
    }

    @Override
    public final void onMapClick(LatLng point) {
    }

    @Override
    public final void onMapLoaded() {
        this.mapLoaded = true;
    }

    /**
     * Same zoom rule as onMarkerClick, using the last known location. Returning false when no
     * location is known lets the map apply its default behaviour.
     */
    @Override
    public final boolean onMyLocationButtonClick() {
        if (activity.lastLocation == null) {
            return false;
        }
        CameraUpdate cameraUpdate;
        if (map.getCameraPosition().zoom > 15.0F) {
            cameraUpdate = CameraUpdateFactory.newLatLng(
                    new LatLng(activity.lastLocation.getLatitude(), activity.lastLocation.getLongitude()));
        } else {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(
                    activity.lastLocation.getLatitude(), activity.lastLocation.getLongitude()), 15.0F);
        }
        map.animateCamera(cameraUpdate,
                getResources().getInteger(R.integer.anim_time), null);
        return true;
    }

    /**
     * Only flags the state; onCreateView acts on it when the next view is built. A null entry
     * counts as affected by any removal.
     */
    @Override
    public final void onDatabaseHandlerRemoved(int dbVersion) {
        if (selectedEntry == null || selectedEntry.dbVersion == dbVersion) {
            databaseLoaded = false;
        }
    }

    /**
     * A change to this fragment's own source reloads the entry and marks the database loaded;
     * other sources are ignored.
     */
    @Override
    public final void onDbChanged(int sourceId) {
        Integer currentSourceId = getSourceId();
        if (currentSourceId != null && currentSourceId == sourceId) {
            loadSelectedEntry();
            databaseLoaded = true;
        }
    }

    /**
     * Handled exactly like onDbChanged.
     */
    @Override
    public final void onDatabaseAdded(int sourceId) {
        Integer currentSourceId = getSourceId();
        if (currentSourceId != null && currentSourceId == sourceId) {
            loadSelectedEntry();
            databaseLoaded = true;
        }
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_details;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.resized_details_w;
    }

    @Override
    public final int getTitleRes() {
        return R.string.title_detail;
    }
}
