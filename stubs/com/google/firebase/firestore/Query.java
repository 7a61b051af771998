package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (see FirebaseFirestore): all documents of one collection. */
public class Query {
    final FirebaseFirestore firestore;
    final String path;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    /** The stand-in has no cache: every source reads the store, and fails while offline. */
    public Task<QuerySnapshot> get(Source source) {
        return firestore.result(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<? super QuerySnapshot> listener) {
        return firestore.listen(firestore.new Registration(path, null, listener));
    }

    QuerySnapshot snapshot() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        synchronized (firestore) {
            String prefix = path + "/";
            // Documents come in the order they entered the store, whereas real results are sorted
            // by document id.
            for (String documentPath : firestore.documents.keySet()) {
                if (documentPath.startsWith(prefix) && documentPath.indexOf('/', prefix.length()) < 0) {
                    String id = documentPath.substring(prefix.length());
                    documents.add(new DocumentReference(firestore, path, id).snapshot());
                }
            }
        }
        return new QuerySnapshot(documents);
    }
}
