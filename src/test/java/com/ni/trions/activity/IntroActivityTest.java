/*
 * These tests check IntroActivity's start, working on the app's database files before launch. An
 * OSM file copied from the assets with an added table must survive unchanged. A Paris file set to
 * version 1 with a stray table must be replaced by the bundled copy. A collaborative file that is
 * missing must be created at version 3. The second test builds IntroActivity itself from a VIEW
 * intent and follows the user-actions client through start, stop and restart. That client is held
 * in a local variable so it stays the one UserActions hands out.
 */
package com.ni.trions.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ni.trions.AppStart;
import com.ni.trions.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import indexing.UserActionsClient;
import useractions.UserActions;

/**
 * J1: the start copies the bundled databases and opens BaseActivity; L7: the view action.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * Opens the file, creating it if absent, with no cursor factory.
     */
    static SQLiteDatabase open(File file) {
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /**
     * A table exists when exactly one sqlite_master row has its name.
     */
    static boolean hasTable(File file, String table) {
        try (SQLiteDatabase db = open(file)) {
            return DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", new String[]{table}) == 1;
        }
    }

    /** Copies a missing or outdated database, keeps a current one, then opens the map. */
    @Test
    public void launchCopiesDatabasesAndOpensTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File paris = app.getDatabasePath("paris.db");
        File osm = app.getDatabasePath("osm.db");
        File collaborative = app.getDatabasePath("collaborative.db");
        // Creates the databases folder so the asset copy has somewhere to go.
        osm.getParentFile().mkdirs();
        // This copy matches the bundled asset, so the launch keeps it and the "kept" table shows
        // it was not overwritten.
        Files.copy(app.getAssets().open("osm.db"), osm.toPath());
        try (SQLiteDatabase db = open(osm)) {
            db.execSQL("CREATE TABLE kept (x)");
        }
        try (SQLiteDatabase db = open(paris)) {
            // Version 1 marks the Paris file as outdated, so the launch replaces it; the stray
            // table then disappears.
            db.setVersion(1);
            db.execSQL("CREATE TABLE outdated (x)");
        }

        BaseActivity activity = AppStart.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(Intent.ACTION_MAIN, activity.getIntent().getAction());
        assertNull(activity.getIntent().getData());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.base_content_frame).isResumed());
        assertFalse(hasTable(paris, "outdated"));
        assertTrue(hasTable(paris, "entry_table"));
        assertTrue(hasTable(osm, "kept"));
        try (SQLiteDatabase db = open(collaborative)) {
            // No collaborative file existed, so the launch creates one at version 3.
            assertEquals(3, db.getVersion());
        }
    }

    /** The intro reports its copies to the backup service, removes the view action on start, logs it on stop. */
    @Test
    public void introReportsCopiesAndLogsTheViewAction() {
        Application app = RuntimeEnvironment.getApplication();
        Uri link = BaseActivityTest.link("src=3&id=1");
        // Held here: getInstance keeps its client only weakly.
        UserActionsClient client = (UserActionsClient) UserActions.getInstance(app);
        ActivityController<IntroActivity> intro =
                Robolectric.buildActivity(IntroActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // Copying the databases notifies the backup service.
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());
        // Stopping the intro logs the view action for the link, under the app name and type
        // "ViewAction".
        intro.pause().stop();
        assertEquals(link.toString(), client.loggedAction.url);
        assertEquals(app.getString(R.string.app_name), client.loggedAction.name);
        assertEquals("ViewAction", client.loggedAction.type);
        // Restarting removes the logged action.
        intro.restart();
        assertNull(client.loggedAction);
        assertTrue(client.logAction(intro.get().createViewAction()).isSuccessful());
        assertTrue(client.removeAction(intro.get().createViewAction()).isSuccessful());

        // While the client is held, every context gets the same instance.
        assertSame(client, UserActions.getInstance(intro.get()));
        UserActions.instanceRef.clear(); // as the collector does once nothing holds the client
        // Once the reference is cleared, getInstance builds a new client.
        assertNotSame(client, UserActions.getInstance(app));
    }
}
