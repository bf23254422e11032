/*
 * Shows a clustered map of geolocated database entries, with a search bar, one draggable location
 * marker and a selected entry. onCreate and every database change queue a CacheFillTask that loads
 * entries into dataStore. Camera idle and resume then queue a ClusterRefreshTask over padded
 * visible bounds, which works on itemMap and the cluster manager. onCreateView resets the per-view
 * state and asks for the map. onMapReady sets the camera, listeners and cluster manager and starts
 * deep-link handling. Search, geocoding, argument and connection work run as one-second polling
 * tasks, each on its own scheduler kept in executors. map and clusterManager stay null until
 * onMapReady, so the marker and camera helpers must not run before it.
 */
package app.details;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.collection.ArraySet;
import androidx.core.util.Pair;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;
import com.ni.trions.R;
import com.ni.trions.autocomplete.DelayAutoCompleteTextView;

import app.dependency.ActionRunnable;
import app.manager.CancelDismissListener;
import app.manager.ClosestMarkerManager;
import app.places.DbEntry;
import app.places.EntryRegistry;
import app.places.GeolocatedDbEntry;
import app.places.SearchEntry;
import app.places.SearchHistoryDatabase;
import app.places.SelectionListener;
import app.rendering.ItemRenderer;
import app.search.CacheCallback;
import app.search.SearchAdapter;
import app.sources.SourceListener;
import app.tasks.CacheFillTask;
import app.tasks.ClusterRefreshTask;
import app.tasks.TaskExecutor;
import callbacks.ClosestModeClickListener;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is its own listener for map, cluster, marker, text and source events. onCreate adds
 * it to the activity's database and location listener lists, and onCreateView and onMapReady
 * register it with the views and the map.
 */
