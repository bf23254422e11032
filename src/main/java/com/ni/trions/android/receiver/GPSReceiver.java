/*
 * Broadcast receiver that refreshes the location state when location providers change; it ignores
 * a null context, a missing action or any other action, and acts only when its context is a
 * BaseActivity.
 */
package com.ni.trions.android.receiver;

import app.util.ViewUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.ni.trions.activity.BaseActivity;

public class GPSReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		final String intentAction = intent.getAction();
		if (intentAction == null || context == null || !LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()))
			return;
		
		if (context instanceof BaseActivity)
			ViewUtils.refreshLocationState(BaseActivity.class.cast(context));
	}
}
