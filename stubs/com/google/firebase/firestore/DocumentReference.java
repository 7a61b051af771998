package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/** Stand-in (see FirebaseFirestore): one document of the in-memory store. */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    private String path() {
        return collectionPath + "/" + id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path() + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return firestore.result(snapshot());
    }

    public Task<Void> set(Object data) {
        return write(data, false);
    }

    public Task<Void> set(Object data, SetOptions options) {
        return write(data, true);
    }

    /** Fails with NOT_FOUND when the document does not exist, as the server does. */
    public Task<Void> update(String field, Object value) {
        synchronized (firestore) {
            if (!firestore.documents.containsKey(path())) {
                return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path(),
                        FirebaseFirestoreException.Code.NOT_FOUND));
            }
        }
        Map<String, Object> fields = new HashMap<>();
        // The name is one literal key; the real update reads dots as a path into nested maps.
        fields.put(field, value);
        return write(fields, true);
    }

    public Task<Void> delete() {
        // Offline, deletes and writes fail with UNAVAILABLE, whereas the real client applies them
        // locally and syncs later.
        if (!firestore.isOnline()) {
            return firestore.result(null);
        }
        synchronized (firestore) {
            firestore.documents.remove(path());
        }
        firestore.changed(collectionPath, id);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<? super DocumentSnapshot> listener) {
        return firestore.listen(firestore.new Registration(collectionPath, id, listener));
    }

    @SuppressWarnings("unchecked")
    private Task<Void> write(Object data, boolean merge) {
        if (!firestore.isOnline()) {
            return firestore.result(null);
        }
        synchronized (firestore) {
            Map<String, Object> current = firestore.documents.get(path());
            // Merging is shallow: a nested map replaces the stored one, whereas a real merge
            // combines nested maps.
            Map<String, Object> next = merge && current != null ? new HashMap<>(current) : new HashMap<>();
            for (Map.Entry<String, Object> entry : toMap(data).entrySet()) {
                Object value = entry.getValue();
                next.put(entry.getKey(), value instanceof FieldValue ? ((FieldValue) value).apply(next.get(entry.getKey())) : value);
            }
            firestore.documents.put(path(), next);
        }
        firestore.changed(collectionPath, id);
        return Tasks.forResult(null);
    }

    /** A map as it is; any other object by its public fields and getters, as the real client maps a POJO. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(Object data) {
        if (data instanceof Map) {
            return (Map<String, Object>) data;
        }
        // Nested objects are kept as they are and @Exclude is ignored, unlike the real mapper.
        Map<String, Object> fields = new HashMap<>();
        try {
            for (Field field : data.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.put(field.getName(), field.get(data));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Could not serialize " + data, e);
        }
        for (Method method : data.getClass().getMethods()) {
            String name = method.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || method.getParameterCount() != 0
                    || method.getDeclaringClass() == Object.class || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            try {
                fields.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), method.invoke(data));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not serialize " + name, e);
            }
        }
        return fields;
    }

    DocumentSnapshot snapshot() {
        synchronized (firestore) {
            Map<String, Object> data = firestore.documents.get(path());
            return new DocumentSnapshot(id, data == null ? null : new HashMap<>(data));
        }
    }
}
