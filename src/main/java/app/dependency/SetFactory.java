/*
 * On the first get, builds a set holding one instance from each supplied provider, then keeps that
 * set and returns read-only views of it. Equal instances collapse into one element. After the set
 * is built, the provider set is cleared to null.
 */
package app.dependency;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import inject.InstanceProvider;

public final class SetFactory<T> implements InstanceProvider {
    public volatile Set<T> cache = null;
    public volatile Set<InstanceProvider<T>> providers = Collections.newSetFromMap(new ConcurrentHashMap<InstanceProvider<T>, Boolean>());

    public SetFactory(Collection<InstanceProvider<T>> collection) {
        this.providers.addAll(collection);
    }

    @Override
    public final Object get() {
        Set<T> localCache = this.cache;
        if (localCache == null) {
            synchronized (this) {
                localCache = this.cache;
                if (localCache == null) {
                    this.cache = Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
                    synchronized (this) {
                        for (InstanceProvider<T> provider : this.providers) {
                            // A provider that returns null makes this add throw
                            // NullPointerException, because the backing ConcurrentHashMap rejects
                            // null keys.
                            this.cache.add(provider.get());
                        }
                        this.providers = null;
                    }
                }
            }
        }
        return Collections.unmodifiableSet(this.cache);
    }
}
