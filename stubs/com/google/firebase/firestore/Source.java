package com.google.firebase.firestore;

/** Stand-in (see FirebaseFirestore): where a read may be answered from. */
public enum Source {
    DEFAULT, SERVER, CACHE
}
