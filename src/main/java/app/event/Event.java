/*
 * Immutable event carrying a non-null payload. Its priority is always Priority.DEFAULT and its
 * code is always null. equals accepts any EventBase with matching code, payload and priority.
 * hashCode mixes the same three values with the multiplier 1000003. The constructor rejects a null
 * payload with NullPointerException before storing anything.
 */
package app.event;

public final class Event<T> extends EventBase<T> {
  public final Integer code = null;
  public final T payload;
  public final Priority priority;

  public Event(Object payload) {
    Priority priority = Priority.DEFAULT;
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    // The cast is unchecked, so a payload of the wrong type surfaces only where T is used.
    this.payload = (T) payload;
    this.priority = priority;
  }

  @Override
  public Integer getCode() {
    return code;
  }

  @Override
  public T getPayload() {
    return payload;
  }

  @Override
  public Priority getPriority() {
    return priority;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EventBase) {
      EventBase<?> that = (EventBase<?>) o;
      Integer code = this.code;
      if (code == null ? that.getCode() == null : code.equals(that.getCode())) {
        Object otherPayload = that.getPayload();
        if (payload.equals(otherPayload) && priority.equals(that.getPriority())) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

  @Override
  public int hashCode() {
    Integer code = this.code;
    return (((code == null ? 0 : code.hashCode()) ^ 0xf4243) * 1000003 ^ payload.hashCode()) * 1000003 ^ priority.hashCode();
  }

  @Override
  public String toString() {
    return "Event{code=" + code + ", payload=" + payload + ", priority=" + priority + "}";
  }
}
