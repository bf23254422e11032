package app.dependency;

import java.util.Set;

/**
 * A component of the dependency graph: the types it provides, its flag (0 for a plain binding, any
 * other value for a set contribution) and what it depends on.
 */
public final class ComponentDescriptor<T> {
    public final Set<Class<? super T>> provides;
    public final int flag;
    public final Set<Dependency> dependencies;

    public ComponentDescriptor(Set<Class<? super T>> provides, int flag, Set<Dependency> dependencies) {
        this.provides = provides;
        this.flag = flag;
        this.dependencies = dependencies;
    }
}
