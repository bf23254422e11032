/*
 * Tests that start the app from the launcher, with or without a simulated location, and check the
 * map screen. settleMap then waits until the map shows markers and no load is running. The tests
 * drive the map fragment directly through marker and map clicks, long presses, drags, camera
 * moves, typed search text and the closest-entry button. Sources other than the collaborative one
 * are loaded by clicking their refresh views in the preferences through inPreferences, which then
 * returns to the map and settles it again. Assertions read the markers, icons and camera, the
 * fragment's selection and data store, the search history, dialogs and the state of the
 * ClosestMarkerManager singleton.
 */
package app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.ni.trions.AppStart;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;
import com.ni.trions.autocomplete.DelayAutoCompleteTextView;

import app.manager.ClosestMarkerManager;
import app.places.CollaborativeDatabase;
import app.places.GeolocatedDbEntry;
import app.places.OsmDatabase;
import app.places.ParisDatabase;
import app.places.SearchEntry;
import app.search.SearchAdapter;
import app.tasks.ServerTask;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.server.ReplacementServer;

/**
 * Map screen jobs from the app's start: markers (J2), selection (J3), search (J6), long press and
 * collaborative add (J7), closest entry (J8); each job's test, then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /** Place de l'Hôtel de Ville. */
    static final LatLng HERE = new LatLng(48.8566, 2.3522);

    @Before
    public void fresh() {
        // The databases are process-wide singletons and the server keeps what was added: start anew.
        ParisDatabase.instance = null;
        OsmDatabase.instance = null;
        CollaborativeDatabase.instance = null;
        ReplacementServer.stop();
    }

    /** Starts the app; with a location, the permission is granted and the device is at the point. */
    static BaseActivity start(LatLng at) throws InterruptedException {
        // A null point grants no permission and simulates no fix, so the camera falls back to a
        // saved or default location.
        if (at != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            DetailsJobsTest.at(at);
        }
        BaseActivity activity = AppStart.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        settleMap(activity);
        return activity;
    }

    /** Settles until the map shows markers with no load under way and, with a location, has gone to it. */
    static void settleMap(BaseActivity activity) throws InterruptedException {
        // Loads and the move to the device finish over several settles, so this polls up to ten
        // rounds before giving up quietly.
        for (int i = 0; i < 10; i++) {
            AppStart.settle();
            MapFragment fragment = activity.getMapFragment();
            // With a last location the loop also waits for selectionPending. Without one, that
            // part holds at once.
            if (fragment.map != null && !fragment.map.getMarkers().isEmpty() && !fragment.loadingInProgress
                    && (activity.lastLocation == null || fragment.selectionPending)) {
                break;
            }
        }
        // This extra settle runs whether the loop broke early or ran out of rounds.
        AppStart.settle();
    }

    /** Clicks the given views of the preferences screen, then goes back to the map. */
    static void inPreferences(BaseActivity activity, int... viewIds) throws InterruptedException {
        activity.navigateTo("TRIONS_PREF");
        AppStart.settle();
        // The clicks run back to back with one settle after them, so two refreshes load in the
        // same round. With no ids, the call just leaves the map and returns to it.
        for (int id : viewIds) {
            activity.findViewById(id).performClick();
        }
        AppStart.settle();
        // Going back to the map rebuilds it through settleMap, so the markers and camera reflect
        // the changed preferences.
        activity.navigateTo("TRIONS_MAP");
        settleMap(activity);
    }

    /** The marker of the entry with the given key, or null. */
    static Marker marker(MapFragment fragment, String key) {
        for (Marker marker : fragment.map.getMarkers()) {
            if (key.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    static BitmapDescriptor icon(int drawable) {
        // Expected icons are built the same way the app builds them, so equals on the descriptor
        // compares resource ids.
        return BitmapDescriptorFactory.fromResource(drawable);
    }

    @Test
    public void markersOfEnabledSources() throws Exception {
        BaseActivity activity = start(HERE);
        MapFragment fragment = activity.getMapFragment();
        // The camera goes to the device at zoom 14; the collaborative entries are there from the start.
        assertEquals(HERE, fragment.map.getCameraPosition().target);
        assertEquals(14f, fragment.map.getCameraPosition().zoom, 0f);
        assertEquals(icon(R.drawable.marker_collab), marker(fragment, "1").getIcon());
        // This key is a Paris entry, absent until that source is refreshed.
        assertNull(marker(fragment, "6f1c2a90d4e3b8a1"));

        inPreferences(activity, R.id.img_paris_refresh, R.id.img_openstreetmap_refresh);
        fragment = activity.getMapFragment();
        // 27 markers in all once the Paris and OpenStreetMap sources are refreshed. The
        // collaborative, Paris and OSM keys below each get their own icon, and the OSM one is a
        // default marker with hue 120.
        assertEquals(27, fragment.map.getMarkers().size());
        assertEquals(icon(R.drawable.marker_push_pin), marker(fragment, "6f1c2a90d4e3b8a1").getIcon());
        assertEquals(icon(R.drawable.marker_push_pin_open), marker(fragment, "93ad4c0e17f2b5d8").getIcon());
        assertEquals(BitmapDescriptorFactory.defaultMarker(120f), marker(fragment, "4702100011").getIcon());
    }

    /** The loaded entry with the given key, or null. */
    static GeolocatedDbEntry entry(MapFragment fragment, String key) {
        for (GeolocatedDbEntry entry : fragment.dataStore.getAllEntries()) {
            if (key.equals(entry.key)) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void cameraStartsAtSavedLocationOrDefault() throws Exception {
        BaseActivity activity = start(null);
        MapFragment fragment = activity.getMapFragment();
        assertEquals(MapFragment.DEFAULT_LOCATION, fragment.map.getCameraPosition().target);
        assertEquals(12f, fragment.map.getCameraPosition().zoom, 0f);
        // The saved coordinates are applied only when the map is rebuilt, hence the empty round
        // trip through the preferences. A 1e-5 tolerance is used for the read-back.
        activity.savePreference(R.string.saved_last_location_lat, 48.85318);
        activity.savePreference(R.string.saved_last_location_long, 2.36913);
        inPreferences(activity);
        assertEquals(48.85318, fragment.map.getCameraPosition().target.latitude, 1e-5);
        assertEquals(2.36913, fragment.map.getCameraPosition().target.longitude, 1e-5);
    }

    @Test
    public void markersCoverTheVisibleRegionPaddedByItsSpan() throws Exception {
        BaseActivity activity = start(null);
        inPreferences(activity, R.id.img_paris_refresh);
        MapFragment fragment = activity.getMapFragment();
        // At zoom 16 the view spans about 0.023 degrees of longitude and 0.027 of latitude.
        fragment.map.animateCamera(CameraUpdateFactory.newLatLngZoom(HERE, 16f), 0, null);
        AppStart.settle();
        assertTrue(fragment.itemMap.contains(entry(fragment, "2c85e0f4a61d9b37"))); // 0.025 south
        assertTrue(fragment.itemMap.contains(entry(fragment, "6f1c2a90d4e3b8a1"))); // 0.019 east
        assertFalse(fragment.itemMap.contains(entry(fragment, "e5b2d70a8c13f964"))); // 0.056 west
        // An entry left out of itemMap also has no marker, and a kept one has a marker.
        assertNull(marker(fragment, "e5b2d70a8c13f964"));
        assertNotNull(marker(fragment, "2c85e0f4a61d9b37"));
    }

    @Test
    public void turningASourceOffDropsItsMarkersAndSelection() throws Exception {
        BaseActivity activity = start(HERE);
        inPreferences(activity, R.id.img_openstreetmap_refresh);
        MapFragment fragment = activity.getMapFragment();
        // The OpenStreetMap entry is selected before its source is switched off, to show the
        // selection goes with it.
        fragment.map.performMarkerClick(marker(fragment, "4702100011"));
        AppStart.settle();
        inPreferences(activity, R.id.open_street_map_CB);
        assertNull(fragment.selectedItem);
        assertNull(entry(fragment, "4702100011"));
        assertNull(marker(fragment, "4702100011"));
        // Only the three collaborative markers remain.
        assertEquals(3, fragment.map.getMarkers().size());
    }

    @Test
    public void entryClickSelectsItAndOpensItsDetails() throws Exception {
        BaseActivity activity = start(HERE);
        MapFragment fragment = activity.getMapFragment();
        Marker marker = marker(fragment, "2");
        // Returns true because the click is consumed, without the map's default marker behaviour.
        assertTrue(fragment.map.performMarkerClick(marker));
        assertEquals("2", fragment.selectedItem.key);
        assertEquals(icon(R.drawable.marker_collab_s), marker.getIcon());
        assertEquals(fragment.selectedItem.address, fragment.getAutoCompleteView().getText().toString());
        assertEquals(marker.getPosition(), fragment.map.getCameraPosition().target);
        // The click from the starting zoom of 14 moves the camera onto the marker at zoom 15.
        assertEquals(15f, fragment.map.getCameraPosition().zoom, 0f);
        // The details screen is opened after the click and exists only once the looper has run.
        AppStart.settle();
        Bundle arguments = activity.getSupportFragmentManager().findFragmentByTag("TRIONS_DETAILS").getArguments();
        // The details arguments carry source 3 and the key, the same pair a share link uses.
        assertEquals(3, arguments.getInt(activity.getString(R.string.intent_extra_source)));
        assertEquals("2", arguments.getString(activity.getString(R.string.intent_extra_id)));
    }

    @Test
    public void clusterClickZoomsInOneLevel() throws Exception {
        BaseActivity activity = start(null);
        inPreferences(activity, R.id.img_paris_refresh, R.id.img_openstreetmap_refresh);
        MapFragment fragment = activity.getMapFragment();
        Marker cluster = null;
        for (Marker marker : fragment.map.getMarkers()) {
            // A cluster is recognised by the default marker with hue 210; if several exist, the
            // last one wins.
            if (BitmapDescriptorFactory.defaultMarker(210f).equals(marker.getIcon())) {
                cluster = marker;
            }
        }
        assertTrue(fragment.map.performMarkerClick(cluster));
        assertEquals(cluster.getPosition(), fragment.map.getCameraPosition().target);
        // Without a location the map starts at zoom 12, so one level in gives 13, centred on the
        // cluster.
        assertEquals(13f, fragment.map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void closeEntryClickKeepsTheZoomAndRedrawsBothMarkers() throws Exception {
        BaseActivity activity = start(null);
        MapFragment fragment = activity.getMapFragment();
        fragment.map.performMarkerClick(marker(fragment, "2"));
        AppStart.settle();
        // Back on the map after a refresh, the new map draws the selection; a zoom of 17 is kept,
        // and the old selection is redrawn.
        inPreferences(activity, R.id.img_collaborative_refresh);
        // The rebuilt map draws entry 2 with the selected icon without another click.
        assertEquals(icon(R.drawable.marker_collab_s), marker(fragment, "2").getIcon());
        fragment.map.animateCamera(CameraUpdateFactory.newLatLngZoom(HERE, 17f), 0, null);
        fragment.map.performMarkerClick(marker(fragment, "1"));
        assertEquals(icon(R.drawable.marker_collab), marker(fragment, "2").getIcon());
        assertEquals(icon(R.drawable.marker_collab_s), marker(fragment, "1").getIcon());
        // A click from 14 ended at 15 in entryClickSelectsItAndOpensItsDetails; here the click
        // from 17 keeps 17.
        assertEquals(17f, fragment.map.getCameraPosition().zoom, 0f);
    }

    /** Types the text into the search field and lets the delayed filter and Places answer. */
    static DelayAutoCompleteTextView type(MapFragment fragment, String text) throws InterruptedException {
        DelayAutoCompleteTextView field = fragment.getAutoCompleteView();
        field.setText(text);
        // Advances the paused main looper by 750 ms so the field's delayed filter fires. The
        // settle then lets the Places answer arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        AppStart.settle();
        return field;
    }

    @Test
    public void searchSuggestsPlacesAndCentresOnThePick() throws Exception {
        BaseActivity activity = start(HERE);
        MapFragment fragment = activity.getMapFragment();
        DelayAutoCompleteTextView field = fragment.getAutoCompleteView();
        field.setText("Bastille");
        // Right after setText, before any delay has passed, the loading indicator is already
        // showing. type() sets the same text again and waits.
        assertEquals(View.VISIBLE, field.loadingIndicator.getVisibility());
        field = type(fragment, "Bastille");
        assertEquals(View.GONE, field.loadingIndicator.getVisibility());
        SearchEntry suggestion = (SearchEntry) field.getAdapter().getItem(0);
        assertEquals("Place de la Bastille", suggestion.primary);
        // The user taps the suggestion's row.
        ListView list = new ListView(activity);
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
        AppStart.settle();
        LatLng bastille = new LatLng(48.85318, 2.36913);
        assertEquals(bastille, fragment.locationMarker.getPosition());
        assertEquals(bastille, fragment.map.getCameraPosition().target);
        assertEquals(15f, fragment.map.getCameraPosition().zoom, 0f);
        assertEquals(suggestion.address, field.getText().toString());
        // The pick is recorded in the history under its address, together with its Places id.
        assertEquals(suggestion.googleId, fragment.searchHistory.findByKey(suggestion.address).googleId);
    }

    @Test
    public void enterSearchesTheTextRecordedFirstAndHistorySuggestsIt() throws Exception {
        BaseActivity activity = start(null);
        MapFragment fragment = activity.getMapFragment();
        DelayAutoCompleteTextView field = type(fragment, "Nat");
        assertEquals(View.GONE, field.loadingIndicator.getVisibility());
        // "Nat" yields no suggestions, so the adapter is empty and the indicator is hidden again.
        assertEquals(0, field.getAdapter().getCount());
        field.setText("Nation");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The typed text is recorded in the history as soon as Done is pressed, before any answer
        // arrives.
        assertNotNull(fragment.searchHistory.findByKey("Nation"));
        AppStart.settle();
        String nation = "Place de la Nation, 75011 Paris, France";
        assertEquals(new LatLng(48.84844, 2.39590), fragment.map.getCameraPosition().target);
        assertEquals(nation, field.getText().toString());
        // Once geocoded, the record is found under the full address and keeps the typed text as
        // its lemma.
        assertEquals("Nation", fragment.searchHistory.findByKey(nation).lemma);
        // The history row comes before the Places predictions.
        SearchAdapter adapter = (SearchAdapter) type(fragment, "Place de la").getAdapter();
        assertEquals(nation, adapter.getItem(0).address);
        // One history row is listed first, followed by at least one Places prediction.
        assertEquals(1, adapter.historyEntries.size());
        assertTrue(adapter.getCount() > 1);
        activity.findViewById(R.id.mapview_autocomplete_clear_image).performClick();
        assertEquals("", field.getText().toString());
        // The clear image empties the field and hides itself.
        assertEquals(View.GONE, activity.findViewById(R.id.mapview_autocomplete_clear_image).getVisibility());
        // A history row without a place id is searched by its text.
        field.setText("Nowhere");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppStart.settle();
        ListView list = new ListView(activity);
        list.setAdapter(type(fragment, "Nowh").getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, 0, 0);
        AppStart.settle();
        // The history row for "Nowhere" has no place id, so tapping it starts a search by its
        // text; this is counted in loadCount.
        assertEquals(3, fragment.loadCount);
        // With history off nothing is recorded.
        activity.savePreference(R.string.saved_is_history_activated, false);
        field.setText("Italie");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With history off, Done records nothing, checked before the answer is settled.
        assertNull(fragment.searchHistory.findByKey("Italie"));
        // History turned back on before the result comes: the map still goes there, nothing is recorded.
        activity.savePreference(R.string.saved_is_history_activated, true);
        AppStart.settle();
        assertEquals(new LatLng(48.83108, 2.35570), fragment.map.getCameraPosition().target);
        // The search still moves the camera, but because history was off when Done was pressed,
        // switching it back on before the answer comes leaves the text unrecorded.
        assertNull(fragment.searchHistory.findByKey("Italie"));
    }

    static String dialogText(BaseActivity activity, int textId) {
        // Reads the given text view of the activity's current dialog; it fails if that dialog
        // lacks the view.
        return ((TextView) activity.currentDialog.findViewById(textId)).getText().toString();
    }

    @Test
    public void longPressAddsACollaborativeEntryWhenSignedIn() throws Exception {
        BaseActivity activity = start(null);
        ((NavigationView) activity.findViewById(R.id.base_nav_view)).getMenu().performIdentifierAction(R.id.nav_sign_in, 0);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                GoogleSignIn.resultIntent(activity, "100000000000000000009", "Tester", null, "token"));
        AppStart.settle();
        MapFragment fragment = activity.getMapFragment();
        LatLng point = new LatLng(48.8540, 2.3700);
        // A long press places the red location marker at the pressed point and reverse-geocodes it
        // into the search field.
        fragment.map.performMapLongClick(point);
        AppStart.settle();
        Marker marker = fragment.locationMarker;
        assertEquals(point, marker.getPosition());
        assertEquals(icon(R.drawable.ic_marker_red), marker.getIcon());
        assertEquals("Place de la Bastille, 75011 Paris, France", fragment.getAutoCompleteView().getText().toString());
        LatLng moved = new LatLng(48.8470, 2.3950);
        // Dragging the marker geocodes its new position again, replacing the address.
        fragment.map.performMarkerDrag(marker, moved);
        AppStart.settle();
        String nation = "Place de la Nation, 75011 Paris, France";
        assertEquals(nation, fragment.getAutoCompleteView().getText().toString());
        // Clicking the location marker centres on it at zoom 15 and opens a confirmation dialog,
        // which is the latest dialog.
        assertTrue(fragment.map.performMarkerClick(marker));
        AppStart.settle();
        assertEquals(moved, fragment.map.getCameraPosition().target);
        assertEquals(15f, fragment.map.getCameraPosition().zoom, 0f);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleMap(activity);
        assertEquals(activity.getString(R.string.collaborative_add_succeeded), dialogText(activity, R.id.alert_dialog_info_text));
        // After a successful add, the temporary marker is removed and the entry comes back as a
        // real marker.
        assertFalse(fragment.map.getMarkers().contains(marker));
        // The new entry gets key "4", after the existing 1, 2 and 3. It keeps the dragged position
        // and address, and its icon differs from entry 1's marker_collab.
        GeolocatedDbEntry added = entry(fragment, "4");
        assertEquals(nation, added.address);
        assertEquals(moved, added.position);
        assertEquals(icon(R.drawable.marker_collab_u), marker(fragment, "4").getIcon());
    }

    @Test
    public void addingAnEntryNeedsASignIn() throws Exception {
        BaseActivity activity = start(null);
        MapFragment fragment = activity.getMapFragment();
        fragment.map.performMapLongClick(HERE);
        AppStart.settle();
        Marker marker = fragment.locationMarker;
        fragment.map.performMarkerClick(marker);
        AppStart.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // Confirming without a sign-in shows an error, removes the temporary marker and leaves the
        // three entries as they were.
        assertEquals(activity.getString(R.string.collaborative_not_signed_in), dialogText(activity, R.id.alert_dialog_error_text));
        assertFalse(fragment.map.getMarkers().contains(marker));
        assertEquals(3, fragment.dataStore.getAllEntries().size());
    }

    /** 424 m from entry 1 and 523 m from entry 3 as the crow flies, 600 m and 530 m by road. */
    static final LatLng BETWEEN = new LatLng(48.8545, 2.3490);

    @Test
    public void closestByRouteSelectsTheShortestRoute() throws Exception {
        BaseActivity activity = start(BETWEEN);
        MapFragment fragment = activity.getMapFragment();
        activity.findViewById(R.id.mapview_closest_img).performClick();
        // The manager singleton's dialog shows while the routes are requested and closes once they
        // have answered.
        AlertDialog dialog = ClosestMarkerManager.instance.activeDialog;
        assertTrue(dialog.isShowing());
        AppStart.settle();
        assertFalse(dialog.isShowing());
        // Progress reaches 3, one per collaborative entry.
        assertEquals(3, ((ProgressBar) dialog.findViewById(R.id.closest_progress)).getProgress());
        // Entry 1 is nearer in a straight line (424 m against 523 m), but entry 3 wins by road
        // (530 m against 600 m).
        assertEquals("3", fragment.selectedItem.key);
        assertEquals(fragment.selectedItem.position, fragment.map.getCameraPosition().target);
        assertEquals(15f, fragment.map.getCameraPosition().zoom, 0f);
        // A first entry without a price is not picked over a priced one.
        SparseArray<Pair<GeolocatedDbEntry, Double>> prices = ClosestMarkerManager.instance.markerPrices;
        // Slot 0 is overwritten with entry 1 and a null price; findCheapestMarker still returns
        // entry 3.
        prices.put(0, new Pair<>(entry(fragment, "1"), null));
        assertEquals("3", ClosestMarkerManager.instance.findCheapestMarker().key);
    }

    @Test
    public void closestFlyingSelectsTheNearestInStraightLine() throws Exception {
        BaseActivity activity = start(BETWEEN);
        // With the saved closest mode set to 4, no dialog is showing right after the click, and
        // entry 1, nearest in a straight line at 424 m, is selected.
        activity.savePreference(R.string.saved_closest_mode, 4);
        activity.findViewById(R.id.mapview_closest_img).performClick();
        assertFalse(ClosestMarkerManager.instance.activeDialog.isShowing());
        assertEquals("1", activity.getMapFragment().selectedItem.key);
        assertEquals(15f, activity.getMapFragment().map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void closestWithoutARouteFallsBackToTheStraightLine() throws Exception {
        BaseActivity activity = start(BETWEEN);
        activity.findViewById(R.id.mapview_closest_img).performClick();
        ClosestMarkerManager manager = ClosestMarkerManager.instance;
        // A directions answer without any route ends the search before the others are read.
        new ActivityCallback(2, manager).onResult(new ServerTask.TaskResult(0, manager.lookupCount, "{\"routes\":[]}"));
        assertFalse(manager.activeDialog.isShowing());
        AppStart.settle();
        assertEquals("1", activity.getMapFragment().selectedItem.key);
    }

    @Test
    public void closestDoesNothingWithoutLocationOrNetworkOrOnceCancelled() throws Exception {
        BaseActivity activity = start(BETWEEN);
        View closest = activity.findViewById(R.id.mapview_closest_img);
        // The dialog exists before any click here and is the same object shown later.
        AlertDialog dialog = ClosestMarkerManager.instance.activeDialog;
        Location location = activity.lastLocation;
        // With no last location the click does nothing; the location is then restored for the next
        // check.
        activity.lastLocation = null;
        closest.performClick();
        activity.lastLocation = location;
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Empty network capabilities make the device look offline, so this click does nothing
        // either.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        closest.performClick();
        assertFalse(dialog.isShowing());
        AppStart.online();
        closest.performClick();
        assertTrue(dialog.isShowing());
        // The user cancels the dialog before the answers are read.
        dialog.dismiss();
        // dismiss() does not call the cancel listener, so the test calls it directly to stand for
        // the user's cancel.
        shadowOf(dialog).getOnCancelListener().onCancel(dialog);
        AppStart.settle();
        // Answers that settle after the cancel select nothing.
        assertNull(activity.getMapFragment().selectedItem);
    }
}
