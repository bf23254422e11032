/*
 * These tests start the app through AppStart.launch, which brings the server up, reports the
 * device online, and opens BaseActivity by way of IntroActivity. They then act on BaseActivity
 * through its menu, activity results, permission results, the shadow location and connectivity
 * services, deep links and the preference store. Each step that starts background work is followed
 * by AppStart.settle, so the checks see the answers. The location test counts calls to an added
 * location listener to check that each permission, fix or provider change reaches the listeners.
 * Preference values are saved and read back through BaseActivity's own helpers.
 */
package com.ni.trions.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.R.id;
import com.google.android.material.navigation.NavigationView;
import com.ni.trions.AppStart;
import com.ni.trions.R;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.details.DetailsFragment;
import app.places.CollaborativeEntry;
import app.places.EntryDatabaseHelper;
import stubs.server.ReplacementServer;

/**
 * J14 sign-in/out, J15 location, J16 deep link and the preferences store of BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Account id placed in the sign-in result; the server's collaborative entry with key "1" is
     * expected to belong to it.
     */
    static final String USER = "100000000000000000001";

    /**
     * Builds a deep link as the share URL plus "?" and the query, so "src=3&id=2" is appended
     * after a question mark.
     */
    static Uri link(String query) {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.details_share_url) + "?" + query);
    }

    /** Whether the collaborative entry the activity holds under the key is flagged as the account's own. */
    static boolean created(BaseActivity activity, String key) {
        // Handler 3 holds the collaborative entries. queryEntries with no filter returns them
        // keyed by entry key, so a key that is not there throws here instead of giving false.
        EntryDatabaseHelper<?> db = (EntryDatabaseHelper<?>) activity.databaseHandlers.getHandler(3);
        return ((CollaborativeEntry) db.queryEntries(null, null, null).get(key)).creator;
    }

    @Test
    public void signInSetsTheAccountAndSignOutClearsIt() throws Exception {
        BaseActivity activity = AppStart.launch(new Intent(Intent.ACTION_MAIN));
        Menu menu = ((NavigationView) activity.findViewById(R.id.base_nav_view)).getMenu();
        // Pressing the sign-in item while signed out starts the sign-in screen for a result.
        menu.performIdentifierAction(R.id.nav_sign_in, 0);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled sign-in leaves the account unset.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertNull(activity.userAccount);
        // The account's photo URL points at the server, so the photo the menu shows can be checked
        // for size.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, GoogleSignIn.resultIntent(activity, USER, "Ada",
                "http://127.0.0.1:" + ReplacementServer.PORT + "/photo.png", "token"));
        AppStart.settle();
        MenuItem item = menu.findItem(R.id.nav_sign_in);
        assertEquals("Ada", item.getTitle().toString());
        // After sign-in the menu item shows the account name and, as its action view, the 64-pixel
        // photo.
        assertEquals(64, ((BitmapDrawable) ((ImageView) item.getActionView()).getDrawable()).getBitmap().getWidth());
        // Signing in refreshes the collaborative entries as this account, so entry "1" becomes its
        // own.
        assertTrue(created(activity, "1"));

        // The next start uses the cached account.
        BaseActivity next = AppStart.launch(new Intent(Intent.ACTION_MAIN));
        menu = ((NavigationView) next.findViewById(R.id.base_nav_view)).getMenu();
        assertEquals("Ada", menu.findItem(R.id.nav_sign_in).getTitle().toString());
        assertEquals(USER, next.getAccountId());
        // Pressing the same item while signed in signs out. This resets the title, drops the photo
        // and the cached account, and clears the ownership flag.
        menu.performIdentifierAction(R.id.nav_sign_in, 0);
        AppStart.settle();
        assertEquals(next.getString(R.string.title_sign_in), menu.findItem(R.id.nav_sign_in).getTitle().toString());
        assertNull(menu.findItem(R.id.nav_sign_in).getActionView());
        assertNull(next.userAccount);
        assertNull(GoogleSignIn.getLastSignedInAccount(next));
        assertFalse(created(next, "1"));
    }

    @Test
    public void locationPermissionUpdatesAndSettings() throws Exception {
        BaseActivity activity = AppStart.launch(new Intent(Intent.ACTION_MAIN));
        // A one-element array so the listener lambda can count calls.
        int[] told = {0};
        activity.locationListeners.add(() -> told[0]++);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // At launch the activity asks for these five permissions in this order.
        assertEquals(Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE), Arrays.asList(asked.requestedPermissions));
        // -1 is PERMISSION_DENIED for all five, which must bring up the secondary snackbar.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1, -1, -1});
        AppStart.settle();
        assertTrue(activity.secondarySnackbar.isShownOrQueued());
        // The snackbar's action asks for the permissions again, giving a new request object.
        activity.secondarySnackbar.getView().findViewById(id.snackbar_action).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(asked, again);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        here.setTime(1000);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A new int[5] is all zeros, which is PERMISSION_GRANTED for all five. With a last known
        // fix in place, the listener is told once and the map centres on it.
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[5]);
        AppStart.settle();
        assertEquals(1, told[0]);
        assertFalse(activity.secondarySnackbar.isShownOrQueued());
        assertEquals(48.8566, activity.lastLocation.getLatitude(), 1e-9);
        LatLng target = activity.getMapFragment().map.getCameraPosition().target;
        assertEquals(2.3522, target.longitude, 1e-6);
        Location moved = new Location(here);
        moved.setLatitude(48.86);
        moved.setTime(2000);
        // A later fix with a newer time replaces lastLocation.
        shadowOf(manager).simulateLocation(moved);
        AppStart.settle();
        assertEquals(48.86, activity.lastLocation.getLatitude(), 1e-9);

        // Android hands the receiver the activity it was registered with (Robolectric hands its base context).
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity.gpsReceiver.onReceive(activity, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // The provider change counts as a second notice to the listeners.
        assertEquals(2, told[0]);

        // With every provider off, the settings check of the change asks for the resolution.
        AppStart.settle();
        // With both providers off, the settings check launches its resolution. The request code of
        // that launch is used to answer it.
        int request = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // Declining the resolution shows the snackbar again; accepting it notifies the listeners a
        // third time.
        activity.getActivityResultRegistry().dispatchResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(activity.secondarySnackbar.isShownOrQueued());
        activity.getActivityResultRegistry().dispatchResult(request, Activity.RESULT_OK, null);
        AppStart.settle();
        assertEquals(3, told[0]);

        assertTrue(activity.isNetworkAvailable());
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Internet without VALIDATED must count as offline, as isNetworkAvailable needs both
        // capabilities.
        NetworkCapabilities unvalidated = ShadowNetworkCapabilities.newInstance();
        shadowOf(unvalidated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), unvalidated);
        assertFalse(activity.isNetworkAvailable());
    }

    @Test
    public void deepLinkOpensTheEntryThroughTheMap() throws Exception {
        // The first start fetches the collaborative entries.
        AppStart.launch(new Intent(Intent.ACTION_MAIN));
        // Source 3 with id "2" names a collaborative entry.
        Uri link = link("src=3&id=2");
        BaseActivity activity = AppStart.launch(new Intent(Intent.ACTION_VIEW, link));
        assertEquals(link, activity.getIntent().getData());
        // A real-time pause before settling gives the link's background work time to answer.
        Thread.sleep(1500);
        AppStart.settle();
        DetailsFragment details = (DetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("TRIONS_DETAILS");
        assertTrue(details.isResumed());
        assertEquals("2", details.selectedEntry.key);
    }

    @Test
    public void badDeepLinksShowTheError() throws Exception {
        // Four cases: source 9, a non-numeric source, a missing id, and id 404. Each must end in
        // the intent error dialog with deep-link handling switched off.
        for (String query : new String[]{"src=9&id=1", "src=one&id=1", "src=3", "src=3&id=404"}) {
            BaseActivity activity = AppStart.launch(new Intent(Intent.ACTION_VIEW, link(query)));
            // The query is the assertion message, so a failure names the link that caused it.
            assertTrue(query, activity.currentDialog.isShowing());
            TextView text = activity.currentDialog.findViewById(R.id.alert_dialog_error_text);
            assertEquals(query, activity.getString(R.string.error_intent_uri), text.getText().toString());
            assertFalse(activity.handlingDeepLink);
        }
    }

    @Test
    public void preferencesRoundTripAndUnknownTypesAreNotWritten() throws Exception {
        BaseActivity activity = AppStart.launch(new Intent(Intent.ACTION_MAIN));
        // Defaults when nothing is saved: trip mode 1, the given default for a double, and history
        // switched on.
        assertEquals(1, activity.getIntPreference(R.string.saved_trip_mode));
        assertEquals(7.5, activity.getDoublePreference(R.string.saved_last_location_lat, 7.5), 0);
        assertTrue(activity.isHistoryActivated());
        activity.savePreference(R.string.saved_trip_mode, 3);
        activity.savePreference(R.string.saved_paris_last_update_timestamp, 1700000000123L);
        activity.savePreference(R.string.saved_is_history_activated, false);
        activity.savePreference(R.string.saved_last_location_lat, 48.856613);
        // A float is saved and read back as a double; 2.35f is about 2.3499999, hence the
        // tolerance.
        activity.savePreference(R.string.saved_last_location_long, 2.35f);
        activity.savePreference(R.string.saved_travel_mode, "walking");
        assertEquals(3, activity.getIntPreference(R.string.saved_trip_mode));
        assertEquals(1700000000123L, activity.getLongPreference(R.string.saved_paris_last_update_timestamp, 0));
        assertFalse(activity.isHistoryActivated());
        assertEquals(48.856613, activity.getDoublePreference(R.string.saved_last_location_lat, 0), 1e-5);
        assertEquals(2.35, activity.getDoublePreference(R.string.saved_last_location_long, 0), 1e-6);
        // A string is written as is, under the resource's key.
        assertEquals("walking", activity.getPreferences().getString("saved_travel_mode", null));
        // A value of another type reads as the default.
        assertEquals(1, activity.getIntPreference(R.string.saved_travel_mode));
        // Database ids come back the same whether saved as an int array or as a set.
        activity.savePreference(R.string.saved_databases, new int[]{2});
        assertArrayEquals(new int[]{2}, activity.loadDatabaseIds(null));
        activity.savePreference(R.string.saved_databases, Set.of(3));
        assertArrayEquals(new int[]{3}, activity.loadDatabaseIds(null));

        // The backup change count is taken before the save, so an unwritten type must leave it
        // unchanged.
        BackupManager backup = new BackupManager(activity);
        int changes = shadowOf(backup).getDataChangedCount();
        // A char is not one of the handled types, so nothing is stored and the backup service is
        // not told.
        activity.savePreference(R.string.saved_closest_mode, 'x');
        assertFalse(activity.getPreferences().contains(activity.getString(R.string.saved_closest_mode)));
        assertEquals(changes, shadowOf(backup).getDataChangedCount());
    }
}
