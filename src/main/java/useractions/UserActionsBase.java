/*
 * Passes the app index namespace through to AppIndexBase unchanged.
 */
package useractions;

import core.AppIndexBase;

public class UserActionsBase extends AppIndexBase {
	public UserActionsBase(String appIndexNamespace) {
		super(appIndexNamespace);
	}
}
