package inject;

/**
 * Supplies an instance of T; the providers in app.dependency implement it.
 */
public interface InstanceProvider<T> {
    T get();
}
