package app.dependency;

public final class InjectionException extends RuntimeException {

  /** Creates a new instance. */
  public InjectionException(String message) {
    super(message);
  }

  /** Creates a new instance. */
  public InjectionException(
      String message, ReflectiveOperationException cause) {
    super(message, cause);
  }
}
