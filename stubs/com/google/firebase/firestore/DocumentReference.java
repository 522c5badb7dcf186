/*
 * Keeps documents in memory; set returns a finished task, unlike Firestore, which completes it
 * after the write commits.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firestore's DocumentReference. set stores the fields of a Map or of a model object
 * (nested objects become maps, as in Firestore); get returns what is stored at this path.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(firestore.documents.get(path)));
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        firestore.documents.put(path, (Map<String, Object>) value(data));
        return Tasks.forResult(null);
    }

    private static Object value(Object data) {
        if (data == null || data instanceof String || data instanceof Number || data instanceof Boolean
                || data instanceof Date) {
            return data;
        }
        if (!(data instanceof Map)) {
            Gson gson = new Gson();
            // Gson reads fields directly, whereas Firestore reads getters.
            return gson.fromJson(gson.toJson(data), Map.class);
        }
        Map<String, Object> fields = new HashMap<>();
        for (Map.Entry<?, ?> field : ((Map<?, ?>) data).entrySet()) {
            fields.put((String) field.getKey(), value(field.getValue()));
        }
        return fields;
    }
}