public class MapFragment extends BaseDetailFragment implements OnMapReadyCallback, ClusterManager.OnClusterItemClickListener<GeolocatedDbEntry>, ClusterManager.OnClusterClickListener<GeolocatedDbEntry>
        , GoogleMap.OnMyLocationButtonClickListener, SourceListener, GoogleMap.OnCameraIdleListener, SelectionListener, GoogleMap.OnCameraMoveStartedListener, TextView.OnEditorActionListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, View.OnFocusChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMapClickListener {
    public static final String MAPS_TAG = "TRIONS_MAP";
    /**
     * Minimum zoom after a click or search. markAndCenter, marker clicks and item clicks zoom in
     * to 15 when the camera is farther out, and otherwise keep the current zoom.
     */
    private static final float CLICK_ZOOM = 15.0F;
    private static final float DEFAULT_ZOOM = 12.0F;
    /**
     * Camera fallback used by onMapReady when no last location is stored in preferences.
     */
    public static final LatLng DEFAULT_LOCATION = new LatLng(48.864716, 2.349014);

    /**
     * Every polling scheduler created by startSearch, startGeocoding, onMapReady and
     * onLocationUpdatesStarted is added here, so that onCreateView and onDestroy can shut them all
     * down.
     */
    public final ArrayList<ScheduledExecutorService> executors = new ArrayList<>();
    /**
     * Filled by CacheFillTask on each reload. ClusterRefreshTask and the ClosestMarkerManager
     * created in onCreate both read it.
     */
    public final EntryRegistry dataStore = new EntryRegistry();
    /**
     * Handed to ClusterRefreshTask together with clusterManager. It is cleared whenever a new view
     * is created.
     */
    public final ArraySet<GeolocatedDbEntry> itemMap = new ArraySet<>();

    public SearchHistoryDatabase searchHistory;
    public ClusterManager<GeolocatedDbEntry> clusterManager;
    /**
     * The current selection. setSelectedItem replaces it, and onDatabaseHandlerRemoved clears it.
     * Each change posts an ActionRunnable for the affected entry on the UI thread.
     */
    public GeolocatedDbEntry selectedItem;
    public int loadCount = 0;
    public int retryCount = 0;
    /**
     * Set only after argument polling has started in onMapReady, so the same deep link is not
     * handled twice for one view. onCreateView resets it.
     */
    public boolean argsHandled = false;
    public boolean selectionPending = false;
    /**
     * Null until onMapReady runs, and null again after each onCreateView reset.
     */
    public GoogleMap map;
    /**
     * The last submitted search text. showSearchResult uses it as the key into the search history.
     */
    public String searchQuery;
    /**
     * The single user-placed marker. placeLocationMarker removes the previous one before adding a
     * new one.
     */
    public Marker locationMarker;
    /**
     * Raised before each CacheFillTask is queued.
     */
    public boolean loadingInProgress = false;
    public boolean mapLoaded = false; //tracking if the map has been loaded
    public String pendingText; //text to set the search bar with when the location marker is clicked
    /**
     * Set before the camera animation that item clicks and location-marker clicks start.
     * MarkerOwner clears it when that animation finishes or is cancelled.
     */
    public boolean itemSelected;

    @Override
    public final Animation loadExitAnimation(final int id) {
        // With Animation.ZORDER_BOTTOM this fragment animates beneath the content it transitions
        // with.
        final Animation animation = super.loadExitAnimation(id);
        animation.setZAdjustment(Animation.ZORDER_BOTTOM);
        return animation;
    }

    @Override
    public final Animation loadEnterAnimation(final int id) {
        // The enter animation gets the same bottom z-order as the exit animation.
        final Animation animation = super.loadEnterAnimation(id);
        animation.setZAdjustment(Animation.ZORDER_BOTTOM);
        return animation;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_maps;
    }

    @Override
    public final int getTitleRes() {
        return R.string.title_map;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.resized_maps_w;
    }

    @Override
    public final boolean canCloseBySwipe() {
        return true;
    }

    @Override
    public final void onCameraMoveStarted(final int reason) {
    }

    @Override
    public final boolean onMyLocationButtonClick() {
        // Returning false with no known location lets the map run its default my-location
        // behaviour. Otherwise the camera animates to the last location at CLICK_ZOOM, and
        // returning true consumes the click.
        if (activity.lastLocation == null) {
            return false;
        } else {
            refreshCameraPosition(new LatLng(activity.lastLocation.getLatitude(), activity.lastLocation.getLongitude()), MapFragment.CLICK_ZOOM, null);
            return true;
        }
    }

    @Override
    public final void onDatabaseHandlerRemoved(final int index) {
        // The selection is read into a local first, so the field can be cleared before the UI
        // update is posted for the dropped entry.
        final DbEntry toReset = selectedItem;
        //Deselect the entry when it belongs to the given database version
        if (toReset != null && toReset.handler != null && index == toReset.dbVersion) {
            if (toReset != null) {
                selectedItem = null;
                // Posts the same ActionRunnable form that setSelectedItem uses, so the entry that
                // is no longer selected is refreshed on the UI thread.
                activity.runOnUiThread(new ActionRunnable(1, this, toReset));
            }
        }
        // This callback goes to the ResultHandler. The initial load in onCreate passes null
        // instead.
        final CacheCallback callback = new CacheCallback(this, null);
        // Raised before the fill task is queued. Each reload entry point (onDatabaseHandlerRemoved,
        // onDatabaseAdded, onDbChanged, onCreate)
        // follows this same order.
        loadingInProgress = true;
        // The cache is refilled from every handler in activity.databaseHandlers, not only from the
        // removed index.
        activity.requestQueue.execute(new CacheFillTask(dataStore, activity.databaseHandlers), new ResultHandler(this, callback, 1));
    }

    @Override
    public final void onDatabaseAdded(final int index) {
        // The index is not read here: each added database triggers a full reload from all
        // handlers.
        final CacheCallback callback = new CacheCallback(this, null);
        loadingInProgress = true;
        activity.requestQueue.execute(new CacheFillTask(dataStore, activity.databaseHandlers), new ResultHandler(this, callback, 1));
    }

    @Override
    public final void onDbChanged(final int index) {
        // Same full reload as onDatabaseAdded. The changed index does not narrow it.
        final CacheCallback callback = new CacheCallback(this, null);
        loadingInProgress = true;
        activity.requestQueue.execute(new CacheFillTask(dataStore, activity.databaseHandlers), new ResultHandler(this, callback, 1));
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onCreate(final Bundle args) {
        Objects.toString(args);
        super.onCreate(args);
        // Each onCreate replaces the shared ClosestMarkerManager instance with one bound to this
        // fragment's dataStore.
        ClosestMarkerManager.instance = new ClosestMarkerManager(activity, dataStore);
        searchHistory = new SearchHistoryDatabase(activity);
        // onDestroy removes both registrations.
        activity.databaseListeners.add(this);
        activity.locationListeners.add(this);
        //Build the dialog of the closest mode
        final ClosestMarkerManager closestManager = ClosestMarkerManager.instance;
        // The closest-mode dialog is built once per onCreate and stored on the manager. Cancelling
        // it runs CancelDismissListener.
        final AlertDialog.Builder builder = new AlertDialog.Builder(closestManager.activity);
        builder.setView(R.layout.closest_layout);
        builder.setCancelable(true);
        builder.setOnCancelListener(new CancelDismissListener(closestManager));
        closestManager.activeDialog = builder.create();
        // First cache fill, with no callback. The map may not exist yet, so argument handling
        // waits for onMapReady.
        loadingInProgress = true;
        activity.requestQueue.execute(new CacheFillTask(dataStore, activity.databaseHandlers), new ResultHandler(this, null, 1));
        //Handling arguments cannot be done here because clusterManager and map attributes are not initialized.
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View inflated;

        // Pollers from a previous view hold this fragment. They are stopped before the fields
        // below are reset, so none of them runs against the reset state.
        for (final ScheduledExecutorService executor : executors) {
            executor.shutdown();
        }
        executors.clear();

        //Object initializers from class declaration
        clusterManager = null;
        itemMap.clear();
        loadCount = 0;
        retryCount = 0;
        argsHandled = false;
        selectionPending = false;
        map = null;
        searchQuery = null;
        pendingText = null;
        locationMarker = null;
        mapLoaded = false;

        // The base class inflates getLayoutRes(). A null view ends setup here, and nothing below
        // runs.
        if ((inflated = super.onCreateView(inflater, container, savedInstanceState)) == null) {
            Log.e(MAPS_TAG, "onCreateView: null inflatedView");
            return null;
        }

        final MapView mapView = inflated.findViewById(R.id.mapview_map);
        // Restores the MapView's own state from the nested bundle that onSaveInstanceState writes
        // under the same key.
        mapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("MapViewBundleKey") : null);
        // The map arrives later through onMapReady. Until then map is null, and only
        // refreshClusters checks for that.
        mapView.getMapAsync(this);

        final DelayAutoCompleteTextView textView = inflated.findViewById(R.id.mapview_autocomplete_tv);
        // Suggestions are requested only once at least 4 characters are typed.
        textView.setThreshold(4);
        textView.setLoadingIndicator((ProgressBar) inflated.findViewById(R.id.mapview_loading_search));
        textView.setAdapter(new SearchAdapter(activity));
        textView.setOnEditorActionListener(this);
        textView.setOnFocusChangeListener(this);
        // Picking a suggestion and editing the text are handled by separate helpers. The clear
        // image below resets the field.
        textView.setOnItemClickListener(new PlaceSuggestionClickListener(this));
        textView.addTextChangedListener(new ClearButtonWatcher(this));

        inflated.findViewById(R.id.mapview_autocomplete_clear_image).setOnClickListener(new InputClickListener(2, this));

        // The closest-mode image is optional in the layout. It is shown and wired only when
        // present.
        final ImageView closestImage = inflated.findViewById(R.id.mapview_closest_img);
        if (closestImage != null) {
            closestImage.setVisibility(View.VISIBLE);
            closestImage.setOnClickListener(new ClosestModeClickListener(1, this));
        }

        return inflated;
    }

    //Polls the search task every second
    public final void startSearch(final String lemma) {
        // searchQuery is stored before polling starts, so showSearchResult can find the matching
        // history entry when the result arrives.
        searchQuery = lemma;
        final ScheduledExecutorService searchExecutor = Executors.newSingleThreadScheduledExecutor();
        executors.add(searchExecutor);
        // SearchGeocodeTask runs at once and then every 1000 ms. It receives its own scheduler,
        // and every scheduler in executors is shut down on view recreation and in onDestroy.
        searchExecutor.scheduleAtFixedRate(new SearchGeocodeTask(this, lemma, searchExecutor), 0, 1000, TimeUnit.MILLISECONDS);
    }

    //Polls the geocoding task every second for the given position
    public final void startGeocoding(@NonNull final LatLng position) {
        final ScheduledExecutorService polling = Executors.newSingleThreadScheduledExecutor();
        executors.add(polling);
        // Each call, whether from a click, a long click or the end of a drag, starts a new
        // scheduler for its position.
        polling.scheduleAtFixedRate(new GeocodeTask(this, position, polling), 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Centers on a resolved search result. If history is on and holds an entry for the current
     * searchQuery, it is removed and saved again with the resolved id and address.
     */
    public final void showSearchResult(@NonNull final LatLng center, @NonNull final String lemma, @NonNull final String googleId) {
        markAndCenter(center);

        if (activity.isHistoryActivated()) {
            // The history is looked up by the submitted searchQuery, not by the resolved lemma,
            // which becomes the stored address.
            final SearchEntry search = searchHistory.findByKey(searchQuery);
            final Object key;
            final boolean removed;
            if (search != null && (key = search.key) != null) {
                removed = searchHistory.removeById(key);
            } else {
                removed = false;
            }
            // A warning is logged both when no entry exists and when removal fails. An entry that
            // was found is saved again even if its removal failed.
            if (!removed) {
                Log.w(MAPS_TAG, "Unable to remove from history DB");
            }
            if (search != null) {
                search.googleId = googleId;
                search.lemma = searchQuery;
                search.setAddress(lemma);
                searchHistory.saveEntry(search);
            }
        }

        final DelayAutoCompleteTextView searchText = getAutoCompleteView();
        if (searchText != null) {
            // Shows the resolved address without reopening the suggestion dropdown.
            searchText.setTextWithoutDropDown(lemma);
        }
    }

    public final void markAndCenter(@NonNull final LatLng position) {
        placeLocationMarker(position);
        // Example: at zoom 10 the camera animates to the marker at zoom 15. At zoom 17 it only
        // pans and keeps zoom 17.
        if (map.getCameraPosition().zoom < CLICK_ZOOM) {
            refreshCameraPosition(locationMarker.getPosition(), CLICK_ZOOM, null);
        } else {
            refreshCameraPosition(locationMarker.getPosition(), null, null);
        }
    }

    public final void placeLocationMarker(@NonNull final LatLng position) {
        // Only one location marker exists at a time. Clearing pendingText keeps text from the old
        // marker from being restored by a later marker click.
        if (locationMarker != null) {
            locationMarker.remove();
            pendingText = null;
        }
        final MarkerOptions options = new MarkerOptions();
        options.draggable(true);
        options.position(position);
        // The marker is given a high z-index, 50.
        options.zIndex(50.0F);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_red));
        // Added through the cluster manager's marker manager, whose marker events reach onMarkerClick(Marker).
        locationMarker = clusterManager.getMarkerManager().o().addMarker(options);
    }

    @Override
    public final void onMapLoaded() {
        // onCreateView resets this flag for each new view.
        mapLoaded = true;
    }

    /**
     * Sets the provided entry as selected and notifies on the UI thread
     */
    public final void setSelectedItem(@Nullable final GeolocatedDbEntry clickedItem) {
        if (clickedItem == null) {
            Log.e(MAPS_TAG, "setSelected: null entry");
            return;
        }
        // The old selection is cleared and posted first, so both entries get a UI update, with the
        // old one before the new one.
        final GeolocatedDbEntry toInvalidate = selectedItem;
        if (toInvalidate != null) {
            selectedItem = null;
            activity.runOnUiThread(new ActionRunnable(1, this, toInvalidate));
        }

        selectedItem = clickedItem;
        activity.runOnUiThread(new ActionRunnable(1, this, clickedItem));
        // The map text task is posted only when the new entry has a non-empty address.
        if (selectedItem.address != null && !selectedItem.address.isEmpty()) {
            activity.runOnUiThread(new MapTextTask(this, 0));
        }
        Objects.toString(selectedItem.key);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Each polling scheduler is stopped before the fragment leaves its listener lists.
        for (final ScheduledExecutorService executor : executors) {
            executor.shutdown();
        }

        activity.databaseListeners.remove(this);
        activity.locationListeners.remove(this);
    }

    @Override
    public final void onDestroyView() {
        // The MapView is destroyed before super, while getView() can still return it.
        if (getMapView() != null) {
            getMapView().onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public final void onMapReady(final GoogleMap googleMap) {
        // The map is stored first. Everything below, and every later helper, reads it from this
        // field.
        map = googleMap;

        try {
            map.a.K0();
        } catch (final RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        //Set the initial position from the last saved location
        final double latitude = activity.getDoublePreference(R.string.saved_last_location_lat, DEFAULT_LOCATION.latitude);
        final double longitude = activity.getDoublePreference(R.string.saved_last_location_long, DEFAULT_LOCATION.longitude);
        // Example: with no saved preferences, the camera opens on DEFAULT_LOCATION at zoom 12.
        // With saved values, it opens on those at the same zoom.
        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM);
        map.moveCamera(update);

        try {
            map.a.s1();
        } catch (final RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            map.getUiSettings().a.M2();
        } catch (final RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            map.getUiSettings().a.x0();
        } catch (final RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            map.getUiSettings().a.o2();
        } catch (final RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            map.getUiSettings().a.P1();
        } catch (final RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            map.getUiSettings().a.e0();
        } catch (final RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            map.getUiSettings().a.Z0();
        } catch (final RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            map.getUiSettings().a.z1();
        } catch (final RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        try {
            map.getUiSettings().a.z0();
        } catch (final RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        // Camera, click, long-click, my-location and load callbacks all go to this fragment.
        map.setOnCameraIdleListener(this);
        map.setOnMapLongClickListener(this);
        map.setOnMapClickListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnMyLocationButtonClickListener(this);
        map.setOnMapLoadedCallback(this);

        // Once the renderer is swapped, this fragment becomes the cluster and item click listener.
        clusterManager = new ClusterManager<>(activity, map);
        //Replace the default renderer of the cluster manager
        final DefaultClusterRenderer<GeolocatedDbEntry> renderer = new ItemRenderer(activity, map, clusterManager);
        clusterManager.setRenderer(renderer);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        // This fragment's onMarkerClick and drag callbacks are attached to this marker collection.
        final MarkerManager.Collection collection = clusterManager.getMarkerManager().p();
        collection.setOnMarkerClickListener(this);
        collection.setOnMarkerDragListener(this);
        // Runs the first clustering pass with the new renderer in place.
        clusterManager.cluster();
        // Map-wide marker clicks and info-window events go to the marker manager, which passes
        // each marker event to the listener of the collection that holds the marker.
        map.setOnMarkerClickListener(clusterManager.getMarkerManager());
        map.setOnInfoWindowClickListener(clusterManager.getMarkerManager());
        map.setInfoWindowAdapter(clusterManager.getMarkerManager());
        //Must be launched after clusterManager is initialized
        if (!argsHandled && activity.handlingDeepLink) { //If there are arguments, try to use them to set the current selection
            final Bundle arguments = getArguments();
            Pair<Integer, Object> idAndSource = null;
            if (arguments != null) {
                // Both the id key and the source key must be present. Otherwise the arguments are
                // logged and ignored.
                if (arguments.containsKey(getString(R.string.intent_extra_id)) && arguments.containsKey(getString(R.string.intent_extra_source))) {
                    Object id = arguments.getString(getString(R.string.intent_extra_id), null);
                    // The id may be stored as a String or an int. Example: an int id of 42 makes
                    // getString return null, and getInt then yields 42. A missing int yields -1.
                    if (id == null) { //Now try to parse integers
                        id = arguments.getInt(getString(R.string.intent_extra_id), -1);
                    }
                    // The source defaults to -1 when it is not an int.
                    final int source = arguments.getInt(getString(R.string.intent_extra_source), -1);
                    Objects.toString(id);
                    idAndSource = new Pair<>(source, id);
                } else {
                    Log.e(MAPS_TAG, "Arguments but no id or no source: " + arguments);
                }
            }
            if (idAndSource != null) {
                final Integer argumentSource = idAndSource.first;
                if (argumentSource != null) {
                    final Object argumentId = idAndSource.second;
                    if (argumentId != null) {
                        final ScheduledExecutorService argumentPolling = Executors.newSingleThreadScheduledExecutor();
                        executors.add(argumentPolling);
                        // ArgumentTask runs at once and then every 1000 ms with the id and source.
                        // argsHandled is set only once polling has actually started.
                        argumentPolling.scheduleAtFixedRate(new ArgumentTask(this, argumentId, argumentSource, argumentPolling), 0, 1000, TimeUnit.MILLISECONDS);
                        argsHandled = true;
                    }
                }
            }
        }
        if (activity.hasLocationPermission()) {
            if (activity.hasLocationPermission()) {
                // With location permission granted, any secondary snackbar is dismissed and
                // location updates begin.
                final BaseTransientBottomBar snackbar = activity.secondarySnackbar;
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                activity.startLocationUpdates();
            }
        }
    }

    @Override
    public final boolean onMarkerClick(@NonNull final Marker marker) {
        Objects.toString(marker);
        Objects.toString(locationMarker);
        // Any marker other than the location marker goes to the cluster manager, and its result is
        // returned.
        if (locationMarker == null || !locationMarker.equals(marker)) { //These are clicks on the clusters
            return clusterManager.onMarkerClick(marker);
        } else {
            // Puts back the text that was stored for this marker.
            if (pendingText != null) {
                final DelayAutoCompleteTextView textView = getAutoCompleteView();
                if (textView != null) {
                    textView.setTextWithoutDropDown(pendingText);
                }
            }
            // When the animation finishes, MarkerOwner shows the confirmation dialog for this
            // marker.
            final GoogleMap.CancelableCallback callback = new MarkerOwner(marker);
            itemSelected = true;
            if (map.getCameraPosition().zoom < CLICK_ZOOM) {
                refreshCameraPosition(locationMarker.getPosition(), CLICK_ZOOM, callback);
            } else {
                refreshCameraPosition(locationMarker.getPosition(), null, callback);
            }
            // Returning true consumes the click, so the map does not run its default marker
            // handling.
            return true;
        }
    }

    @Override
    public final void onMapLongClick(final LatLng point) {
        // A long click does the same as a plain click: it moves the marker and geocodes its new
        // position.
        placeLocationMarker(point);
        startGeocoding(locationMarker.getPosition());
    }

    @Override
    public final void onCameraIdle() {
        // The padded refresh is queued before the cluster manager reclusters for the new camera.
        refreshClusters(null);
        clusterManager.onCameraIdle();
    }

    @Override
    public final void onMarkerDrag(final Marker marker) {
    }

    @Override
    public final void onMarkerDragEnd(final Marker marker) {
        // The marker's final position is geocoded, and the result replaces the text that was
        // cleared when the drag started.
        startGeocoding(marker.getPosition());
    }

    @Override
    public final void onMarkerDragStart(final Marker marker) {
        final TextView textView = getAutoCompleteView();
        if (textView != null) {
            // The search text and pendingText are cleared, so the old address is not shown or
            // restored for the moved marker.
            textView.setText("");
        }
        pendingText = null;
    }

    @Override
    public final void onStart() {
        if (getMapView() != null) {
            // The MapView's lifecycle is forwarded before super on start and resume, and before
            // super on stop and pause.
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
    public final void onPause() {
        if (getMapView() != null) {
            getMapView().onPause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        if (getMapView() != null) {
            getMapView().onResume();
        }
        // Does nothing while map is still null.
        refreshClusters(null);
        super.onResume();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // The MapView's low-memory call is forwarded after super.
        if (getMapView() != null) {
            getMapView().onLowMemory();
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        Objects.toString(outState);
        // Makes sure the nested bundle exists, so the MapView can write its state into it.
        // onCreateView reads it back under the same key.
        if (outState.getBundle("MapViewBundleKey") == null) {
            outState.putBundle("MapViewBundleKey", new Bundle());
        }

        if (getMapView() != null) {
            getMapView().onSaveInstanceState(outState.getBundle("MapViewBundleKey"));
        }
        super.onSaveInstanceState(outState);
        outState.toString();
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onViewStateRestored(final Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean needDismiss = false;
        // Handles either an Enter key-down event or the IME Done action. Any other action returns
        // false.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
            // With empty text, nothing is searched or saved, and false is returned.
            if (v.getText().length() == 0) {
                return false;
            }
            if (activity.isHistoryActivated()) {
                // Each submitted search text is saved to history when history is turned on.
                searchHistory.saveEntry(new SearchEntry(v.getText().toString(), searchHistory));
            }

            activity.hideKeyboard();
            final AutoCompleteTextView autoCompleteTextView = getAutoCompleteView();
            if (autoCompleteTextView != null)
                autoCompleteTextView.dismissDropDown(); //to close a previous opened suggestion popup

            // The search starts with the typed text, and focus moves to the map.
            startSearch(v.getText().toString());
            getMapView().requestFocus();

            needDismiss = true;
        }
        return needDismiss;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        // The keyboard is hidden whenever the search field loses focus.
        if (!hasFocus) {
            activity.hideKeyboard();
        }
    }

    @Override
    public final void onMapClick(@NonNull final LatLng point) {
        placeLocationMarker(point);
        startGeocoding(locationMarker.getPosition());
    }

    @Override
    public final void onLocationUpdatesStarted() {
        final ScheduledExecutorService polling = Executors.newSingleThreadScheduledExecutor();
        executors.add(polling);
        // Once location updates start, MapConnectedTask is polled every 1000 ms on its own
        // scheduler.
        polling.scheduleAtFixedRate(new MapConnectedTask(this, polling), 0, 1000, TimeUnit.MILLISECONDS);
    }

    //Refreshes clusters in the visible bounds, padded by their own size on each side
    public final void refreshClusters(@Nullable final TaskExecutor.TaskCallback<Void> callback) {
        final GoogleMap googleMap = map;
        // Does nothing until onMapReady has set the map.
        if (googleMap == null) {
            return;
        }

        final VisibleRegion region = googleMap.getProjection().getVisibleRegion();

        //Latitude and longitude bounds
        final LatLngBounds visibleBounds = region.latLngBounds;
        final LatLng northEast = visibleBounds.northeast;
        final double north = northEast.latitude;
        final LatLng southWest = visibleBounds.southwest;
        final double south = southWest.latitude;
        final double east = northEast.longitude;
        final double west = southWest.longitude;
        // The padding equals the visible span. Example: a view of latitude 48.8 to 48.9 and
        // longitude 2.3 to 2.4 pads to 48.7 to 49.0 and 2.2 to 2.5, three times the span on each
        // axis.
        final double latitudePadding = 1 * (north - south);
        final double longitudePadding = 1 * (east - west);

        //Pad the bounds
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(south - latitudePadding, west - longitudePadding));
        builder.include(new LatLng(north + latitudePadding, east + longitudePadding));
        final LatLngBounds paddedBounds = builder.build();

        // ClusterRefreshTask runs on the shared request queue. Its result goes to
        // VoteResultListener along with the optional callback.
        activity.requestQueue.execute(new ClusterRefreshTask(dataStore, itemMap, clusterManager, paddedBounds), new VoteResultListener(this, callback, 1));
    }

    /*
     * Animates the camera to the given point
     * @param point the center of the new camera position
     * @param zoom the zoom to set; zoom is not set if null
     * @param callback executed when the animation ends
     */
    public final void refreshCameraPosition(@NonNull final LatLng point, @Nullable final Float zoom, @Nullable final GoogleMap.CancelableCallback callback) {
        // The animation length comes from the anim_time resource. map must already be set.
        if (zoom == null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(point), getResources().getInteger(R.integer.anim_time), callback);
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoom), getResources().getInteger(R.integer.anim_time), callback);
        }
    }

    @Override
    public final void onClusterItemClick(@NonNull final ClusterItem item) {
        final GeolocatedDbEntry clickedItem = (GeolocatedDbEntry) item;

        // The keyboard is hidden and the selection is changed before the camera moves.
        activity.hideKeyboard();
        setSelectedItem(clickedItem);

        /* Change the selected entry and zoom/pan to the selection */
        itemSelected = true;
        // Uses the same zoom rule as markAndCenter. CameraCallback receives the end of the
        // animation.
        if (map.getCameraPosition().zoom < CLICK_ZOOM) {
            refreshCameraPosition(clickedItem.position, CLICK_ZOOM, new CameraCallback(this));
        } else {
            refreshCameraPosition(clickedItem.position, null, new CameraCallback(this));
        }
    }

    @Override
    public final void onClusterClick(final Cluster cluster) {
        // Zooms in one level, centred on the cluster. Example: a click at zoom 11 animates to zoom
        // 12.
        refreshCameraPosition(cluster.getPosition(), map.getCameraPosition().zoom + 1, null);
    }

    public final DelayAutoCompleteTextView getAutoCompleteView() {
        // The field is found through the activity, so it is null whenever this view is not
        // attached.
        return (DelayAutoCompleteTextView) activity.findViewById(R.id.mapview_autocomplete_tv);
    }

    public final MapView getMapView() {
        // Found in the fragment's own view, which still holds it in onDestroyView, after the view
        // has left the activity.
        return getView() == null ? null : getView().findViewById(R.id.mapview_map);
    }

    /**
     * Animation callback of a location-marker click. It keeps the clicked marker for the
     * confirmation dialog's OK listener.
     */
    public final class MarkerOwner implements GoogleMap.CancelableCallback {
        /**
         * Holds the enclosing fragment.
         */
        public final MapFragment fragment = MapFragment.this;
        public final Marker marker;

        public MarkerOwner(final Marker marker) {
            this.marker = marker;
        }

        @Override
        public final void onFinish() {
            // itemSelected is cleared on both completion paths. Only the completed path shows the
            // confirmation dialog.
            itemSelected = false;
            // The confirmation dialog is built with the custom alert style applied over the
            // activity.
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
            builder.setTitle(getString(R.string.collaborative_confirmation_title));
            builder.setMessage(getString(R.string.collaborative_confirmation_message));
            builder.setIcon(R.drawable.ic_marker_blue);
            // OK runs MarkerAddListener for this marker. Cancel has no listener and
            // only closes the dialog.
            final MarkerAddListener listener = new MarkerAddListener(this, marker);
            builder.setPositiveButton(android.R.string.ok, listener);
            builder.setNegativeButton(android.R.string.cancel, null);
            final AlertDialog confirmationDialog = builder.create();
            confirmationDialog.show();
        }

        @Override
        public final void onCancel() {
            itemSelected = false;
        }
    }
}
