/*
 * Provides one shared UserActions instance, held only weakly, so it can be garbage collected when
 * unused and rebuilt on the next getInstance() call.
 */
package useractions;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;

import appindexing.AppIndexAction;
import indexing.UserActionsClient;

import java.lang.ref.WeakReference;

import androidx.annotation.GuardedBy;

public abstract class UserActions {
	@GuardedBy("FirebaseUserActions.class")
	public static WeakReference<UserActions> instanceRef;

	/**
	 * Synchronized on the class, so concurrent callers either reuse the live instance or create
	 * exactly one.
	 */
	public static synchronized UserActions getInstance(Context context) {
		Preconditions.checkNotNull(context);
		WeakReference<UserActions> weakReference = instanceRef;
		UserActions userActions = null;
		if (weakReference != null) {
			userActions = weakReference.get();
		}
		if (userActions == null) {
			// The application context is used so the client does not hold on to a short-lived
			// context such as an activity.
			Context applicationContext = context.getApplicationContext();
			UserActionsClient firebaseUserActions = new UserActionsClient(applicationContext);
			// Only a weak reference is stored; the caller's returned strong reference is what
			// keeps the client alive.
			instanceRef = new WeakReference<>(firebaseUserActions);
			return firebaseUserActions;
		} else {
			return userActions;
		}
	}

	public abstract Task logAction(AppIndexAction action);

	public abstract Task removeAction(AppIndexAction action);
}
