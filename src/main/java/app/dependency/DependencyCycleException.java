package app.dependency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Indicates a dependency cycle between dependencies in the graph. */
 public final class DependencyCycleException extends DependencyException {
  public final List<ComponentDescriptor<?>> cycle;

  /**
   * Creates a new instance.
   *
   * @param cycle list of components that form a dependency cycle
   */
  public DependencyCycleException(ArrayList<ComponentDescriptor<?>> cycle) {
    // The message lists each component through its own toString.
    super("Dependency cycle detected: " + Arrays.toString(cycle.toArray()));
    // Keeps the list that was passed in.
    this.cycle = cycle;
  }
}
