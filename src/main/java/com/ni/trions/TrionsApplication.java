/*
 * Application class for the app; extending MultiDexApplication turns on multidex support and adds
 * nothing else.
 */
package com.ni.trions;

import androidx.multidex.MultiDexApplication;

public class TrionsApplication extends MultiDexApplication {
}
