package com.google.firebase.firestore;

/** Stand-in (see FirebaseFirestore): the stand-in has no cache, so nothing comes from it. */
public class SnapshotMetadata {
    public boolean isFromCache() {
        return false;
    }
}
