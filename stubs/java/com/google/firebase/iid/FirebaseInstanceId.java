/*
 * Stand-in for Firebase's FirebaseInstanceId (the push service cannot be had here). The token is
 * made on the device, once per process, and handed over through play-services-tasks' Task.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    /**
     * The token changes every process, unlike Firebase's lasting one.
     */
    private final String token = "device-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> token);
    }
}
