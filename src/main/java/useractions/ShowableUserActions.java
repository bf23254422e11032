/*
 * Subclass that passes the app index namespace straight to UserActionsBase.
 */
package useractions;

import com.google.android.gms.common.internal.ShowFirstParty;

@ShowFirstParty
public class ShowableUserActions extends UserActionsBase {
	public ShowableUserActions(String appIndexNamespace) {
		super(appIndexNamespace);
	}
}
