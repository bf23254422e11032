package app.dependency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds cycles in a dependency graph of ComponentDescriptor objects.
 */
public final class DependencyValidator {

  /**
   * Validates the given component descriptors by checking whether there are any
   * dependency cycles.
   *
   * @param componentDescriptors the components used to build the graph
   * @throws IllegalArgumentException when several components provide the same non-set type
   * @throws DependencyCycleException when there exists a dependency cycle
   */
  public static void checkForCycles(ArrayList<ComponentDescriptor<?>> componentDescriptors) {
    int componentCount = componentDescriptors.size();

    // Keyed by provided type plus set flag, so a set contribution and a plain binding of the same
    // type are separate entries.
    HashMap<ComponentKey, Set<Node>> graph = new HashMap<>(componentCount);
    for (ComponentDescriptor<?> component : componentDescriptors) {
      // One Node per component, shared by every type it provides, so edges link components rather
      // than types.
      Node node = new Node(component);
      for (Class<?> iface : component.provides) {
        // Any nonzero flag marks the component as a set contributor for all the types it provides.
        boolean isSet = component.flag != 0;
        ComponentKey key = new ComponentKey(iface, isSet);
        if (!graph.containsKey(key)) {
          graph.put(key, new HashSet<Node>());
        }
        final Set<Node> items = graph.get(key);
        // Only set keys may hold several providers; a second plain provider of the same type is
        // rejected.
        if (!items.isEmpty() && !isSet) {
          throw new IllegalArgumentException(String.format("Multiple components provide %s.", iface));
        }
        items.add(node);
      }
    }

    // a component depends on a node if it directly depends on a component in the node
    for (Set<Node> nodes : graph.values()) {
      for (Node node : nodes) {
        for (Dependency dependency : node.descriptor.dependencies) {
          // Only injection 0 adds an edge, so dependencies with other injection values never take
          // part in a cycle.
          if (dependency.injection == 0) {
            // Kind 2 looks up the set key; every other kind looks up the plain key.
            final boolean isSet = dependency.kind == 2;
            Set<Node> dependencyNodes =
                graph.get(new ComponentKey(dependency.type, isSet));
            // A dependency that no component provides adds no edge and is not reported here.
            if (dependencyNodes == null) {
              continue;
            }

            for (Node dependencyNode : dependencyNodes) {
              node.dependencies.add(dependencyNode);
              dependencyNode.dependents.add(node);
            }
          }
        }
      }
    }
    // Merges all keys into one set, so a node registered under several keys is counted once.
    Set<Node> allNodes = new HashSet<>();
    for (Set<Node> nodes : graph.values()) {
      allNodes.addAll(nodes);
    }
    int visited = 0;
    HashSet<Node> front = new HashSet<>();
    for (Node node : allNodes) {
      // The peel starts from components that nothing depends on.
      if (node.dependents.isEmpty()) {
        front.add(node);
      }
    }
    // A node leaves once all its dependents have left; nodes on a cycle never reach zero
    // dependents.
    while (!front.isEmpty()) {
      Node current = front.iterator().next();
      front.remove(current);
      visited++;
      for (Node dependency : current.dependencies) {
        dependency.dependents.remove(current);
        if (dependency.dependents.isEmpty()) {
          front.add(dependency);
        }
      }
    }
    // Each peeled node counts once, so a full count means no cycle.
    if (visited == componentDescriptors.size()) {
      return;
    }

    // there is at least one cycle
    ArrayList<ComponentDescriptor<?>> cycle = new ArrayList<>();
    // any component that isn't visited is still waiting on another
    for (Node node : allNodes) {
      // Unpeeled nodes with no dependencies of their own are left out of the reported list.
      if (!node.dependents.isEmpty() && !node.dependencies.isEmpty()) {
        cycle.add(node.descriptor);
      }
    }
    throw new DependencyCycleException(cycle);
  }

  /**
   * A graph Node.
   */
  public static final class Node {
    /**
     * The peel empties dependents, so a built graph can only be checked once.
     */
    public final HashSet<Node> dependencies = new HashSet<>();
    public final HashSet<Node> dependents = new HashSet<>();
    public final ComponentDescriptor<?> descriptor;

    public Node(ComponentDescriptor<?> descriptor) {
      this.descriptor = descriptor;
    }
  }

  /**
   * A key to components in the dependency graph: the provided type and whether
   * it is provided as part of a set.
   */
  public static final class ComponentKey {
    public final Class<?> type;
    public final boolean isSet;

    public ComponentKey(Class type, boolean isSet) {
      this.type = type;
      this.isSet = isSet;
    }

    // Not meant to be used; always fails.
    public ComponentKey() {
      throw null;
    }

    @Override
    public final boolean equals(Object object) {
      if (!(object instanceof ComponentKey)) {
        return false;
      }
      ComponentKey other = (ComponentKey) object;
      return other.type.equals(type) && other.isSet == isSet;
    }

    @Override
    public final int hashCode() {
      // Mixes the type hash with the set flag, so the plain and set keys of one type hash apart.
      return ((type.hashCode() ^ 1000003) * 1000003) ^ ((Boolean) isSet).hashCode();
    }
  }
}
