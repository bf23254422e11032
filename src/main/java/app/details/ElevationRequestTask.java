/*
 * Sends one server request for the details screen when the network is up, then stops its executor.
 * With useMapsApi the reply goes to ResponseHandler action 1; otherwise it goes to
 * ResponseDispatcher action 2. Each request carries a freshly incremented counter from the
 * fragment as its index.
 */
package app.details;

import android.util.Log;

import app.dispatch.ResponseDispatcher;
import app.tasks.ServerTask;

import java.util.concurrent.ScheduledExecutorService;

public final class ElevationRequestTask implements Runnable {

    public final DetailsFragment fragment;
    public final ScheduledExecutorService executor;
    public final boolean useMapsApi;
    public final String url;

    public ElevationRequestTask(DetailsFragment fragment, ScheduledExecutorService executor, boolean useMapsApi, String url) {
        this.fragment = fragment;
        this.executor = executor;
        this.useMapsApi = useMapsApi;
        this.url = url;
    }

    @Override
    public void run() {
        ScheduledExecutorService executor = this.executor;
        DetailsFragment fragment = this.fragment;
        try {
            // A fragment that is no longer added sends nothing, and the executor is still shut
            // down below.
            if (fragment.isAdded()) {
                // without network the schedule keeps running and retries later
                if(!fragment.activity.isNetworkAvailable())
                    return;
                if (useMapsApi) {
                    // The pre-incremented id is the request index. ResponseHandler applies only a
                    // result whose index equals elevationStep, so older responses are
                    // dropped.
                    int requestId = ++fragment.elevationStep;
                    fragment.activity.requestQueue.execute(new ServerTask(requestId, url), new ResponseHandler(fragment, 1));
                } else {
                    // The other path uses its own counter, listStep, separate from elevationStep.
                    int requestId = ++fragment.listStep;
                    fragment.activity.requestQueue.execute(new ServerTask(requestId, url), new ResponseDispatcher(2, fragment));
                }
            }

            // Reached after a send or when the fragment is not added; a missing network returns
            // earlier and skips this.
            executor.shutdown();
        } catch (Exception e) {
            Log.e("TRIONS_DETAILS", "error elevation" + e.getMessage() + e.getLocalizedMessage(), e);
        }
    }
}
