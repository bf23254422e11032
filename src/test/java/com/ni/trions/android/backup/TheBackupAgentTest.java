/*
 * Checks that TheBackupAgent backs up the app's databases and preference files, that both backup
 * and restore wait for BaseActivity.lock, and that a restore from version 27 is not applied. The
 * app is launched first so its databases exist. The agent's helper dispatcher is then read by
 * reflection to compare the helpers' file and preference lists with the real paths. Each agent
 * call runs through assertWaitsForLock, and restoreSet supplies a fresh one-entity input per
 * restore, because reading an input advances it.
 */
package com.ni.trions.android.backup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupHelper;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import com.ni.trions.AppStart;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.util.ReflectionHelpers;

/**
 * J17: the backup agent's data set, its lock, and the refusal of old restores. (Robolectric runs the
 * platform helpers' file copies as no-ops, so what they copy is checked through what they are given.)
 */
@RunWith(RobolectricTestRunner.class)
public class TheBackupAgentTest {

    /**
     * One entity whose "trionsPrefs:" prefix routes it to that helper, so whether onRestore
     * consumed it shows afterwards in readNextHeader.
     */
    static BackupDataInput restoreSet() {
        return BackupDataInputBuilder.newBuilder()
                .addEntity(BackupDataEntity.create("trionsPrefs:trions_preferences", "<map/>")).build();
    }

    /** Runs the call on another thread while this one holds BaseActivity.lock: the call must wait for it. */
    static void assertWaitsForLock(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        synchronized (BaseActivity.lock) {
            thread.start();
            // Polls every 5 ms until the thread is blocked on a monitor; if the call ends first,
            // isAlive fails the test, which is how a call that skips the lock is caught.
            while (thread.getState() != Thread.State.BLOCKED) {
                assertTrue(thread.isAlive());
                Thread.sleep(5);
            }
        }
        // The call can only go on once the lock is released above, so join waits for it to finish.
        thread.join();
    }

    @Test
    public void agentBacksUpAndRestoresTheAppFilesUnderTheLock() throws Exception {
        // Launching the app creates the databases that the existence checks below rely on.
        BaseActivity activity = AppStart.launch(new Intent(Intent.ACTION_MAIN));
        TheBackupAgent agent = Robolectric.buildBackupAgent(TheBackupAgent.class).create().get();
        // The dispatcher's helpers, keyed by the prefix each restored entity carries, read by
        // reflection because the dispatcher has no getter for them.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        List<File> files = new ArrayList<>();
        // File names are relative to getFilesDir; their canonical form and getDatabasePath compare
        // equal however each path reaches the file.
        for (String name : (String[]) ReflectionHelpers.getField(helpers.get("trionsFiles"), "mFiles")) {
            files.add(new File(agent.getFilesDir(), name).getCanonicalFile());
        }
        // Each of the three databases must exist and be listed together with its journal file;
        // history.db is only checked for being listed.
        for (String db : new String[]{"paris.db", "osm.db", "collaborative.db"}) {
            assertTrue(activity.getDatabasePath(db).exists());
            assertTrue(files.contains(activity.getDatabasePath(db).getCanonicalFile()));
            assertTrue(files.contains(activity.getDatabasePath(db + "-journal").getCanonicalFile()));
        }
        assertTrue(files.contains(activity.getDatabasePath("history.db").getCanonicalFile()));
        // The preference file names: the app's named file and the default one, which is named
        // after the package plus "_preferences".
        List<String> preferences = Arrays.asList((String[]) ReflectionHelpers.getField(helpers.get("trionsPrefs"), "mPrefGroups"));
        assertTrue(preferences.contains(activity.getString(R.string.preferences_file_name)));
        assertTrue(preferences.contains(activity.getPackageName() + "_preferences"));

        ParcelFileDescriptor state = ParcelFileDescriptor.open(new File(activity.getCacheDir(), "state"),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        assertWaitsForLock(() -> {
            try {
                // A null old state asks for a full backup, as on a first backup.
                agent.onBackup(null, BackupDataOutputFactory.newInstance(), state);
            } catch (IOException e) {
                // Runnable cannot throw checked exceptions, so the IOException is wrapped.
                throw new UncheckedIOException(e);
            }
        });
        // Data backed up by this build comes back; data of a version before 28 is refused.
        int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        BackupDataInput current = restoreSet();
        assertWaitsForLock(() -> agent.onRestore(current, version, state));
        // No header left means the restore read the only entity.
        assertFalse(current.readNextHeader());
        BackupDataInput old = restoreSet();
        agent.onRestore(old, 27, state);
        // The entity is still unread, so the version-27 data never reached the helpers.
        assertTrue(old.readNextHeader());
    }
}
