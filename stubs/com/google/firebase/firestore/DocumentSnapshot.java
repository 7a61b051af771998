package com.google.firebase.firestore;

import java.util.Map;

/** Stand-in (see FirebaseFirestore): one document's data at one moment, null if it does not exist. */
public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public <T> T get(String field, Class<T> valueType) {
        // Only casts; the real client also converts a map field into the given class.
        return valueType.cast(get(field));
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata();
    }
}
