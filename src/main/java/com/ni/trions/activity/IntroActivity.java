/*
 * Startup screen that makes sure the bundled SQLite databases exist and match expected versions,
 * then hands control to BaseActivity and closes itself. onCreate takes the share URI from the
 * incoming intent data, falling back to a string resource, and reads the app name. It runs
 * checkDatabaseVersion for three databases, which copies the asset file into the app's databases
 * folder when the file is missing or its version differs. onStart and onStop build a view action
 * from the URI and name set in onCreate, then remove or log it through UserActions, so onCreate
 * must run first.
 */
package com.ni.trions.activity;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.internal.Preconditions;
import com.ni.trions.R;

import appindexing.ActionMetadata;
import appindexing.AppIndexAction;
import useractions.UserActions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class IntroActivity extends AppCompatActivity {
    private static final String TAG = "TRIONS_INTRO";

    public Uri shareUri;
    public String appName;

    /**
     * Method to copy a file in assets folder to another folder
     * @param activity     Activity with context (referent)
     * @param fileName     Input file include assets directory (ex: "folder/database.sql")
     * @param folderTarget Target folder include local app directory (ex: "/databases")
     */
    public static void copyAsset(final Activity activity, final String fileName, final String folderTarget) {
        try {
            final File directoryTarget = new File(folderTarget);
            directoryTarget.exists();

            if (!directoryTarget.exists())
                directoryTarget.mkdirs(); //create folder

            // folderTarget is joined directly to fileName, so it must end with a separator, as the
            // "/databases/" value from checkDatabaseVersion does.
            File fileTarget = new File(folderTarget+fileName);
            fileTarget.exists();
            // An old copy is deleted first so that createNewFile can succeed; if the delete fails,
            // createNewFile returns false and the method returns without copying.
            if (fileTarget.exists())
                fileTarget.delete();

            if (!fileTarget.createNewFile()) {
                Log.e(TAG, "copyAsset cannot create file for: " + fileTarget.getAbsolutePath());
                return;
            }

            try (FileOutputStream fileOutputStream = new FileOutputStream(fileTarget)) {
                try (InputStream inputStream = activity.getAssets().open(fileName)) {
                    byte[] buffer = new byte[1024];
                    int size;
                    // read returns -1 at end of stream, so the loop copies 1 KB chunks until
                    // nothing more is read.
                    while ((size = inputStream.read(buffer)) > 0)
                        fileOutputStream.write(buffer, 0, size);
                    // Tells the backup service that app data changed, so a later backup pass picks
                    // up the new database file.
                    new BackupManager(activity).dataChanged();
                }
            }
        }
        catch (IOException exception) {
            // Failures are only logged, so the caller never learns whether the copy happened.
            Log.e(TAG, "Copy error: " + exception.getMessage(), exception);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareUri = getIntent().getData();
        // Intent data is absent when the app is opened without a link, such as from the launcher,
        // so the resource URL is used instead.
        if (shareUri == null)
            shareUri = Uri.parse(getString(R.string.details_share_url));
        Objects.toString(shareUri);

        appName = getString(R.string.app_name);

        // The expected numbers are compared with each database file's version from getVersion; for
        // example, a paris file at version 3 is replaced from assets because 3 differs from 4.
        checkDatabaseVersion(R.string.paris_BD_file_name_with_ext, 4);
        checkDatabaseVersion(R.string.osm_BD_file_name_with_ext, 4);
        checkDatabaseVersion(R.string.collaborative_BD_file_name_with_ext, 3);

        // The original action and data are passed on to BaseActivity, and finish() then removes
        // this screen from the back stack.
        startActivity(new Intent(getIntent().getAction(), getIntent().getData(), this, BaseActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    // Copies the bundled database when it is missing or its version differs from the expected one
    public final void checkDatabaseVersion(final int databaseResId, final int goodVersion) {
        final String fileName = getString(databaseResId);
        // getFilesDir().getParent() is the app's data directory, so the target is its databases
        // subfolder with a trailing slash.
        final String folderTarget = getFilesDir().getParent() + "/databases/";
        final String fullPath = folderTarget + fileName;
        final File file = new File(fullPath);
        if (!file.exists()) {
            copyAsset(this, fileName, folderTarget);
            return;
        }

        // The file is opened read-only so the version check cannot change it; if opening fails,
        // the exception is logged and the existing file stays in place.
        try (final SQLiteDatabase database = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READONLY)) {
            database.getVersion();
            if (database.getVersion() != goodVersion)
                copyAsset(this, fileName, folderTarget);
        } catch (final Exception exception) {
            Log.e(TAG, "DB Exception: " + exception.getMessage(), exception);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        UserActions.getInstance(this).removeAction(createViewAction());
    }

    @Override
    public final void onStop() {
        final UserActions userActions = UserActions.getInstance(this);
        userActions.logAction(createViewAction());
        super.onStop();
    }

    public final AppIndexAction createViewAction() {
        final String name = appName;
        // shareUri is non-null here only because onCreate always sets it, using the resource
        // fallback when needed.
        final String url = shareUri.toString();
        final Bundle extras = new Bundle();
        // checkNotNull throws a NullPointerException if onCreate has not yet set the name or URI.
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(url);
        return new AppIndexAction("ViewAction", name, url, null, new ActionMetadata(), null, extras);
    }
}
