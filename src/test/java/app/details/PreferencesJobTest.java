/*
 * Drives the preferences screen of the launched app under Robolectric. Each test clicks its views,
 * then checks the saved preferences, the alpha, visibility and enabled state of views, the
 * database handlers and the listener notifications. Every test goes through open, which launches
 * the activity on first use and registers a listener that records database events into told. It
 * then selects a drawer item and settles before views are looked up. Tests that leave preferences
 * for the map and come back check that the screen is rebuilt from the saved values.
 */
package app.details;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.places.SearchHistoryDatabase;
import app.places.SelectionListener;

import com.google.android.material.navigation.NavigationView;
import com.ni.trions.AppStart;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ReplacementServer;

/** J11: Preferences, opened from the drawer of the started app. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesJobTest {
    /**
     * Launched lazily by open and reused for the rest of the test; JUnit creates a fresh test
     * instance per method, so each test launches its own activity.
     */
    private BaseActivity a;
    /**
     * Records notifications as "added id", "changed id" or "removed id" in arrival order; tests
     * clear it before an action and compare with a one-element list, so exactly one notification
     * is expected per action.
     */
    private final List<String> told = new ArrayList<>();

    /** Starts the app (once), tells a recording listener of its database changes, opens a drawer item. */
    private Fragment open(int item) throws Exception {
        if (a == null) {
            // Launched with the launcher intent, as from the home screen.
            a = AppStart.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            // Registered once, right after launch, so only events caused by later test actions are
            // recorded.
            a.databaseListeners.add(new SelectionListener() {
                public void onDatabaseAdded(int id) { told.add("added " + id); }
                public void onDbChanged(int id) { told.add("changed " + id); }
                public void onDatabaseHandlerRemoved(int id) { told.add("removed " + id); }
            });
        }
        ((NavigationView) a.findViewById(R.id.base_nav_view)).getMenu().performIdentifierAction(item, 0);
        // Settles first so the fragment the menu action switches to is in place before the content
        // frame is queried.
        AppStart.settle();
        // Returns the fragment in the content frame; modes checks its tag.
        return a.getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    /**
     * The selected image in a mode group has alpha 1 and the others 0.4.
     */
    private float alpha(int id) {
        return a.findViewById(id).getAlpha();
    }

    /** Each mode image selects, highlights and saves its mode; the saved modes come back on reopening. */
    @Test
    public void modes() throws Exception {
        // The tag confirms that the preferences fragment is the one shown.
        assertEquals("TRIONS_PREF", open(R.id.nav_preferences).getTag());
        int[] trips = {R.id.prefs_image_aller, R.id.prefs_image_retour, R.id.prefs_image_aller_retour};
        int[] travels = {R.id.prefs_image_walking, R.id.prefs_image_bicycling, R.id.prefs_image_driving,
                R.id.prefs_image_flying};
        int[] closests = {R.id.image_closest_walking, R.id.image_closest_bicycling, R.id.image_closest_driving,
                R.id.image_closest_flying};
        // Each row pairs an image group with a one-element array holding its preference key. Trips
        // run first and end on aller_retour (trip mode 3), so the travel images are gone while
        // closests run.
        for (int[][] row : new int[][][]{{trips, {R.string.saved_trip_mode}}, {closests, {R.string.saved_closest_mode}},
                {travels, {R.string.saved_travel_mode}}}) {
            for (int i = 0; i < row[0].length; i++) {
                if (row[0] == travels) {
                    // Travel images are only visible in trip mode 2, so retour is clicked before
                    // every travel click.
                    a.findViewById(R.id.prefs_image_retour).performClick();
                }
                a.findViewById(row[0][i]).performClick();
                // The saved value is the 1-based position of the clicked image, e.g. clicking
                // aller_retour, the third trip image, saves 3.
                assertEquals(i + 1, a.getIntPreference(row[1][0]));
                for (int j = 0; j < row[0].length; j++) {
                    // Only the clicked image in its own group is fully opaque; the rest are at
                    // 0.4, within a tolerance of 0.01.
                    assertEquals(i == j ? 1f : 0.4f, alpha(row[0][j]), 0.01);
                }
                // Checked after every click in every group: travel images are visible only while
                // the saved trip mode is 2.
                boolean tripTwo = a.getIntPreference(R.string.saved_trip_mode) == 2;
                for (int travel : travels) {
                    assertEquals(tripTwo ? View.VISIBLE : View.GONE, a.findViewById(travel).getVisibility());
                }
            }
        }
        // Trip mode is still 2 here, because the travel loop clicked retour before its last click,
        // so the travel images can be clicked.
        a.findViewById(R.id.prefs_image_bicycling).performClick();
        a.findViewById(R.id.image_closest_driving).performClick();
        // Leaving for the map and reopening forces the preferences view to be rebuilt from the
        // saved modes.
        open(R.id.nav_map);
        open(R.id.nav_preferences);
        assertEquals(1f, alpha(R.id.prefs_image_retour), 0.01);
        assertEquals(1f, alpha(R.id.prefs_image_bicycling), 0.01);
        assertEquals(1f, alpha(R.id.image_closest_driving), 0.01);
        assertEquals(0.4f, alpha(R.id.image_closest_flying), 0.01);
    }

    /**
     * Each source checkbox removes or adds its database handler, tells the listeners, saves the set and
     * toggles its refresh controls.
     */
    @Test
    public void sources() throws Exception {
        open(R.id.nav_preferences);
        // Each row is checkbox, refresh text, refresh icon and source database id.
        int[][] rows = {{R.id.paris_CB, R.id.tv_paris_refresh, R.id.img_paris_refresh, 1},
                {R.id.open_street_map_CB, R.id.tv_openstreetmap_refresh, R.id.img_openstreetmap_refresh, 2},
                {R.id.collaborative_CB, R.id.tv_collaborative_refresh, R.id.img_collaborative_refresh, 3}};
        for (int[] row : rows) {
            // Each source is first unchecked, then checked again, so every row starts and ends
            // with all three sources on.
            for (boolean on : new boolean[]{false, true}) {
                told.clear();
                CheckBox box = a.findViewById(row[0]);
                // The box is checked before the click that turns the source off, and unchecked
                // before the one that turns it on.
                assertEquals(!on, box.isChecked());
                box.performClick();
                assertEquals(on, a.databaseHandlers.hasHandler(row[3]));
                assertEquals(List.of((on ? "added " : "removed ") + row[3]), told);
                int[] saved = a.loadDatabaseIds(null);
                assertEquals(on, Arrays.stream(saved).anyMatch(id -> id == row[3]));
                // With the other two sources on, unchecking leaves 2 saved ids and rechecking
                // gives 3.
                assertEquals(on ? 3 : 2, saved.length);
                // The refresh text and icon are enabled only while their source is checked.
                assertEquals(on, a.findViewById(row[1]).isEnabled());
                assertEquals(on, a.findViewById(row[2]).isEnabled());
            }
        }
    }

    /**
     * Each refresh spins its icon with the controls disabled, fills the local database from the
     * replacement server, saves and shows the last-update time ("never" before), tells the listeners
     * and re-enables the controls, also when the server can't be reached.
     */
    @Test
    public void refreshes() throws Exception {
        open(R.id.nav_preferences);
        // Stopping the server before the first refresh covers the failure path: after settling,
        // the icon must have no animation and be enabled again.
        ReplacementServer.stop();
        a.findViewById(R.id.img_openstreetmap_refresh).performClick();
        AppStart.settle();
        ReplacementServer.start();
        assertNull(a.findViewById(R.id.img_openstreetmap_refresh).getAnimation());
        assertTrue(a.findViewById(R.id.img_openstreetmap_refresh).isEnabled());
        // Each row is refresh text, refresh icon, timestamp preference key and database id.
        int[][] rows = {{R.id.tv_paris_refresh, R.id.img_paris_refresh, R.string.saved_paris_last_update_timestamp, 1},
                {R.id.tv_openstreetmap_refresh, R.id.img_openstreetmap_refresh,
                        R.string.saved_openstreetmap_last_update_timestamp, 2},
                {R.id.tv_collaborative_refresh, R.id.img_collaborative_refresh,
                        R.string.saved_collaborative_last_update_timestamp, 3}};
        for (int[] row : rows) {
            TextView text = a.findViewById(row[0]);
            View icon = a.findViewById(row[1]);
            if (row[3] != 3) {
                // The app fetches only the collaborative data by itself at start.
                assertEquals("Last update: never", text.getText().toString());
                // Paris and OpenStreetMap start with an empty local database.
                assertEquals(0, a.databaseHandlers.getHandler(row[3]).getCount());
            }
            // Source 2 is refreshed by clicking its text and the others by their icon, so both
            // controls are shown to start a refresh.
            told.clear();
            (row[3] == 2 ? text : icon).performClick();
            // Checked before settling, while the refresh is still running.
            assertNotNull(icon.getAnimation());
            assertFalse(icon.isEnabled() || text.isEnabled());
            AppStart.settle();
            assertNull(icon.getAnimation());
            assertTrue(icon.isEnabled() && text.isEnabled());
            // Expected row counts after a refresh: 12 for sources 1 and 2 and 3 for the
            // collaborative source.
            assertEquals(row[3] == 3 ? 3 : 12, a.databaseHandlers.getHandler(row[3]).getCount());
            // The default of -1 makes a missing timestamp fail the within-a-minute check.
            long saved = a.getLongPreference(row[2], -1L);
            assertTrue(System.currentTimeMillis() - saved < 60000);
            // The label formats the saved time with the default date-time format.
            assertEquals("Last update: " + DateFormat.getDateTimeInstance().format(new Date(saved)),
                    text.getText().toString());
            // A refresh reports a change, not an added handler.
            assertEquals(List.of("changed " + row[3]), told);
        }
    }

    /**
     * The history checkbox turns the search history off and on (a search is then not or again kept) and
     * saves it; the clear button empties the history and is enabled only while it has entries.
     */
    @Test
    public void history() throws Exception {
        String[] places = {"Place de la Bastille", "Place d'Italie", "Place de la Nation"};
        open(R.id.nav_preferences);
        SearchHistoryDatabase history = new SearchHistoryDatabase(a);
        for (int i = 0; i < 3; i++) {
            // History is on, off, then on again, so the first and third searches are kept and the
            // second is not.
            boolean on = i != 1;
            // Reopened each round, because the previous round left the map shown.
            open(R.id.nav_preferences);
            int count = history.getCount();
            View clear = a.findViewById(R.id.prefs_history_clear_txt);
            // The clear control is enabled exactly when the history has entries.
            assertEquals(count > 0, clear.isEnabled());
            CheckBox box = a.findViewById(R.id.pref_checkbox_activated);
            // Clicking toggles the box, so it is only clicked when its state differs from the
            // wanted one.
            if (box.isChecked() != on) {
                box.performClick();
            }
            assertEquals(on, a.isHistoryActivated());
            open(R.id.nav_map);
            TextView search = a.findViewById(R.id.mapview_autocomplete_tv);
            search.setText(places[i]);
            // Submitting with the done action runs the search; settling lets the history write
            // finish before it is counted.
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
            AppStart.settle();
            assertEquals(on ? count + 1 : count, history.getCount());
        }
        open(R.id.nav_preferences);
        View clear = a.findViewById(R.id.prefs_history_clear_txt);
        // The first search was kept, so the history is not empty and clear is enabled.
        assertTrue(clear.isEnabled());
        clear.performClick();
        assertEquals(0, history.getCount());
        assertFalse(clear.isEnabled());
        // Closes the history database opened at the start of the test.
        history.close();
    }
}
