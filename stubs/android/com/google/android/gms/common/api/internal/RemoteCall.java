// Stands in for Google Play services' com.google.android.gms.common.api.internal.RemoteCall: the work
// of a TaskApiCall, which completes the given task.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;

public interface RemoteCall<R> {
    void a(GoogleApi api, Task<R> task);
}
