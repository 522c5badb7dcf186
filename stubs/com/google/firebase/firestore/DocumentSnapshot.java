package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.util.Map;

/** Stand-in for Firestore's DocumentSnapshot: the fields stored at a path, or null where none are. */
public class DocumentSnapshot {

    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public String getString(String field) {
        return (String) fields.get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) fields.get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        Gson gson = new Gson();
        return exists() ? gson.fromJson(gson.toJsonTree(fields), valueType) : null;
    }
}
