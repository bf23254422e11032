/*
 * Tests that drive the launched app through Robolectric, from the map or from a share link, and
 * check the details screen, Street View, votes and deletion. Before each test, fresh() resets the
 * shared database singletons and the replacement server, grants both location permissions and
 * places the simulated device at HERE. The app is then started from the launcher or by an
 * ACTION_VIEW share link. Helpers locate the details fragment by its "TRIONS_DETAILS" tag, tap
 * markers, click views and read texts, and call AppStart.settle() after each step so background
 * work finishes before assertions run. Results are read from the screen, the current dialog and
 * the collaborative entry that the activity's database handlers hold under source 3.
 */
package app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.material.navigation.NavigationView;
import com.ni.trions.AppStart;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.places.CollaborativeDatabase;
import app.places.CollaborativeEntry;
import app.places.OsmDatabase;
import app.places.ParisDatabase;
import app.tasks.VoteTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ReplacementServer;

/**
 * Details (J4), Street View (J5), votes (J9) and delete (J10) from the app's start: an entry tapped on
 * the map or opened by a share link. Collaborative entries 1, 2, 3 are created by accounts …001, …002
 * and …003; …001 up-voted 2 and down-voted 3.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest {
    /** Place de l'Hôtel de Ville; entry 1 lies 133 m away by the directions route. */
    static final LatLng HERE = new LatLng(48.8566, 2.3522);
    /**
     * ME ends in …001, so by the class comment it created entry 1, up-voted 2 and down-voted 3.
     * OTHER is …002, which did not create entry 1, and deleteRefusedOrFailed depends on that.
     */
    static final String ME = "100000000000000000001", OTHER = "100000000000000000002";
    /**
     * Reassigned by start() and by every link(), so the helpers work on the activity from the
     * latest launch.
     */
    BaseActivity activity;

    /**
     * The static instance fields outlive a test, so without this reset a vote, geocoded address or
     * deletion made in one test would still be there in the next.
     */
    @Before
    public void fresh() {
        ParisDatabase.instance = null;
        OsmDatabase.instance = null;
        CollaborativeDatabase.instance = null;
        ReplacementServer.stop();
        // This flag is static and streetViewTurnsTowardEntryAndCloses sets it to false, so each
        // test restores it here.
        StreetViewPanorama.panoramasAvailable = true;
        // The permissions are granted before the location is simulated and before any launch, so
        // the app can read the device position at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        at(HERE);
    }

    /**
     * Static so MapScreenTest.start can place the device the same way; each call pushes a new
     * GPS-provider fix stamped with the current time through the LocationManager shadow.
     */
    static void at(LatLng point) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Starts the app from the launcher; the collaborative entries are fetched on the way. */
    void start() throws InterruptedException {
        activity = AppStart.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Taps the entry's marker on the map and returns the details screen it opens. */
    DetailsFragment tap(String key) throws InterruptedException {
        MapFragment map = activity.getMapFragment();
        // Every marker whose title equals the key is clicked, because markers carry entry keys as
        // titles. If none matches, nothing is clicked and details() may return null or an older
        // screen.
        for (Marker marker : map.map.getMarkers()) {
            if (key.equals(marker.getTitle())) {
                map.map.performMarkerClick(marker);
            }
        }
        AppStart.settle();
        return details();
    }

    /** Opens the share link of the entry, as another app would. */
    DetailsFragment link(int source, String key) throws InterruptedException {
        // For link(3, "2") the URI is the details_share_url string followed by "?src=3&id=2". Each
        // call launches a new activity and replaces the field.
        activity = AppStart.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(RuntimeEnvironment.getApplication()
                .getString(R.string.details_share_url) + "?src=" + source + "&id=" + key)));
        // The details screen appears only after the entry has been looked up in the background, so
        // a single settle may not be enough.
        until(() -> details() != null);
        AppStart.settle();
        return details();
    }

    /** Lets the app work until the condition holds (the background tasks answer in their own time). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten rounds without failing, so the caller's next assertion reports a
        // condition that never held.
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
            AppStart.settle();
        }
    }

    DetailsFragment details() {
        // Returns null when no fragment has this tag, since a null reference passes the cast.
        return (DetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("TRIONS_DETAILS");
    }

    /** Signs in through the drawer's sign-in item; the sign-in screen answers with the account. */
    void signIn(String id) throws InterruptedException {
        // The account result is built first and has the token "token" + id. It answers whatever
        // the sign-in item starts.
        Intent account = GoogleSignIn.resultIntent(activity, id, "Tester", null, "token" + id);
        ((NavigationView) activity.findViewById(R.id.base_nav_view)).getMenu().performIdentifierAction(R.id.nav_sign_in, 0);
        // Relies on the sign-in screen being the next started activity in the shadow's queue; it
        // is answered with RESULT_OK and the account, as a real sign-in screen would answer.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, account);
        AppStart.settle();
    }

    void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        AppStart.settle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the info or error dialog on screen. */
    String dialog() {
        // The error text is looked for first and the info text second, so the current dialog must
        // hold one of the two.
        TextView error = activity.currentDialog.findViewById(R.id.alert_dialog_error_text);
        return (error != null ? error : (TextView) activity.currentDialog.findViewById(R.id.alert_dialog_info_text))
                .getText().toString();
    }

    /** The last line drawn. */
    List<LatLng> line(DetailsFragment details) {
        // Throws if no line has been drawn yet. After a round trip it returns the second leg only.
        return details.polylines.get(details.polylines.size() - 1).getPoints();
    }

    int drawable(TextView view) {
        // Index 0 of getCompoundDrawablesRelative() is the start-side drawable; the shadow gives
        // back the resource id it was inflated from.
        return shadowOf(view.getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    CollaborativeEntry stored(String key) {
        // Source 3 holds the collaborative entries. The result is null once the entry is deleted,
        // which creatorDeletesOwnEntry asserts.
        return (CollaborativeEntry) activity.databaseHandlers.findEntryByKey(3, key);
    }

    @Test
    public void detailsShowAddressVotesAndRoute() throws Exception {
        start();
        DetailsFragment details = tap("1");
        LatLng entry = details.selectedEntry.position;
        assertEquals("Rue de la Verrerie, 75004 Paris", text(R.id.details_tv_approx_address));
        assertFalse(shown(R.id.details_loading_address));
        assertTrue(shown(R.id.details_image_copy));
        assertFalse(shown(R.id.tv_detail_state));
        assertEquals("2", text(R.id.details_tv_vote_up));
        assertEquals("0", text(R.id.details_tv_vote_down));
        // No account is signed in during this test, so the delete image stays hidden even though
        // entry 1 has a creator.
        assertFalse(shown(R.id.details_image_delete));
        // Walking to the entry (the saved modes): one route from the device, its totals and elevation.
        assertEquals(1, details.polylines.size());
        assertEquals(HERE, line(details).get(0));
        assertEquals(entry, line(details).get(line(details).size() - 1));
        assertEquals("(133 m)", text(R.id.details_tv_dist_path));
        assertEquals("2 min", text(R.id.details_tv_duration));
        assertEquals("+2 m", text(R.id.details_tv_elevation_pos));
        // Both elevation totals are shown with a sign, so a descent of nothing reads "-0 m".
        assertEquals("-0 m", text(R.id.details_tv_elevation_neg));
        assertTrue(activity.findViewById(R.id.details_bounds_image).isEnabled());
    }

    @Test
    public void missingAddressIsGeocodedAndStored() throws Exception {
        start();
        CollaborativeEntry entry = stored("2");
        // Clearing the stored address through the entry's own handler makes the details screen
        // geocode it again and write the result back, which is checked on the stored copy below.
        entry.handler.updateAddress(entry, "");
        tap("2");
        assertEquals("Place de la République, 75003 Paris, France", text(R.id.details_tv_approx_address));
        assertEquals("Place de la République, 75003 Paris, France", stored("2").address);
        assertFalse(shown(R.id.details_loading_address));
        assertTrue(shown(R.id.details_image_copy));
    }

    @Test
    public void parisStateShownWhenOutOfService() throws Exception {
        start();
        activity.navigateTo("TRIONS_PREF");
        AppStart.settle();
        // The Paris source is loaded from the preferences screen, and the wait ends once its
        // database holds 12 entries.
        click(R.id.img_paris_refresh);
        until(() -> ParisDatabase.instance.getCount() == 12);
        // Source 1 opens a Paris entry; the keys are used as they stand. The first entry shows a
        // state line and hides the vote area, and the second shows no state line.
        link(1, "93ad4c0e17f2b5d8");
        assertEquals("4 rue de Rivoli 75004", text(R.id.details_tv_approx_address));
        assertTrue(shown(R.id.tv_detail_state));
        assertEquals("State: Hors service", text(R.id.tv_detail_state));
        assertFalse(shown(R.id.details_layout_vote));
        link(1, "6f1c2a90d4e3b8a1");
        assertFalse(shown(R.id.tv_detail_state));
    }

    @Test
    public void entryGoneBeforeItsDetailsOpen() throws Exception {
        start();
        MapFragment map = activity.getMapFragment();
        for (Marker marker : map.map.getMarkers()) {
            if ("2".equals(marker.getTitle())) {
                // The marker is clicked and the entry removed before any settle, so the details
                // screen opens on a key that no longer resolves. It is left with no selected entry
                // and no vote area.
                map.map.performMarkerClick(marker);
            }
        }
        stored("2").handler.removeById("2");
        AppStart.settle();
        assertNull(details().selectedEntry);
        assertFalse(shown(R.id.details_layout_vote));
    }

    @Test
    public void routePerTravelAndTripMode() throws Exception {
        start();
        DetailsFragment details = tap("1");
        LatLng entry = details.selectedEntry.position;
        // The travel modes are offered for the way back from the entry.
        click(R.id.details_image_retour);
        assertTrue(shown(R.id.details_image_bicycling));
        // After switching to the way back, the line starts at the entry and ends at the device,
        // the reverse of the first route.
        assertEquals(entry, line(details).get(0));
        assertEquals(HERE, line(details).get(line(details).size() - 1));
        click(R.id.details_image_bicycling);
        assertEquals("(133 m)", text(R.id.details_tv_dist_path));
        // Same 133 m path for all three modes, but the duration depends on the mode: 2 min
        // walking, 32 s by bicycle, 16 s driving.
        assertEquals("32 s", text(R.id.details_tv_duration));
        click(R.id.details_image_driving);
        assertEquals("16 s", text(R.id.details_tv_duration));
        // Flying: a straight line, measured here, no request.
        click(R.id.details_image_flying);
        assertEquals(List.of(entry, HERE), line(details));
        float[] straight = new float[1];
        // The expected flying distance is computed here with the same platform call and rounded,
        // so the check does not depend on a fixed figure.
        Location.distanceBetween(HERE.latitude, HERE.longitude, entry.latitude, entry.longitude, straight);
        assertEquals("(" + Math.round(straight[0]) + " m)", text(R.id.details_tv_dist_path));
        // Round trip: both legs drawn and summed.
        click(R.id.details_image_walking);
        int lines = details.polylines.size();
        click(R.id.details_image_aller_retour);
        // The round trip adds two polylines, one per leg. Its totals are the one-way values
        // doubled: 2 × 133 m = 266 m and 2 × 2 min = 4 min.
        assertEquals(lines + 2, details.polylines.size());
        assertEquals("(266 m)", text(R.id.details_tv_dist_path));
        assertEquals("4 min", text(R.id.details_tv_duration));
        // The images switch modes here only; the saved modes are the preferences' business.
        assertEquals(1, activity.getIntPreference(R.string.saved_travel_mode));
        assertEquals(1, activity.getIntPreference(R.string.saved_trip_mode));
        // Far away the walk takes hours; exactly one hour reads as such.
        at(new LatLng(48.8049, 2.1204));
        AppStart.settle();
        click(R.id.details_image_aller);
        assertTrue(text(R.id.details_tv_duration).matches("\\d+ h \\d+ min"));
        details.duration = 3600;
        // With duration forced to 3600 s, rerunning the action task redraws the totals as "1 h 0
        // min", keeping the zero minutes instead of dropping them.
        new DetailsActionTask(1, details, new PolylineOptions()).run();
        assertEquals("1 h 0 min", text(R.id.details_tv_duration));
        // No route: the "infinite" image replaces the totals.
        details.parseDirections("{\"status\":\"NOT_FOUND\",\"routes\":[]}", true);
        assertTrue(shown(R.id.details_image_infinite));
        assertFalse(shown(R.id.details_tv_duration));
    }

    @Test
    public void copyShareBoundsAndPanel() throws Exception {
        start();
        DetailsFragment details = tap("1");
        // Saved right after opening, while the camera frames the whole route, so the bounds button
        // can be checked against it.
        LatLng routeCentre = details.map.getCameraPosition().target;
        // Tapping the address centres the entry; the bounds button goes back to the whole route.
        click(R.id.details_tv_approx_address);
        assertEquals(details.selectedEntry.position, details.map.getCameraPosition().target);
        click(R.id.details_bounds_image);
        assertEquals(routeCentre, details.map.getCameraPosition().target);

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // performLongClick returns true only when a listener handled the long press.
        assertTrue(activity.findViewById(R.id.details_tv_approx_address).performLongClick());
        assertEquals("Rue de la Verrerie, 75004 Paris", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Address copied", dialog());
        activity.currentDialog.dismiss();
        // The clipboard is emptied first, so the copy image is shown to fill it by itself.
        clipboard.clearPrimaryClip();
        click(R.id.details_image_copy);
        assertEquals("Rue de la Verrerie, 75004 Paris", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(R.id.toolbar_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent travels inside the chooser intent. Its text names source 3 and id 1 and
        // ends with a space.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sorting point: " + activity.getString(R.string.details_share_url) + "?src=3&id=1 ",
                share.getStringExtra(Intent.EXTRA_TEXT));

        ImageView zoom = activity.findViewById(R.id.details_image_zoom);
        click(R.id.details_image_zoom);
        // The zoom image toggles: the first click collapses the top panel and shows the zoom-out
        // icon, and the second click expands it and shows zoom-in.
        assertFalse(details.topExpanded);
        assertEquals(R.drawable.resized_ic_zoom_out, shadowOf(zoom.getDrawable()).getCreatedFromResId());
        click(R.id.details_image_zoom);
        assertTrue(details.topExpanded);
        assertEquals(R.drawable.resized_ic_zoom_in, shadowOf(zoom.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void streetViewTurnsTowardEntryAndCloses() throws Exception {
        start();
        DetailsFragment details = tap("1");
        click(R.id.details_svp_image);
        StreetViewFragment street = (StreetViewFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TRIONS_STREETVIEW");
        assertEquals(details.selectedEntry.position, street.position);
        // Opening Street View has already handled one panorama change. Each manual change below
        // first clears locationHandled so the change is processed again.
        assertTrue(street.locationHandled);
        // A panorama due north of the entry looks south: -180, never 180; one due west looks east.
        LatLng north = new LatLng(street.position.latitude + 0.001, street.position.longitude);
        street.locationHandled = false;
        street.onStreetViewPanoramaChange(new StreetViewPanoramaLocation(north));
        // Facing due south from due north is expected as exactly -180 (delta 0), so a result of
        // 180 fails. Facing east is computed, so it gets a 0.01 tolerance.
        assertEquals(-180f, street.panorama.getPanoramaCamera().bearing, 0f);
        street.locationHandled = false;
        street.onStreetViewPanoramaChange(new StreetViewPanoramaLocation(
                new LatLng(street.position.latitude, street.position.longitude - 0.001)));
        assertEquals(90f, street.panorama.getPanoramaCamera().bearing, 0.01f);

        Thread.sleep(400);
        click(R.id.streetview_svp_close);
        // Closing Street View returns the content frame to the details fragment that opened it.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.base_content_frame) instanceof DetailsFragment);

        // With panoramas unavailable, the same click shows an info dialog instead of opening
        // Street View.
        StreetViewPanorama.panoramasAvailable = false;
        Thread.sleep(400);
        click(R.id.details_svp_image);
        assertEquals("No Street View here.", dialog());
    }

    @Test
    public void votesSwitchAndCancel() throws Exception {
        start();
        signIn(ME);
        link(3, "2");
        // Entry 2 has one up vote, ME's, which is drawn with the coloured thumb-up icon.
        assertEquals("1", text(R.id.details_tv_vote_up));
        assertEquals(R.drawable.resized_ic_thumb_up, drawable(activity.findViewById(R.id.details_tv_vote_up)));
        // A down vote replaces the up vote; the backend takes it and the data is fetched again.
        click(R.id.details_tv_vote_down);
        // Switching moves ME's vote: up 1 → 0 and down 1 → 2. The icons swap to match, and the
        // stored entry's voter flags change.
        assertEquals("0", text(R.id.details_tv_vote_up));
        assertEquals("2", text(R.id.details_tv_vote_down));
        assertEquals(R.drawable.resized_ic_thumb_down, drawable(activity.findViewById(R.id.details_tv_vote_down)));
        assertEquals(R.drawable.resized_ic_thumb_up_grey, drawable(activity.findViewById(R.id.details_tv_vote_up)));
        assertTrue(stored("2").downVoter);
        assertFalse(stored("2").upVoter);
        // A second click on the same vote cancels it: down 2 → 1, the icon turns grey and
        // downVoter is cleared.
        click(R.id.details_tv_vote_down);
        assertEquals("1", text(R.id.details_tv_vote_down));
        assertEquals(R.drawable.resized_ic_thumb_down_grey, drawable(activity.findViewById(R.id.details_tv_vote_down)));
        assertFalse(stored("2").downVoter);
        assertEquals(1, stored("2").downvotes);
    }

    @Test
    public void votesRefusedOrFailed() throws Exception {
        start();
        link(3, "2");
        // Without a sign-in the vote is refused with a dialog and the count stays at 1.
        click(R.id.details_tv_vote_up);
        assertEquals("Sign in first.", dialog());
        assertEquals("1", text(R.id.details_tv_vote_up));
        signIn(ME);
        link(3, "1");
        click(R.id.details_tv_vote_up);
        assertEquals("You cannot vote for your own point.", dialog());
        // The up vote is withdrawn elsewhere, so the backend refuses to cancel it here.
        link(3, "2");
        // Withdraws ME's up vote directly on the server with the test server's AUTH, bypassing the
        // app. The app still shows ME as an up-voter and tries to cancel a vote the server no
        // longer has.
        new VoteTask("2", activity.getString(R.string.collaborative_update_api_url), VoteTask.VoteType.UP_VOTE,
                VoteTask.VoteAction.DECREASE, ME, ReplacementServer.AUTH).call();
        click(R.id.details_tv_vote_up);
        assertEquals("The vote could not be sent.", dialog());
        // After the refusal, neither the displayed count nor the stored upVoter flag is changed.
        assertEquals("1", text(R.id.details_tv_vote_up));
        assertTrue(stored("2").upVoter);
    }

    @Test
    public void creatorDeletesOwnEntry() throws Exception {
        start();
        signIn(ME);
        link(3, "1");
        // Shown only to a signed-in creator; ME created entry 1.
        assertTrue(shown(R.id.details_image_delete));
        click(R.id.details_image_delete);
        ((AlertDialog) activity.currentDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals("Sorting point deleted.", dialog());
        assertNull(stored("1"));
    }

    @Test
    public void deleteRefusedOrFailed() throws Exception {
        start();
        signIn(ME);
        link(3, "1");
        // Signing out while the details screen stays open checks that the delete image asks for a
        // sign-in instead of trusting the earlier state.
        activity.signOut();
        AppStart.settle();
        click(R.id.details_image_delete);
        assertEquals("Sign in first.", dialog());
        // OTHER passes the sign-in check, but the server refuses the deletion and the entry stays
        // stored.
        signIn(OTHER);
        click(R.id.details_image_delete);
        ((AlertDialog) activity.currentDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals("The sorting point could not be deleted.", dialog());
        assertTrue(stored("1") != null);
    }
}
