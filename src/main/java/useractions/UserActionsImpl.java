/*
 * Final subclass adding nothing beyond passing the namespace to ShowableUserActions.
 */
package useractions;

import com.google.android.gms.common.internal.ShowFirstParty;

@ShowFirstParty
public final class UserActionsImpl extends ShowableUserActions {
	public UserActionsImpl(String appIndexNamespace) {
		super(appIndexNamespace);
	}
}
