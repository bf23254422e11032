package app.dependency;

import inject.InstanceProvider;

public final class DelegatingProvider<T> implements InstanceProvider<T> {
    public static final androidx.activity.o_2 UNINITIALIZED_SENTINEL = new androidx.activity.o_2();
    public static final NullProvider NULL_PROVIDER = new NullProvider();

    public androidx.activity.o_2 sentinel;
    /**
     * Volatile, so a delegate set on one thread is seen by get on another.
     */
    public volatile InstanceProvider<T> delegate;

    public DelegatingProvider() {
        this.sentinel = UNINITIALIZED_SENTINEL;
        // Starts on the shared null provider, so get returns null until a delegate is set.
        this.delegate = (InstanceProvider<T>) NULL_PROVIDER;
    }

    @Override
    public final T get() {
        return this.delegate.get();
    }
}
