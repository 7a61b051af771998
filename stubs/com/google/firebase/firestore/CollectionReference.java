package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/** Stand-in (see FirebaseFirestore): a collection of the in-memory store. */
public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    public Task<DocumentReference> add(Object data) {
        // Hex-only ids, unlike real auto-ids of mixed-case letters and digits.
        DocumentReference document = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        return document.set(data).continueWith(task -> document);
    }
}
