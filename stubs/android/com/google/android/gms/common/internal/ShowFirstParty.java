// Stands in for Google Play services' com.google.android.gms.common.internal.ShowFirstParty: a marker
// annotation.
package com.google.android.gms.common.internal;

public @interface ShowFirstParty {
}
