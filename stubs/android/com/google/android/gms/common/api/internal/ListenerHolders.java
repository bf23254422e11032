// Stands in for Google Play services' com.google.android.gms.common.api.internal.ListenerHolders and
// the ListenerKey it makes: names a registered listener so that it can be removed.
package com.google.android.gms.common.api.internal;

public final class ListenerHolders {
    /** createListenerKey. */
    public static <L> ListenerKey<L> a(L listener, String listenerType) {
        return new ListenerKey<>(listener);
    }

    public static final class ListenerKey<L> {
        public final L listener;

        ListenerKey(L listener) {
            this.listener = listener;
        }
    }
}
