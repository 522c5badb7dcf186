package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Firestore, which is not served here: a small in-memory document store,
 * one map of fields for each document path, kept for the life of the process.
 */
public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    final Map<String, Map<String, Object>> documents = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
