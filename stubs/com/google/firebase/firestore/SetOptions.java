package com.google.firebase.firestore;

/** Stand-in (see FirebaseFirestore): a set that merges into the existing fields. */
public final class SetOptions {
    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
