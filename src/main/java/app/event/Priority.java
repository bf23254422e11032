package app.event;

/**
 * An event's priority; events are created with DEFAULT.
 */
public enum Priority {
    DEFAULT
}
