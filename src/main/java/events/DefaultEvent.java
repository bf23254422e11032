package events;

/**
 * The event type that the default executor is registered for.
 */
public final class DefaultEvent {
}
