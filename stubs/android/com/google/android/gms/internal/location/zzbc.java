// Stands in for Google Play services' zzbc: the continuation that turns the Boolean task of a removal
// into a Task<Void>.
package com.google.android.gms.internal.location;

import com.google.android.gms.tasks.Continuation;

public final class zzbc {
    public static final Continuation<Boolean, Void> a = task -> {
        task.getResult();
        return null;
    };
}
