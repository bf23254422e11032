package app.dependency;

/** Thrown when the dependency graph can't be built. */
public class DependencyException extends RuntimeException {
  public DependencyException(String message) {
    super(message);
  }
}
