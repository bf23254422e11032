package eventbus;

/**
 * Marks a registry that events are published through.
 */
public interface EventPublisher {
}
