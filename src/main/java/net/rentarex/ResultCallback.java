package net.rentarex;

/**
 * Receives a result of type T from a source of type F.
 */
public interface ResultCallback<T, F> {
}
