// Stand-in for the Google Maps SDK's RuntimeRemoteException: a RemoteException rethrown unchecked.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(final RemoteException cause) {
        super(cause);
    }
}
