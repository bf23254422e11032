/*
 * Memoizing provider: the first get calls the wrapped provider once and keeps the result. Later
 * calls return the kept value without locking.
 */
package app.dependency;

import inject.InstanceProvider;

public final class Lazy<T> implements InstanceProvider<T> {
    public static final Object UNINITIALIZED = new Object();

    public volatile Object value = UNINITIALIZED;
    public volatile InstanceProvider<T> provider;

    public Lazy(InstanceProvider<T> provider) {
        this.provider = provider;
    }

    @Override
    public final T get() {
        Object result = this.value;
        if (result == UNINITIALIZED) {
            // The value is read again under the lock, so a thread that waited does not call the
            // provider a second time. The provider is then dropped.
            synchronized (this) {
                result = this.value;
                if (result == UNINITIALIZED) {
                    result = this.provider.get();
                    this.value = result;
                    this.provider = null;
                }
            }
        }
        return (T) result;
    }
}
