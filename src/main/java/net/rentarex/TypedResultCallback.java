/*
 * Fixes ResultCallback's second type argument to RequestFactory, leaving only the result type
 * open.
 */
package net.rentarex;

public interface TypedResultCallback<T> extends ResultCallback<T, RequestFactory> {}
