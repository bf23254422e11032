/*
 * Handles three preference buttons by kind. Kind 0 saves travel mode 1, kind 1 saves closest mode
 * 2, and any other kind deletes every row of the search history table and then refreshes the
 * clear-history button.
 */
package app.details;

import android.app.backup.BackupManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import app.places.EntryDatabaseHelper;
import app.places.SearchHistoryDatabase;
import com.ni.trions.R;

public final class ModeResetClickListener implements View.OnClickListener {   public final int kind; public final PreferencesFragment owner;

    public ModeResetClickListener(PreferencesFragment owner, int kind) {
        super();
        this.kind = kind; this.owner = owner;
    }

    @Override
    public void onClick(View v) { switch (kind) { case 0: owner.travelMode = 1; owner.updateTravelModeImages();

                owner.activity.savePreference(R.string.saved_travel_mode, owner.travelMode);
                break;
            case 1: owner.closestMode = 2; owner.updateClosestModeImages();

            owner.activity.savePreference(R.string.saved_closest_mode, owner.closestMode);
                break;
            default: final EntryDatabaseHelper databaseHandler = new SearchHistoryDatabase(owner.activity);

                // All rows of entry_table are removed, then BackupManager.dataChanged asks Android
                // to schedule a backup of the changed data.
                try {    final SQLiteDatabase db = databaseHandler.getWritableDatabase();
                    db.execSQL("DELETE FROM entry_table");

                    final BackupManager manager = new BackupManager(databaseHandler.context); manager.dataChanged(); }

                catch (final Exception e) {   Log.e("TRIONS_ABSTRACT_DB_HANDLER",
                            SearchHistoryDatabase.class.getSimpleName() + ": error clearing all: " + e.getMessage(),
                            e); }
                // close runs after the try on both success and failure, so the helper is released
                // even when the delete throws. updateHistoryClearButton then reflects the table's
                // new state.
                databaseHandler.close();

                owner.updateHistoryClearButton();  break; } } }
