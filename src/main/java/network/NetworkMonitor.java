package network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ni.trions.activity.BaseActivity;

/**
 * Network callback of the activity; it registers itself on creation, and the activity unregisters
 * it in onDestroy.
 */
public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    public final ConnectivityManager connectivityManager;

    public NetworkMonitor(BaseActivity activity) {
        this.connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.connectivityManager.registerDefaultNetworkCallback(this);
    }
}
