package com.google.firebase.functions;

/** Stand-in (see FirebaseFunctions): what a callable function answered. */
public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
