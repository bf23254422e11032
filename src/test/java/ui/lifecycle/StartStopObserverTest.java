/*
 * Checks that StartStopObserver sets BarsState.started on ON_START, keeps it through ON_RESUME and
 * clears it on ON_STOP; the observer is driven directly, with a null owner.
 */
package ui.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import org.junit.Test;

public class StartStopObserverTest {

    @Test
    public void startedOnlyBetweenStartAndStop() {
        BarsState bars = new BarsState();
        StartStopObserver observer = new StartStopObserver(bars);
        observer.onStateChanged(null, Lifecycle.Event.ON_START);
        observer.onStateChanged(null, Lifecycle.Event.ON_RESUME);
        assertTrue(bars.started);
        observer.onStateChanged(null, Lifecycle.Event.ON_STOP);
        assertFalse(bars.started);
    }
}
