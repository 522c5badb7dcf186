package com.google.firebase.auth;

import java.util.UUID;

/**
 * Stand-in for Firebase Auth, a sign-in service that is not rebuilt here: the device is signed in
 * as one user, with a uid made once per process and no phone number.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString());

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }
}
