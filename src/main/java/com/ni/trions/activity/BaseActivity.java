/*
 * Hosts every screen of the app as a fragment in base_content_frame, with the map fragment added
 * first under the back-stack name TRIONS_MAP, and drives the slide animations and back and swipe
 * navigation between those screens. It also keeps typed preferences in one named SharedPreferences
 * file under the shared static lock, registers the place databases and saves their ids there, ties
 * location updates to the resume and pause lifecycle, and handles Google sign-in and deep links in
 * onCreate. onCreate must run before the touch, key and lifecycle methods, because it creates the
 * gesture detector, location client, launchers, sign-in client and network monitor that they use.
 */
package com.ni.trions.activity;

import app.util.ViewUtils;

import android.Manifest;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.multidex.MultiDex;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.ni.trions.R;
import com.ni.trions.android.receiver.GPSReceiver;

import callbacks.ActivityCancelListener;
import callbacks.DrawerToggle;
import callbacks.LocationPermissionListener;
import callbacks.LocationUpdateCallback;
import callbacks.RecreateOnCancelListener;
import callbacks.ResultUpdateCallback;
import callbacks.TimestampRefreshCallback;
import callbacks.VoteCountCallback;

import app.places.CollaborativeDatabase;
import app.places.CollaborativeEntry;
import app.places.DatabaseRegistry;
import app.places.GeolocatedDbEntry;
import app.places.OsmDatabase;
import app.places.ParisDatabase;
import app.places.ParisEntry;
import app.places.SelectionListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.account.UserAccount;
import app.details.AboutFragment;
import app.details.BaseDetailFragment;
import app.details.DetailsFragment;
import app.details.InfoFragment;
import app.details.LayoutListener;
import app.details.MapFragment;
import app.details.PreferencesFragment;

import app.listener.ListenerDispatcher;
import gestures.SwipeGestureListener;
import app.sources.SourceListener;
import app.manager.VoteManager;
import network.NetworkMonitor;

import tasks.CollaborativeFetchTask;
import app.tasks.SendUserTask;
import app.tasks.TaskExecutor;
import tasks.PhotoFetchTask;

/**
 * Implements OnTouchListener so that views which register this activity as their touch listener
 * feed the same gestureDetector that dispatchTouchEvent uses.
 */
