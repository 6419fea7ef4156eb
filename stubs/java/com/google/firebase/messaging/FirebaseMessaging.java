/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which no registry serves
 * here. Written from this app's calls only. The registration token is made on the device, not
 * issued by Firebase.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token = "local-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * A completed task holding this process's token; the same token for every call until the app
     * restarts.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
