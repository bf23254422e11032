/*
 * Forwards each get call to a volatile delegate that can be swapped later. The delegate starts as
 * the shared provider that returns null, so a get before a real delegate is assigned yields null.
 */
package app.dependency;

import inject.InstanceProvider;

public final class DelegatingProvider<T> implements InstanceProvider<T> {
    public static final Object UNINITIALIZED_SENTINEL = new Object();
    public static final NullProvider NULL_PROVIDER = new NullProvider();

    public Object sentinel;
    public volatile InstanceProvider<T> delegate;

    public DelegatingProvider() {
        this.sentinel = UNINITIALIZED_SENTINEL;
        this.delegate = (InstanceProvider<T>) NULL_PROVIDER;
    }

    @Override
    public final T get() {
        return this.delegate.get();
    }
}
