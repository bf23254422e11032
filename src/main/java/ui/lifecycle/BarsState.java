package ui.lifecycle;

/**
 * Whether the owner of the system bars is started; StartStopObserver keeps it.
 */
public final class BarsState {
    public boolean started;
}
