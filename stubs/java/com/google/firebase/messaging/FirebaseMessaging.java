// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which no registry serves: hands out
// a random token, already completed.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    /** getInstance */
    public static synchronized FirebaseMessaging f() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** getToken */
    public Task<String> i() {
        return Tasks.forResult(token);
    }
}
