/*
 * Abstract accessors for an event's code, payload and priority.
 */
package app.event;

public abstract class EventBase<T> {
  public abstract Integer getCode();

  public abstract T getPayload();

  public abstract Priority getPriority();
}
