/*
 * Lifecycle observer that copies its owner's started state into the shared BarsState: ON_START
 * sets started, ON_STOP clears it, and other events leave it unchanged.
 */
package ui.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class StartStopObserver implements LifecycleEventObserver {

    public final BarsState bars;

    public StartStopObserver(BarsState bars) {
        this.bars = bars;
    }

    @Override public final void onStateChanged(LifecycleOwner owner,
                                               Lifecycle.Event event)
    {
        if(event == Lifecycle.Event.ON_START)
            bars.started = true;
        else if(event == Lifecycle.Event.ON_STOP)
            bars.started = false;
    }
}
