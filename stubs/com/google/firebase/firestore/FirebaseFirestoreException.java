package com.google.firebase.firestore;

/** Stand-in (see FirebaseFirestore): a failed read or write. */
public class FirebaseFirestoreException extends Exception {
    public enum Code { NOT_FOUND, UNAVAILABLE }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
