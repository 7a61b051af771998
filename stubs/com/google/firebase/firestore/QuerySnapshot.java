package com.google.firebase.firestore;

import java.util.List;

/** Stand-in (see FirebaseFirestore): the documents of a collection at one moment. */
public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata();
    }
}
