// Stand-in for the Google Maps SDK's UiSettings: the map's gesture and control switches.
package com.google.android.gms.maps;

import android.os.RemoteException;

public final class UiSettings {
    public final Delegate a = new Delegate();

    /**
     * The eight switches the code flips. Their constant arguments were dropped, so which switch
     * and value each one is cannot be told; the stand-in has no controls or gestures to switch.
     */
    public static final class Delegate {
        public void M2() throws RemoteException {
        }

        public void x0() throws RemoteException {
        }

        public void o2() throws RemoteException {
        }

        public void P1() throws RemoteException {
        }

        public void e0() throws RemoteException {
        }

        public void Z0() throws RemoteException {
        }

        public void z1() throws RemoteException {
        }

        public void z0() throws RemoteException {
        }
    }
}
