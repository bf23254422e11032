/*
 * Backup agent that adds the app's SQLite database files, with their journal files, and two shared
 * preferences files to Android's key-value backup. onCreate registers one file helper and one
 * preferences helper under separate keys, and the BackupAgentHelper base class then runs each
 * helper during backup and restore. Both passes hold BaseActivity.lock, so they cannot run at the
 * same time as other code that synchronizes on that lock.
 */
package com.ni.trions.android.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import java.io.IOException;

public class TheBackupAgent extends BackupAgentHelper
{
	private static final String TAG = "TRIONS_THE_BACKUP_AGENT";

	// A key to uniquely identify the set of backup data
	private static final String PREFS_BACKUP_KEY = "trionsPrefs";
	private static final String FILES_BACKUP_KEY = "trionsFiles";
	
	@Override
	public void onCreate()
	{	
		// data files
		final FileBackupHelper hFiles;
		// FileBackupHelper paths are relative to the files directory, so "../databases/" points at
		// the sibling databases folder used by IntroActivity.
		hFiles = new FileBackupHelper(this, "../databases/" + getString(R.string.history_BD_file_name_with_ext), "../databases/" + getString(R.string.history_BD_journal_file_name_with_ext),
									  "../databases/" + getString(R.string.osm_BD_file_name_with_ext), "../databases/" + getString(R.string.osm_BD_journal_file_name_with_ext),
									  "../databases/" + getString(R.string.paris_BD_file_name_with_ext), "../databases/" + getString(R.string.paris_BD_journal_file_name_with_ext),
									  "../databases/" + getString(R.string.collaborative_BD_file_name_with_ext), "../databases/" + getString(R.string.collaborative_BD_journal_file_name_with_ext));
		addHelper(FILES_BACKUP_KEY, hFiles);
		
		// preferences
		final SharedPreferencesBackupHelper hPreferences;
		// getPackageName() + "_preferences" is the name of the default shared preferences file
		// used by PreferenceManager.
		hPreferences = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences", getString(R.string.preferences_file_name));
		addHelper(PREFS_BACKUP_KEY, hPreferences);
	}

	@Override
	public void onBackup(final ParcelFileDescriptor oldState, final BackupDataOutput data, final ParcelFileDescriptor newState) throws IOException
	{
		try
		{
			synchronized (BaseActivity.lock)
			{
				super.onBackup(oldState, data, newState);
			}
		}
		
		catch (IOException e)
		{
			Log.e(TAG, "Unable to backup: " + e.getMessage(), e);
			// Rethrown so that the framework does not take the pass for a success.
			throw e;
		}
	}

	@Override
	public void onRestore(final BackupDataInput data, final int appVersionCode, final ParcelFileDescriptor newState)
	{
		// Restoring older versions is not supported
		if (appVersionCode < 28)
			return;
		
		try
		{
			// This will restore all files in our data-sets
			synchronized (BaseActivity.lock)
			{
				super.onRestore(data, appVersionCode, newState);
			}
		}
		
		catch (IOException e)
		{
			// Unlike onBackup, a restore IOException is only logged and is not rethrown.
			Log.e(TAG, "Unable to restore: " + e.getMessage(), e);
		}
	}
}
