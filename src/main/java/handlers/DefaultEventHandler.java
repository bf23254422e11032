package handlers;

/**
 * The one handler of the default event.
 */
public final class DefaultEventHandler {
    public static final DefaultEventHandler INSTANCE = new DefaultEventHandler();
}
