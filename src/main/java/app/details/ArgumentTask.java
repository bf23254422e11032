/*
 * Applies deep-link arguments to the map once its data is ready. Until the activity is handling a
 * deep link, the map exists and has loaded, and the entry registry is non-empty, run returns
 * without shutting down the executor. It then looks the key up in the registry's per-source map. A
 * missing entry shows a URI error on the UI thread and shuts the executor down. A found entry
 * clears any open dialog, selects the entry and posts DetailsActionTask action 2, which moves the
 * camera and shuts the executor down itself.
 */
package app.details;

import android.app.Dialog;
import android.util.Log;

import app.places.EntryRegistry;
import app.places.GeolocatedDbEntry;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public final class ArgumentTask implements Runnable {

    public final MapFragment fragment;
    public final Object key;
    public final Integer sourceCode;
    public final ScheduledExecutorService executor;


    public ArgumentTask(MapFragment fragment, Object key, Integer sourceCode, ScheduledExecutorService executor) {
        this.fragment = fragment;
        this.key = key;
        this.sourceCode = sourceCode;
        this.executor = executor;
    }

    @Override
    public void run() {
        EntryRegistry dataStore = fragment.dataStore;
        try {
            if (!fragment.activity.handlingDeepLink || fragment.map == null || dataStore.isEmpty())
                return;
            else if (!fragment.mapLoaded)
                return;

            boolean dismissAlert = false;
            // Only an Integer key of -1 matches here; it skips the lookup, so mapLoaded stays true
            // and whatever map.get returns (possibly null) is selected.
            if (key.equals(-1))
                dismissAlert = true;

            Map entryMap;
            boolean mapLoaded = true;
            // A sourceCode of -1 also skips the check. Otherwise the entry counts only if the
            // registry holds a non-null map for that source that contains the key. For example,
            // source 3 with no map stored gives false. A null sourceCode throws on unboxing and
            // ends in the catch block.
            if (!dismissAlert)
                if (sourceCode != -1)
                    if (!dataStore.entries.containsKey(sourceCode) || (entryMap = (Map) dataStore.entries.getOrDefault(sourceCode, null)) == null) mapLoaded = false;
                    else mapLoaded = entryMap.containsKey(key);

            if (!mapLoaded) {
                // While loading is still in progress the key may yet appear, so this returns and
                // leaves the executor running for another attempt.
                if (fragment.loadingInProgress)
                    return;

                fragment.activity.runOnUiThread(new CameraMoveTask(fragment, 0));
                Log.e("TRIONS_MAP", "dealWithArguments: The id is not in the list: " + sourceCode + "/" + key);
                executor.shutdown();
            }
            else {
                Dialog alertDialog = fragment.activity.currentDialog;
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();

                // Clearing the flag makes later runs return at the first check, so the selection
                // happens once.
                fragment.activity.handlingDeepLink = false;
                GeolocatedDbEntry selected = null;
                // selected stays null when the source map or the key is absent, which includes the
                // -1 shortcuts.
                if (dataStore.entries.containsKey(sourceCode)) {
                    Map map = (Map) dataStore.entries.getOrDefault(sourceCode, null);
                    if (map != null)
                        selected = (GeolocatedDbEntry) map.get(key);
                }
                fragment.setSelectedItem(selected);
                fragment.itemSelected = true;
                fragment.activity.runOnUiThread(new DetailsActionTask(2, fragment, executor));
            }
        }
        catch (Exception e) {
            // Any exception, such as a failed cast, is logged, and the executor is not shut down
            // here.
            Log.e("TRIONS_MAP", "dealWithArguments error" + e.getMessage() + ", " + e.getLocalizedMessage(), e);
        }
    }
}