public class BaseActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Null while signed out. handleSignInAccount sets it and signOut clears it, and getAccountId
     * returns null in that state, so collaborative fetches then carry no account id.
     */
    public UserAccount userAccount;
    /**
     * Zero-length array used only as a monitor. It is static, so every instance serialises its
     * preference reads, writes and loadDatabaseIds on the same object.
     */
    public static final Object[] lock = new Object[0];
    public GoogleSignInClient googleSignInClient;
    // Different alpha levels
    public static final Float dimmedAlpha = 0.4F;
    public static final Float opaqueAlpha = 1.0F;
    /**
     * Told the handler id each time initDatabaseHandler runs past its early return. Being a set, a
     * listener is held only once.
     */
    public final HashSet<SelectionListener> databaseListeners = new HashSet<>();
    /**
     * Told once updates have been requested in startLocationUpdates. This is not a signal that the
     * first location fix has arrived.
     */
    public final HashSet<SourceListener> locationListeners = new HashSet<>();
    /**
     * Filled in onCreate with INFO, PREF and ABOUT, in that order. The index order sets the slide
     * direction in showFragment and the neighbour a left or right swipe moves to. MAP, DETAILS,
     * STREETVIEW and LICENCE are not in it.
     */
    public final ArrayList<String> fragmentTags = new ArrayList<>();
    /**
     * Handlers keyed by id. initDatabaseHandler saves the key set under saved_databases, and
     * loadDatabaseHandlers reads it back.
     */
    public final DatabaseRegistry databaseHandlers = new DatabaseRegistry();
    /**
     * While shown, swipes that start or end inside either snackbar are left to it.
     */
    public Snackbar primarySnackbar;
    /**
     * Dismissed as soon as hasLocationPermission finds both location permissions granted. While it
     * is shown or queued, onResume does not ask for the permissions again.
     */
    public Snackbar secondarySnackbar;
    /**
     * Action of the launching intent. When it is MAIN, back on the map moves the task to the back;
     * any other action finishes the activity.
     */
    public String intentAction;
    /**
     * Snapshot taken in onResume and after every configuration change, so onConfigurationChanged
     * diffs each change only against the previous one.
     */
    public Configuration lastConfiguration;
    // Gestures
    public GestureDetector gestureDetector;
    //Google API
    public LocationUpdateCallback locationCallback;
    /**
     * Rebuilt on every startLocationUpdates call: a 3000 ms interval at high-accuracy priority.
     */
    public LocationRequest locationRequest;
    /**
     * Written to preferences as latitude and longitude in onSaveInstanceState when not null.
     * Nothing in this class assigns it.
     */
    public Location lastLocation;
    /**
     * Created in onCreate. onPause checks it for null before removing updates.
     */
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Registered in onCreate. A successful result passes the account to handleSignInAccount.
     */
    public ActivityResultLauncher<Intent> signInLauncher;
    /**
     * Registered for location provider changes in onCreate and unregistered in onDestroy.
     */
    public final GPSReceiver gpsReceiver = new GPSReceiver();
    /**
     * Its results go to a LocationPermissionListener built with this activity.
     */
    public ActivityResultLauncher<IntentSenderRequest> enableLocationLauncher;
    /**
     * Launched by requestLocationPermission with five permissions. Its results go to
     * locationErrorHandler, which is assigned in the same onCreate statement.
     */
    public ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * The permission result listener; it also reports location as unavailable when the location
     * settings are not turned on.
     */
    public ListenerDispatcher locationErrorHandler;
    /**
     * Final and built in the constructor, so it exists before onCreate runs.
     */
    public final VoteManager voteManager;
    /**
     * Runs the collaborative fetch, photo fetch and user-sending tasks, each with its callback.
     */
    public final TaskExecutor requestQueue = new TaskExecutor();
    /**
     * Created at the end of onCreate, after Places has been initialised with the API key from the
     * manifest meta-data.
     */
    public PlacesClient placesClient;
    /**
     * Set to true by slideBottomBarIn right after the animation starts. No code in this class sets
     * it back to false.
     */
    public boolean bottomBarAnimating = false;
    /**
     * The last dialog shown: the deep-link progress dialog, an error dialog or an info dialog.
     * Only showUriError dismisses it before a new one replaces it.
     */
    public AlertDialog currentDialog;
    /**
     * When true, onBackPressed still closes an open drawer but does nothing more.
     */
    public boolean backNavigationLocked = false;
    public boolean unusedFlag = false;
    /**
     * isNetworkAvailable reads its connectivityManager, and onDestroy unregisters it from that
     * manager as a network callback.
     */
    public NetworkMonitor networkMonitor;
    /**
     * Set when only the locale changes. onResume clears it and recreates the activity.
     */
    public boolean recreateOnResume = false;
    /**
     * Set by onCreate when the intent carries data. While it is set, onRestoreInstanceState skips
     * loadDatabaseHandlers; showUriError clears it, but a link that resolves leaves it set.
     */
    public boolean handlingDeepLink = false;

    /**
     * Runs before any lifecycle callback, so VoteManager receives an activity whose views are not
     * created yet.
     */
    public BaseActivity() {
        this.voteManager = new VoteManager(this);
    }

    /**
     * Reloads the saved handlers before the framework restores the rest of the state, unless a
     * deep link is being handled. Ids that are already registered return early from
     * initDatabaseHandler, so a repeat call notifies no listener for them.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (!handlingDeepLink) {
            loadDatabaseHandlers();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Same as the one-argument overload, for the variant that also receives persistent state.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        if (!handlingDeepLink) {
            loadDatabaseHandlers();
        }
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    /**
     * Static helper. The id must name a view in this activity's current layout, because the result
     * of findViewById is used without a null check.
     */
    public static void setViewAlpha(final BaseActivity activity, int viewId, final boolean setOpaque) {
        final View view = activity.findViewById(viewId);
        view.setAlpha(setOpaque ? opaqueAlpha : dimmedAlpha);
    }

    /**
     * Maps a screen tag to a fragment. ABOUT reuses the instance already added under its tag, INFO
     * and PREF always get new instances, MAP goes through showMapFragment, and any other tag does
     * nothing.
     */
    public final void navigateTo(String tag) {
        BaseDetailFragment fragment;

        switch (tag) {
            case "TRIONS_ABOUT":
                fragment = (AboutFragment) getSupportFragmentManager().findFragmentByTag("TRIONS_ABOUT");
                if (fragment == null) {
                    fragment = new AboutFragment();
                    // The activity field is set by hand, because the fragment is created here and
                    // not by the framework.
                    fragment.activity = this;
                }
                showFragment(fragment, "TRIONS_ABOUT");
                break;

            case "TRIONS_MAP":
                showMapFragment();
                break;

            case "TRIONS_INFO":
                fragment = new InfoFragment();
                fragment.activity = this;
                showFragment(fragment, "TRIONS_INFO");
                break;

            case "TRIONS_PREF":
                fragment = new PreferencesFragment();
                fragment.activity = this;
                showFragment(fragment, "TRIONS_PREF");
                break;

            default:
                break;
        }
    }

    /**
     * Picks the exit and enter animations from the current screen's tag and the target tag, then
     * replaces the content. The branches for MAP, DETAILS and STREETVIEW are tested before the
     * target tag, so they win over a target of MAP. For example, going from INFO (index 0) to
     * ABOUT (index 2) slides left, and going back from ABOUT to INFO slides right.
     */
    public final void showFragment(BaseDetailFragment newFragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // This is the same call as at the top of onBackPressed, but here an
        // IllegalStateException is not caught and reaches the caller.
        fm.executePendingTransactions();
        BaseDetailFragment currentFragment;
        // The fragment in the content frame must be a BaseDetailFragment. When the frame is empty,
        // the method only logs and does nothing.
        currentFragment = (BaseDetailFragment) fm.findFragmentById(R.id.base_content_frame);
        if (currentFragment == null) {
            Log.e("TRIONS_BASE", "cannot find current fragment by id");
            return;
        }
        String currentTag = currentFragment.getTag();
        // Choosing the screen that is already shown is a no-op, so no replace transaction is
        // committed for it.
        if (currentTag != null && currentTag.equals(tag)) return;
        if (currentTag != null && currentTag.equals("TRIONS_MAP")) {
            // The map is never replaced by itself. Any other screen enters from below over it.
            if (newFragment == getMapFragment()) {
                return;
            }
            getMapFragment().loadExitAnimation(R.anim.push_up_out);
            newFragment.loadEnterAnimation(R.anim.push_up_in);

        } else if (currentTag != null && currentTag.equals("TRIONS_DETAILS")) {
            // Leaving DETAILS for the map pops the back stack to the TRIONS_MAP entry, which stays
            // because the flag is 0. It returns before replaceFragment, so the existing map
            // instance is shown again.
            if (newFragment == getMapFragment()) {
                currentFragment.loadExitAnimation(R.anim.push_right_out);
                newFragment.loadEnterAnimation(R.anim.push_right_in);
                fm.popBackStack("TRIONS_MAP", 0);
                return;
            }
            currentFragment.loadExitAnimation(R.anim.push_up_out);
            newFragment.loadEnterAnimation(R.anim.push_up_in);

        } else if (currentTag != null && currentTag.equals("TRIONS_STREETVIEW")) {
            // STREETVIEW behaves like DETAILS: back to the map by popping the stack, and up to any
            // other screen.
            if (newFragment == getMapFragment()) {
                currentFragment.loadExitAnimation(R.anim.push_right_out);
                newFragment.loadEnterAnimation(R.anim.push_right_in);
                fm.popBackStack("TRIONS_MAP", 0);
                return;
            }
            currentFragment.loadExitAnimation(R.anim.push_up_out);
            newFragment.loadEnterAnimation(R.anim.push_up_in);
        } else if (tag.equals("TRIONS_MAP")) {
            currentFragment.loadExitAnimation(R.anim.push_down_out);
            newFragment.loadEnterAnimation(R.anim.push_down_in);
            fm.popBackStack("TRIONS_MAP", 0);
        } else if (currentTag != null && currentTag.equals("TRIONS_LICENCE")) {
            currentFragment.loadExitAnimation(R.anim.push_down_out);
            newFragment.loadEnterAnimation(R.anim.push_down_in);
        } else {
            // Direction comes from positions in fragmentTags. A tag that is not in the list gives
            // -1, so moving from an unlisted screen to a listed one counts as forward and slides
            // left.
            int prevPos, newPos;
            prevPos = fragmentTags.indexOf(currentFragment.getTag());
            newPos = fragmentTags.indexOf(tag);
            currentFragment.getTag();
            if (newPos > prevPos) {
                currentFragment.loadExitAnimation(R.anim.push_left_out);
                newFragment.loadEnterAnimation(R.anim.push_left_in);
            } else {
                currentFragment.loadExitAnimation(R.anim.push_right_out);
                newFragment.loadEnterAnimation(R.anim.push_right_in);
            }
        }
        // replaceFragment adds no back-stack entry, so moving between these screens does not grow
        // the back stack.
        replaceFragment(newFragment, tag);
    }

    /**
     * Reuses the map instance found under TRIONS_MAP and builds one only when none is added.
     */
    public final void showMapFragment() {
        BaseDetailFragment mapFragment = getMapFragment();
        if (mapFragment == null) {
            mapFragment = new MapFragment();
            mapFragment.activity = this;
        }
        showFragment(mapFragment, "TRIONS_MAP");
    }

    /**
     * Get a generic double preference.
     *
     * @param key          Key of the preference to look for
     * @param defaultValue Default value to be returned if the preference is not found
     * @return The value of the preference, or the default one
     */
    public final double getDoublePreference(int key, double defaultValue) {
        // The value is stored as a float, because savePreference writes both Double and Float with
        // putFloat. A coordinate read back here therefore keeps only float precision, about seven
        // significant digits. A stored value of another type throws on read, which is logged, and
        // the default is returned.
        double ret = defaultValue;
        synchronized (lock) {
            try {
                if (getPreferences().contains(getString(key))) {
                    ret = getPreferences().getFloat(getString(key), (float) defaultValue);
                } else {
                    getString(key);
                }
            } catch (Exception e) {
                Log.e("TRIONS_BASE", "Unable to cast preference " + getString(key) + ": " + e.getMessage(), e);
            }
        }
        return ret;
    }

    /**
     * Get a generic integer preference, 1 if it is not found.
     */
    public final int getIntPreference(int key) {
        // Returns 1 when the key is absent or holds a value of another type.
        int ret = 1;
        synchronized (lock) {
            try {
                if (getPreferences().contains(getString(key))) {
                    ret = getPreferences().getInt(getString(key), ret);
                } else {
                    getString(key);
                }
            } catch (Exception e) {
                Log.e("TRIONS_BASE", "Unable to cast preference " + getString(key) + ": " + e.getMessage(), e);
            }
        }
        return ret;
    }

    public final long getLongPreference(int key, long resultIfNotFound) {
        // Returns resultIfNotFound when the key is absent or its stored type is not long. For
        // example, a saved timestamp that is missing yields the 0 passed by
        // fetchCollaborativeDataSinceLast.
        long ret = resultIfNotFound;
        synchronized (lock) {
            try {
                if (getPreferences().contains(getString(key))) {
                    ret = getPreferences().getLong(getString(key), resultIfNotFound);
                } else {
                    getString(key);
                }
            } catch (Exception e) {
                Log.e("TRIONS_BASE", "Unable to cast preference " + getString(key) + ": " + e.getMessage(), e);
            }
        }
        return ret;
    }

    /**
     * Defaults to true both when the key is absent and when reading it throws.
     */
    public final boolean isHistoryActivated() {
        synchronized (lock) {
            try {
                if (getPreferences().contains(getString(R.string.saved_is_history_activated))) {
                    return getPreferences().getBoolean(getString(R.string.saved_is_history_activated), true);
                } else {
                    getString(R.string.saved_is_history_activated);
                }
            } catch (Exception e) {
                Log.e("TRIONS_BASE", "Unable to cast preference " + getString(R.string.saved_is_history_activated) + ": " + e.getMessage(), e);
            }
        }
        return true;
    }

    /**
     * Writes the value under the type that matches its runtime class. Double and Float both become
     * float. An int[] and any Set become a string set of their elements' toString values, so
     * handler id 3 is stored as "3". null and other types match no branch: they are logged and
     * nothing is written. Any exception, including one from the backup request, is caught and
     * logged.
     */
    public final void savePreference(int key, Object value) {
        try {
            synchronized (lock) {
                SharedPreferences.Editor editor = getPreferences().edit();
                if (value instanceof Integer) {
                    editor.putInt(getString(key), (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(getString(key), (Long) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(getString(key), (Boolean) value);
                } else if (value instanceof String) {
                    editor.putString(getString(key), (String) value);
                } else if (value instanceof Double || value instanceof Float) {
                    editor.putFloat(getString(key), ((Number) value).floatValue());
                } else if (value instanceof int[]) {
                    String prefKey = getString(key);
                    int[] values = (int[]) value;
                    Set<String> entries = new ArraySet<>();
                    if (values != null) {
                        for (int i : values) {
                            entries.add(Integer.toString(i));
                        }
                    }
                    // An empty array stores an empty set, which still counts as present for
                    // contains.
                    editor.putStringSet(prefKey, entries);
                } else if (value instanceof Set) {
                    Set<String> entries = new ArraySet<>();
                    for (Object item : (Set<?>) value) {
                        entries.add(item.toString());
                    }
                    editor.putStringSet(getString(key), entries);
                } else {
                    Log.e("TRIONS_BASE", "setPreference unable: " + getString(key));
                    return;
                }
                // apply commits asynchronously. The lock only orders the edits made through this
                // class, not the disk write.
                editor.apply();
                // Tells the backup service that preference data changed, so the new value can be
                // included in the next backup pass.
                BackupManager backupManager = new BackupManager(this);
                backupManager.dataChanged();
            }
        } catch (Exception e) {
            Log.e("TRIONS_BASE", "Unable to backup: " + getString(key) + ": " + e.getMessage(), e);
        }
    }

    /**
     * Registers every saved handler id, or the resource defaults when nothing is saved. Each call
     * through initDatabaseHandler saves the key set again.
     */
    public final void loadDatabaseHandlers() {
        int[] handlers = loadDatabaseIds(getResources().getIntArray(R.array.default_db_handlers));
        for (int handler : handlers) {
            initDatabaseHandler(handler);
        }
    }

    /**
     * Returns defaultValues when saved_databases is absent or reading it throws. Otherwise it
     * converts the saved string set back to ints, in the set's iteration order.
     */
    public final int[] loadDatabaseIds(int[] defaultValues) {
        synchronized (lock) {
            int[] ret = defaultValues;
            try {
                if (getPreferences().contains(getString(R.string.saved_databases))) {
                    Set<String> defaultValuesSet = new ArraySet<>();
                    if (defaultValues != null) {
                        for (int i : defaultValues) {
                            defaultValuesSet.add(Integer.toString(i));
                        }
                    }
                    // The default set only matters if the key vanished between contains and this
                    // read; otherwise the stored set is returned.
                    Set<String> dbStringValues = getPreferences().getStringSet(getString(R.string.saved_databases), defaultValuesSet);
                    ret = ViewUtils.toIntArray(dbStringValues);
                } else {
                    getString(R.string.saved_databases);
                }
            } catch (Exception e) {
                Log.e("TRIONS_BASE", "Unable to cast preference " + getString(R.string.saved_databases) + ": " + e.getMessage(), e);
            }
            return ret;
        }
    }

    /**
     * Opens the same private, named preference file on every call; all the preference helpers go
     * through here.
     */
    public final SharedPreferences getPreferences() {
        return getSharedPreferences(getString(R.string.preferences_file_name),
                MODE_PRIVATE);
    }

    public final void setShareVisible(boolean visible) {
        findViewById(R.id.toolbar_share).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * True only when both fine and coarse location are granted. As a side effect, it dismisses
     * secondarySnackbar once both are granted.
     */
    public final boolean hasLocationPermission() {
        boolean result;
        result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
        if (result) {
            if (secondarySnackbar != null && secondarySnackbar.isShownOrQueued()) {
                secondarySnackbar.dismiss();
            }
        }
        return result;
    }

    /**
     * Clears the account first, so that the fetch below runs with a null account id. It then
     * resets the menu entry to the sign-in title, signs out of Google, and refetches collaborative
     * data from timestamp 0.
     */
    public final void signOut() {
        userAccount = null;
        MenuItem signInOutItem = ((NavigationView) findViewById(R.id.base_nav_view))
                .getMenu().findItem(R.id.nav_sign_in);
        signInOutItem.setActionView(null);
        signInOutItem.setTitle(R.string.title_sign_in);
        googleSignInClient.signOut();
        fetchCollaborativeData(0L, null);
    }

    /**
     * Does nothing when the collaborative handler is not registered. The task gets the database,
     * the read URL, the timestamp, the account id (which may be null) and the auth value from the
     * manifest meta-data. TimestampRefreshCallback wraps the caller's callback, which may be null.
     */
    public final void fetchCollaborativeData(Long timestamp, TaskExecutor.TaskCallback callback) {
        int id = getResources().getInteger(R.integer.collaborative_db_handler);
        if (!databaseHandlers.hasHandler(id)) return;
        CollaborativeDatabase database = (CollaborativeDatabase) databaseHandlers.getHandler(id);
        final CollaborativeFetchTask fetchTask = new CollaborativeFetchTask(
                database,
                getString(R.string.collaborative_read_updated_api_url),
                timestamp, getAccountId(),
                getMetadataString("collaborative_api_auth")

        );
        final TimestampRefreshCallback fetchCallback = new TimestampRefreshCallback(this, callback, id, 0);
        requestQueue.execute(fetchTask, fetchCallback);
    }

    public final void fetchCollaborativeDataSinceLast(TaskExecutor.TaskCallback callback) {
        // Uses 0 when no timestamp was saved, the same value signOut and handleSignInAccount pass.
        final long lastTimestamp = getLongPreference(R.string.saved_collaborative_last_update_timestamp, 0);
        fetchCollaborativeData(lastTimestamp, callback);
    }

    /**
     * Returns at once for an id that is already registered: no listener notification and no save.
     * Each known database is a process-wide single instance, created lazily under a lock on its
     * class, with the application context, which is not tied to this activity's lifetime.
     */
    public final void initDatabaseHandler(int handlerId) {
        if (databaseHandlers.hasHandler(handlerId)) return;
        if (getResources().getInteger(R.integer.paris_db_handler) == handlerId) {
            ParisDatabase database;
            synchronized (ParisDatabase.class) {
                if (ParisDatabase.instance == null) {
                    ParisDatabase.instance = new ParisDatabase(getApplicationContext());
                }
                database = ParisDatabase.instance;
            }
            databaseHandlers.register(handlerId, database);
        } else if (getResources().getInteger(R.integer.osm_db_handler) == handlerId) {
            OsmDatabase database;
            synchronized (OsmDatabase.class) {
                if (OsmDatabase.instance == null) {
                    OsmDatabase.instance = new OsmDatabase(getApplicationContext());
                }
                database = OsmDatabase.instance;
            }
            databaseHandlers.register(handlerId, database);
        } else if (getResources().getInteger(R.integer.collaborative_db_handler) == handlerId) {
            CollaborativeDatabase database;
            synchronized (CollaborativeDatabase.class) {
                if (CollaborativeDatabase.instance == null) {
                    CollaborativeDatabase.instance = new CollaborativeDatabase(getApplicationContext());
                }
                database = CollaborativeDatabase.instance;
            }
            databaseHandlers.register(handlerId, database);
        } else {
            // An unknown id is not registered, but the listeners below are still told about it and
            // the current key set is still saved.
            Log.e("TRIONS_BASE", "Unknown Database Handler: " + handlerId);
        }
        for (SelectionListener listener : databaseListeners) {
            listener.onDatabaseAdded(handlerId);
        }
        // Saves the whole key set, so saved_databases grows with each handler registered here.
        savePreference(R.string.saved_databases, databaseHandlers.handlers.keySet());
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installed after super.attachBaseContext, once the base context is attached.
        MultiDex.install(this);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector first. When it consumes the event, the view
        // hierarchy never receives it.
        return gestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * Commits without addToBackStack, so the replaced screen leaves no back-stack entry. The
     * TRIONS_MAP entry added in onCreate remains the target that popBackStack returns to.
     */
    public final void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.base_content_frame, fragment, tag);
        transaction.commit();
    }

    public final void refreshUi() {
        // Posts the menu invalidation to the UI thread, so this can be called from any thread, for
        // example from an animation or task callback.
        runOnUiThread(this::invalidateOptionsMenu);
    }

    /**
     * Returns true when the swipe was consumed. Code 1 (left) moves to the next entry in
     * fragmentTags, and code 2 (right) moves to the previous one, or from DETAILS to the map. Code
     * 4 (bottom) acts as back, code 5 opens the drawer, and code 3 is never handled. For example,
     * a left swipe on PREF (index 1) opens ABOUT (index 2), while a left swipe on ABOUT gives
     * index 3, past the end of the list, and returns false.
     */
    public final boolean handleSwipeGesture(int swipe, MotionEvent e1, MotionEvent e2) {
        final ArrayList<String> tags = fragmentTags;
        final FragmentManager fm = getSupportFragmentManager();
        // With no back-stack entry, not even the map's, no swipe is handled.
        if (fm.getBackStackEntryCount() == 0) return false;
        final Fragment currentFragment = fm.findFragmentById(R.id.base_content_frame);
        if (currentFragment == null) return false;
        final String currentTag = currentFragment.getTag();
        final DrawerLayout drawer = findViewById(R.id.base_menu_layout);
        // While the drawer is open, only a left swipe is used, to close it, so every other swipe
        // falls through to the views.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            if (swipe == 1) {
                drawer.closeDrawer(GravityCompat.START);
                return true;
            } else {
                return false;
            }
        }
        final int newTagPos;
        if (swipe == 5) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        // A swipe that starts or ends on a visible snackbar is left to the snackbar.
        if (primarySnackbar != null) {
            if (primarySnackbar.isShown()) {
                if (ViewUtils.isPointInView(primarySnackbar.getView(), e1.getRawX(), e1.getRawY())) return false;
                if (ViewUtils.isPointInView(primarySnackbar.getView(), e2.getRawX(), e2.getRawY())) return false;
            }
        }
        if (secondarySnackbar != null) {
            if (secondarySnackbar.isShown()) {
                if (ViewUtils.isPointInView(secondarySnackbar.getView(), e1.getRawX(), e1.getRawY())) return false;
                if (ViewUtils.isPointInView(secondarySnackbar.getView(), e2.getRawX(), e2.getRawY())) return false;
            }
        }
        switch (swipe) {
            case 1:
                //left
                if (tags.contains(currentTag)) {
                    newTagPos = tags.indexOf(currentTag) + 1;
                    if (newTagPos >= tags.size()) return false;
                } else return false;
                break;
            case 2:
                //right
                if ("TRIONS_DETAILS".equals(currentTag)) {
                    // Both ends of the swipe must lie outside the details map view, so dragging
                    // that map does not close the screen.
                    if (!ViewUtils.isPointInView(findViewById(R.id.details_map), e1.getRawX(), e1.getRawY())) {
                        if (!ViewUtils.isPointInView(findViewById(R.id.details_map), e2.getRawX(), e2.getRawY())) {
                            showMapFragment();
                            return true;
                        }
                    }
                }
                // The map and other screens not in fragmentTags have no neighbour, so the swipe is
                // not handled.
                if (tags.contains(currentTag)) {
                    newTagPos = tags.indexOf(currentTag) - 1;
                    if (newTagPos < 0) return false;
                } else return false;
                break;
            case 3:
                //top
                return false;
            case 4:
                //bottom
                if (tags.contains(currentTag) || "TRIONS_LICENCE".equals(currentTag)) {
                    BaseDetailFragment swipedFragment = (BaseDetailFragment) fm.findFragmentByTag(currentTag);
                    // Closes the screen through onBackPressed only when the fragment allows it, so
                    // a bottom swipe follows the same back rules and locks.
                    if (swipedFragment != null && swipedFragment.canCloseBySwipe()) {
                        onBackPressed();
                        return true;
                    }
                }
                return false;
            default:
                Log.e("TRIONS_BASE", "Unknown gesture");
                return false;
        }
        // showFragment reads the same list to pick the slide direction, so the animation matches
        // the swipe.
        navigateTo(tags.get(newTagPos));
        return true;
    }

    public final String getAccountId() {
        if (userAccount == null) {
            return null;
        }
        return userAccount.id;
    }

    /**
     * Checks in order: the collaborative id first (creator entries get the _u drawables), then a
     * Paris entry that is in service, then the Paris id, then the OSM id. The OSM and unknown
     * cases use default markers, whose argument is a hue in degrees; an unknown id logs and falls
     * back to the unselected OSM hue.
     */
    public final BitmapDescriptor getMarkerIcon(GeolocatedDbEntry entry, boolean isSelected) {
        BitmapDescriptor bitmapDescriptor;
        if (getResources().getInteger(R.integer.collaborative_db_handler) == entry.dbVersion) {
            // Assumes that every entry whose dbVersion equals the collaborative id is a
            // CollaborativeEntry.
            if (((CollaborativeEntry) entry).creator) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(isSelected ?
                        R.drawable.marker_collab_u_s : R.drawable.marker_collab_u);
            } else {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(isSelected ?
                        R.drawable.marker_collab_s : R.drawable.marker_collab);
            }
        } else if (entry instanceof ParisEntry && ((ParisEntry) entry).isInService(this)) {
            if (isSelected) {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_push_pin_open_1);
            } else {
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_push_pin_open);
            }
        } else {
            if (entry.dbVersion == getResources().getInteger(R.integer.paris_db_handler)) {
                if (isSelected) {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_push_pin_1);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_push_pin);
                }
            } else if (entry.dbVersion == getResources().getInteger(R.integer.osm_db_handler)) {
                if (isSelected) {
                    bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(180.0f);
                } else {
                    bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(120.0f);
                }
            } else {
                Log.e("TRIONS_BASE", "getIcon: type not found, using default");
                bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(120.0f);
            }
        }
        return bitmapDescriptor;
    }

    @Override
    public final void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        try {
            // Flushes pending transactions so that the fragment found below is the one actually
            // shown. If it can't run now, back goes on with the current state.
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Pending transactions cannot be executed now, go on with the current state
        }
        final DrawerLayout drawer = findViewById(R.id.base_menu_layout);
        // An open drawer takes the back press and nothing else happens.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        boolean locked = backNavigationLocked;
        // Back is refused if the activity flag is set or any BaseDetailFragment currently added
        // sets animating.
        if (!locked) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (!(fragment instanceof BaseDetailFragment)) {
                    fragment.getTag();
                    continue;
                }
                if (((BaseDetailFragment) fragment).animating) {
                    locked = true;
                    break;
                }
            }
        }
        if (locked) return;
        // The content frame must hold a BaseDetailFragment. An empty frame is logged and the press
        // is ignored.
        BaseDetailFragment currentFragment = (BaseDetailFragment) fm.findFragmentById(R.id.base_content_frame);
        if (currentFragment == null) {
            Log.e("TRIONS_BASE", "Fragment not found by ID");
            return;
        }
        String currentTag = currentFragment.getTag();
        if ("TRIONS_MAP".equals(currentTag)) {
            // While the map is animating, back is ignored. Otherwise a MAIN launch keeps the
            // activity alive in the background, and any other launch finishes it.
            if (!getMapFragment().animating) {
                if ("android.intent.action.MAIN".equals(intentAction)) {
                    moveTaskToBack(true);
                } else {
                    finish();
                }
            }
        } else if ("TRIONS_DETAILS".equals(currentTag)) {
            DetailsFragment detailsFragment = (DetailsFragment) currentFragment;
            // The first back press collapses an expanded top layout. Only the next one returns to
            // the map by popping to TRIONS_MAP.
            if (detailsFragment.topExpanded) {
                detailsFragment.toggleTopLayout();
            } else {
                if (getMapFragment() != null) {
                    getMapFragment().loadEnterAnimation(R.anim.push_right_in);
                }
                currentFragment.loadExitAnimation(R.anim.push_right_out);
                fm.popBackStack("TRIONS_MAP", 0);
            }
        } else if ("TRIONS_LICENCE".equals(currentTag)) {
            // The licence screen always returns to a new About fragment, not to an earlier
            // instance.
            BaseDetailFragment aboutFragment = new AboutFragment();
            aboutFragment.activity = this;
            aboutFragment.loadEnterAnimation(R.anim.push_down_in);
            currentFragment.loadExitAnimation(R.anim.push_down_out);
            replaceFragment(aboutFragment, "TRIONS_ABOUT");
        } else if ("TRIONS_STREETVIEW".equals(currentTag)) {
            currentFragment.loadExitAnimation(R.anim.push_right_out);
            // Pops to DETAILS only when a fragment with that tag exists. Without one, only the
            // exit animation is loaded and the screen stays.
            if (getSupportFragmentManager().findFragmentByTag("TRIONS_DETAILS") != null) {
                ((DetailsFragment) getSupportFragmentManager().findFragmentByTag("TRIONS_DETAILS")).loadEnterAnimation(R.anim.push_right_in);
                fm.popBackStack("TRIONS_DETAILS", 0);
            }
        } else {
            // Uses the name of the newest back-stack entry as the tag of the screen to return to.
            // If no fragment has that tag, nothing changes.
            String name = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            BaseDetailFragment previousFragment = (BaseDetailFragment) fm.findFragmentByTag(name);
            if (previousFragment != null) {
                previousFragment.loadEnterAnimation(R.anim.push_down_in);
                currentFragment.loadExitAnimation(R.anim.push_down_out);
                replaceFragment(previousFragment, name);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int diff = newConfig.diff(lastConfiguration);
        lastConfiguration = new Configuration(newConfig);
        boolean hasOrientationChange = (diff & ActivityInfo.CONFIG_ORIENTATION) != 0;
        boolean hasLayoutChange = (diff & ActivityInfo.CONFIG_LAYOUT_DIRECTION) != 0;
        boolean hasScreenSizeChange = (diff & ActivityInfo.CONFIG_SCREEN_SIZE) != 0;
        boolean hasKeyboardHide = (diff & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != 0;
        boolean hasLanguageChange = (diff & ActivityInfo.CONFIG_LOCALE) != 0;
        // Without an orientation, layout-direction or screen-size change, a keyboard change hides
        // the keyboard. A locale change delays recreation to onResume. When both occur, only the
        // keyboard is handled.
        if (!hasOrientationChange && !hasLayoutChange && !hasScreenSizeChange) {
            if (hasKeyboardHide) {
                hideKeyboard();
            } else if (hasLanguageChange) {
                recreateOnResume = true;
            }
            return;
        }
        final FragmentManager fm = getSupportFragmentManager();
        BaseDetailFragment detailsFragment = (BaseDetailFragment) fm.findFragmentById(R.id.base_content_frame);
        Objects.toString(detailsFragment);
        if (detailsFragment != null) {
            "TRIONS_DETAILS".equals(detailsFragment.getTag());
        }
        // After an orientation or size change on DETAILS, the fragment is flagged and a global
        // layout listener is added, so it can lay itself out again once the new layout has been
        // measured.
        if (detailsFragment != null && "TRIONS_DETAILS".equals(detailsFragment.getTag())) {
            final DetailsFragment detailFragment = (DetailsFragment) detailsFragment;
            detailFragment.relayoutPending = true;
            detailFragment.activity.findViewById(R.id.details_layout_root).getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new LayoutListener(detailFragment)
                    );
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            PackageInfo packageInfo;
            // From API 33, the flags overload replaces the int-flag one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.PackageInfoFlags.of(0));
            } else {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            }
            PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            ViewUtils.log("Unable to read info from package manager: " + e.getMessage());
        }

        // super.onCreate runs before anything that touches fragments or views.
        super.onCreate(savedInstanceState);
        GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleAvailability.isGooglePlayServicesAvailable(this);
        // If Play services are missing or outdated in a way the user can fix, the error dialog is
        // shown. Cancelling it goes to RecreateOnCancelListener.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleAvailability.isUserResolvableError(resultCode)) {
                final Dialog errorDialog = googleAvailability.getErrorDialog(this,
                        resultCode, 26457,
                        new RecreateOnCancelListener(BaseActivity.this));
                if (errorDialog != null) errorDialog.show();
            }
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationUpdateCallback(this);
        networkMonitor = new NetworkMonitor(this);
        // The launchers are registered here, because registerForActivityResult must be called
        // before the activity reaches the started state.
        signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The account of the sign-in screen; a cancelled sign-in leaves the state as it is.
                    Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                    if (signInTask.isSuccessful()) handleSignInAccount(signInTask.getResult());
                });
        enableLocationLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                new LocationPermissionListener(this));
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                locationErrorHandler = new ListenerDispatcher(2, this)
        );
        // setContentView must precede every findViewById below.
        setContentView(R.layout.activity_base);
        View bottomLayout = findViewById(R.id.base_bottom_layout);
        ViewGroup.LayoutParams bottomLayoutParams = bottomLayout.getLayoutParams();
        bottomLayoutParams.height = +bottomLayout.getLayoutParams().height + bottomLayout.getHeight();
        // dispatchTouchEvent and onTouch use this detector without a null check, so it must be set
        // before the first touch arrives.
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
        // This insertion order is the left-to-right order used for swipes and slide directions.
        fragmentTags.add("TRIONS_INFO");
        fragmentTags.add("TRIONS_PREF");
        fragmentTags.add("TRIONS_ABOUT");
        // get the intent action
        Intent intent = getIntent();
        intentAction = intent.getAction();
        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.base_toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows the screen's own icon and title, not the activity's.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(gpsReceiver, filter);
        ViewUtils.initialize(this);
        final DrawerLayout drawer = findViewById(R.id.base_menu_layout);
        NavigationView navigationView = findViewById(R.id.base_nav_view);
        navigationView.setNavigationItemSelectedListener(new VoteCountCallback(this, drawer));
        final ActionBarDrawerToggle drawerToggle = new DrawerToggle(
                this, this, drawer, toolbar,
                drawer, navigationView);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Registers the saved handlers first. The deep-link branch below may add the link's
        // database as well.
        loadDatabaseHandlers();
        refreshUi();
        Uri dataUri = getIntent().getData();
        Bundle args = null;
        Objects.toString(dataUri);
        // A link is read from its first src and id query values. src must parse to one of the
        // three known handler ids; an unknown src or a missing id shows the URI error dialog,
        // while a link with no src at all is only logged. A link that resolves shows a progress
        // dialog, and the map then receives the entry id and source as arguments.
        if (dataUri != null) {
            handlingDeepLink = true;
            String src = null;
            String id = null;
            int dbId = 0;
            // 1. Check the source database and the entry id
            List<String> sourceParam = dataUri.getQueryParameters("src");
            if (!sourceParam.isEmpty()) {
                src = sourceParam.get(0);
                try {
                    // A value that is not an integer throws here. src is reset to null, which
                    // selects the error branch below.
                    dbId = Integer.parseInt(src);
                } catch (NumberFormatException e) {
                    Log.e("TRIONS_BASE", "The db is not an integer: " + src, e);
                    src = null;
                }
                if (src == null) {
                    showUriError();
                } else if (getResources().getInteger(R.integer.paris_db_handler) != dbId &&
                        getResources().getInteger(R.integer.osm_db_handler) != dbId &&
                        getResources().getInteger(R.integer.collaborative_db_handler) != dbId) {
                    showUriError();
                    Log.e("TRIONS_BASE", "Unknown DB in Uri: " + dbId);
                } else {
                    List<String> idParam = dataUri.getQueryParameters("id");
                    if (!idParam.isEmpty()) {
                        id = idParam.get(0);
                        // Builds the progress dialog. Cancelling it goes to
                        // ActivityCancelListener.
                        final View titleView =
                                getLayoutInflater().inflate(R.layout.progress_title_custom,
                                        findViewById(R.id.progress_title_custom_container));
                        final TextView titleText = titleView.findViewById(R.id.progress_title_text);
                        titleText.setText(getString(R.string.progress_uri_title));
                        titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.resized_uri,
                                0, 0, 0);
                        final AlertDialog.Builder builder =
                                new AlertDialog.Builder(this);
                        builder.setView(R.layout.uri_layout);
                        builder.setCancelable(true);
                        builder.setOnCancelListener(new ActivityCancelListener(this));
                        builder.setCustomTitle(titleView);
                        currentDialog = builder.create();
                        currentDialog.show();
                    } else {
                        Log.e("TRIONS_BASE", "Missing id: " + dataUri);
                        showUriError();
                    }
                }
                // 2. Open entry
                if (src != null && id != null) {
                    // Registers the link's database even if it is not among the saved handlers, so
                    // the key lookup can succeed.
                    initDatabaseHandler(dbId);
                    if (databaseHandlers.findEntryByKey(dbId, id) != null) {
                        args = new Bundle();
                        args.putString(getString(R.string.intent_extra_id), id);
                        args.putInt(getString(R.string.intent_extra_source), dbId);
                    } else showUriError();
                }
            } else {
                Log.e("TRIONS_BASE", "No source: " + dataUri);
            }
        }
        // The map is always the first screen. args stays null unless the link resolved to an
        // existing entry. A recreated activity keeps the map fragment it restored.
        if (getMapFragment() == null) {
            MapFragment mapFragment = new MapFragment();
            mapFragment.setActivity(this);
            mapFragment.setArguments(args);
            mapFragment.loadEnterAnimation(R.anim.fade_in);
            FragmentTransaction mapFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mapFragmentTransaction.add(R.id.base_content_frame, mapFragment, "TRIONS_MAP");
            // This entry, named TRIONS_MAP, is the one that popBackStack returns to. It also makes
            // the back-stack count nonzero, which handleSwipeGesture requires.
            mapFragmentTransaction.addToBackStack("TRIONS_MAP");
            mapFragmentTransaction.commit();
        }

        // Google Sign-in
        GoogleSignInOptions.Builder optionsBuilder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The ID token is requested for the server client id from the manifest meta-data.
        // handleSignInAccount sends the token with SendUserTask.
        optionsBuilder.requestIdToken(getMetadataString("server_client_id"));
        optionsBuilder.requestEmail();
        GoogleSignInOptions gso = optionsBuilder.build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        // Places must be initialised with the key before a client can be created from it.
        Places.initialize(getApplicationContext(), getMetadataString("com.google.android.geo.API_KEY"));
        placesClient = Places.createClient(this);
    }

    /**
     * Dismisses the progress dialog if it is showing, ends deep-link handling, and shows the error
     * dialog in its place.
     */
    public final void showUriError() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        handlingDeepLink = false;
        showErrorDialog(R.string.error_intent_uri, R.drawable.ic_trions);
    }

    /**
     * Inflates the error layout, fills in its text and icon, and makes it currentDialog. A dialog
     * that is still open is not dismissed here.
     */
    public final void showErrorDialog(int messageId, int iconId) {
        final View errorLayout = getLayoutInflater().inflate(R.layout.alert_dialog_error,
                findViewById(R.id.alert_dialog_error_container));
        final TextView errorText = errorLayout.findViewById(R.id.alert_dialog_error_text);
        errorText.setText(getString(messageId));
        final ImageView errorIcon = errorLayout.findViewById(R.id.alert_dialog_error_icon);
        errorIcon.setImageResource(iconId);
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setView(errorLayout);
        builder.setCancelable(true);
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * The same as showErrorDialog, but with the info layout.
     */
    public final void showInfoDialog(int messageId, int iconId) {
        final View infoLayout = getLayoutInflater().inflate(R.layout.alert_dialog_info,
                findViewById(R.id.alert_dialog_info_container));
        final TextView infoText = infoLayout.findViewById(R.id.alert_dialog_info_text);
        infoText.setText(getString(messageId));
        final ImageView infoIcon = infoLayout.findViewById(R.id.alert_dialog_info_icon);
        infoIcon.setImageResource(iconId);
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setView(infoLayout);
        builder.setCancelable(true);
        currentDialog = builder.create();
        currentDialog.show();
    }

    @Override
    public final void onDestroy() {
        // Undoes the registrations made in onCreate before super tears the activity down.
        networkMonitor.connectivityManager.unregisterNetworkCallback(networkMonitor);
        unregisterReceiver(gpsReceiver);
        super.onDestroy();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // The toolbar's action bar would take the menu key before onKeyDown, so it goes there first.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // On ACTION_DOWN, the menu key goes to onKeyDown. Any other action of that key is
            // reported as consumed, so the action bar never receives it. For example, the key-up
            // of a menu press returns true without toggling anything.
            return event.getAction() != KeyEvent.ACTION_DOWN || onKeyDown(event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            final DrawerLayout drawer = findViewById(R.id.base_menu_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                hideKeyboard();
                drawer.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // performClick is called once per touch, on its release, so accessibility services see
        // the touch as a click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.performClick();
        }
        // Whether the touch was consumed is the detector's result, not the click's.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Set Location updates by setting a Priority, Update Interval, and listener
     */
    public final void startLocationUpdates() {
        // Update interval in milliseconds.
        LocationRequest.Builder locationRequestBuilder = new LocationRequest.Builder(3000L);
        // High-accuracy priority, with the interval set in the builder above.
        locationRequestBuilder.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
        locationRequest = locationRequestBuilder.build();
        // Check permissions for location
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // The permission request is made only when neither location permission is granted.
            // With coarse alone, updates are still requested.
            requestLocationPermission();
        } else {
            // Callbacks arrive on the main looper, so the location callback runs on the UI thread.
            // Listeners are told right after the request.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            for (SourceListener listener : locationListeners) {
                listener.onLocationUpdatesStarted();
            }
        }
    }

    /**
     * Asks for both location permissions, plus three others, when either one is missing; otherwise
     * it starts updates. With only coarse granted, this path launches the request, while
     * startLocationUpdates itself would already request updates.
     */
    public final void requestLocationPermission() {
        if (!hasLocationPermission()) {
            final String[] permissions = new String[]{
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE
            };
            permissionLauncher.launch(permissions);
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        if (getMapFragment() == null) {
            recreate();
        } else if (findViewById(R.id.base_rootLayout) == null) {
            recreate();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Takes a fresh baseline, so that onConfigurationChanged compares against the
        // configuration in effect at resume.
        lastConfiguration = new Configuration(getResources().getConfiguration());
        // The request is not repeated while secondarySnackbar exists and is shown or queued, so the
        // user is not prompted on every resume.
        if (hasLocationPermission()) {
            startLocationUpdates();
        } else if (secondarySnackbar == null || !secondarySnackbar.isShownOrQueued()) {
            requestLocationPermission();
        }
        // A pending locale change is applied only after the location start or request above has
        // been made.
        if (recreateOnResume) {
            recreateOnResume = false;
            recreate();
        }
    }

    @Override
    public final void onPause() {
        // Paired with the start in onResume, so updates run only while the activity is resumed.
        super.onPause();
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved as float preferences through savePreference, and read back with
        // getDoublePreference.
        if (lastLocation != null) {
            savePreference(R.string.saved_last_location_lat, lastLocation.getLatitude());
            savePreference(R.string.saved_last_location_long, lastLocation.getLongitude());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        // Reads the account cached from an earlier sign-in.
        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        handleSignInAccount(signedInAccount); // Handle cached/last account without a toast
        super.onStart();
    }

    /**
     * Builds the account from the Google profile and shows the name on the menu entry when it is
     * non-empty. It loads the photo into that entry, refetches collaborative data from 0 with the
     * new id, and sends the ID token to the collaborative sign-in URL. A null account signs out.
     */
    public final void handleSignInAccount(@Nullable GoogleSignInAccount account) {
        if (account != null) {
            Uri photoUri = account.getPhotoUrl();
            String photoUrl = photoUri != null ? photoUri.toString() : null;
            String id = account.getId();
            String pseudo = account.getDisplayName();
            userAccount = new UserAccount(id, pseudo, photoUrl);
            getAccountId();
            final MenuItem signInOutItem = ((NavigationView) findViewById(R.id.base_nav_view))
                    .getMenu().findItem(R.id.nav_sign_in);
            if (pseudo != null &&
                    !pseudo.isEmpty()) {
                signInOutItem.setTitle(pseudo);
            }
            if (photoUrl != null) {
                // ResultUpdateCallback gets the menu item, so the fetched photo can be set on it.
                requestQueue.execute(new PhotoFetchTask(photoUrl),
                        new ResultUpdateCallback(0, this, signInOutItem));
            }
            fetchCollaborativeData(0L, null);
            final SendUserTask sendUserTask = new SendUserTask(
                    account.getIdToken(),
                    getString(R.string.collaborative_token_signin_url),
                    getMetadataString("collaborative_api_auth")
            );
            // The result of sending the user is ignored.
            requestQueue.execute(sendUserTask, result -> { });
        } else {
            signOut();
        }
    }

    /**
     * Reads a string from the application's manifest meta-data. It returns null when the entry is
     * absent. If the app has no meta-data bundle, the toString call throws, the exception is
     * caught and logged, and null is returned.
     */
    public final String getMetadataString(String entryName) {
        String result;
        try {
            int flags = PackageManager.GET_META_DATA;
            ApplicationInfo application;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application = getApplicationContext()
                                .getPackageManager()
                                .getApplicationInfo(
                                        getApplicationContext().getPackageName(),
                                        PackageManager.ApplicationInfoFlags.of(flags)
                                );
            } else {
                application = getApplicationContext()
                        .getPackageManager()
                        .getApplicationInfo(
                                getApplicationContext().getPackageName(),
                                flags
                        );
            }
            final Bundle metaData = application.metaData;
            metaData.toString();
            result = metaData.getString(entryName);
        } catch (final Exception e) {
            result = null;
            ViewUtils.logError("TRIONS_BASE", "getMetadata: " +
                    "Error: " + e.getClass().getCanonicalName() + ": " + e.getMessage());
        }
        return result;
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    public final void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Slides the bottom bar in from below and refreshes the UI once the animation ends.
     */
    public final void slideBottomBarIn() {
        final View bottomLayout = findViewById(R.id.base_bottom_layout);
        // Without the bottom layout, nothing is animated and the flag is left unchanged.
        if (bottomLayout == null) return;
        // Moves the layout from its own height below its final place up to that place. For
        // example, a 120 px bar starts 120 px lower and ends at offset 0.
        TranslateAnimation animate = new TranslateAnimation(
                // fromXDelta
                0,
                // toXDelta
                0,
                // fromYDelta
                bottomLayout.getHeight(),
                // toYDelta;
                0
        );
        // Keeps the final position after the animation ends.
        animate.setFillAfter(true);
        animate.setDuration(getResources().getInteger(R.integer.anim_time));
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Refreshes the menu once the bar is in place.
                refreshUi();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomLayout.startAnimation(animate);

        bottomBarAnimating = true;
    }

    /**
     * True only when the active network has internet capability and has been validated. A network
     * behind a captive portal is connected but not validated, so it gives false.
     */
    public final boolean isNetworkAvailable() {
        final ConnectivityManager cm = networkMonitor.connectivityManager;
        boolean isNetworkAvailable = false;
        final Network network = cm.getActiveNetwork();
        if (network != null) {
            final NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                isNetworkAvailable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }
        return isNetworkAvailable;
    }

    @Nullable
    public final MapFragment getMapFragment() {
        return (MapFragment) getSupportFragmentManager().findFragmentByTag("TRIONS_MAP");
    }
}
