package eventbus;

/**
 * Registers the executor that runs the default event's handlers.
 */
public interface EventSubscriber {
    void registerDefaultExecutor();
}
