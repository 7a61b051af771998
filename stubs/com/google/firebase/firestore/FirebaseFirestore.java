package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore, which no registry serves: an in-memory store of collections and
 * documents in this process, with the members the app calls. Writes are kept for the life of the
 * process and reach the snapshot listeners on the main thread; with the network disabled, reads
 * and writes fail as they would against an unreachable server with nothing cached.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Document data by path ("collection/id"). */
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    final List<Registration> registrations = new ArrayList<>();
    private boolean networkEnabled = true;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public DocumentReference document(String documentPath) {
        int slash = documentPath.lastIndexOf('/');
        return new DocumentReference(this, documentPath.substring(0, slash), documentPath.substring(slash + 1));
    }

    public Task<Void> disableNetwork() {
        networkEnabled = false;
        return Tasks.forResult(null);
    }

    public Task<Void> enableNetwork() {
        networkEnabled = true;
        return Tasks.forResult(null);
    }

    <T> Task<T> result(T value) {
        if (!networkEnabled) {
            return Tasks.forException(new FirebaseFirestoreException("Failed to reach the server: the client is offline.",
                    FirebaseFirestoreException.Code.UNAVAILABLE));
        }
        return Tasks.forResult(value);
    }

    boolean isOnline() {
        return networkEnabled;
    }

    /** Tells each listener of the changed document, or of its collection, on the main thread. */
    synchronized void changed(String collectionPath, String documentId) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.collectionPath.equals(collectionPath)
                    && (registration.documentId == null || registration.documentId.equals(documentId))) {
                registration.post();
            }
        }
    }

    synchronized ListenerRegistration listen(Registration registration) {
        registrations.add(registration);
        registration.post();
        return () -> {
            synchronized (FirebaseFirestore.this) {
                registrations.remove(registration);
            }
        };
    }

    /** A snapshot listener on one document, or on a whole collection when documentId is null. */
    final class Registration {
        final String collectionPath;
        final String documentId;
        final EventListener<Object> listener;

        @SuppressWarnings("unchecked")
        Registration(String collectionPath, String documentId, EventListener<?> listener) {
            this.collectionPath = collectionPath;
            this.documentId = documentId;
            this.listener = (EventListener<Object>) listener;
        }

        void post() {
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (FirebaseFirestore.this) {
                    if (!registrations.contains(this)) {
                        return;
                    }
                }
                Object snapshot = documentId == null
                        ? new CollectionReference(FirebaseFirestore.this, collectionPath).snapshot()
                        : new DocumentReference(FirebaseFirestore.this, collectionPath, documentId).snapshot();
                listener.onEvent(snapshot, null);
            });
        }
    }
}
