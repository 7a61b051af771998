package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

/**
 * Stand-in for Firebase Cloud Functions, which no registry serves, as far as the app calls it:
 * the licence server that validates promo keys. This stand-in refuses every key.
 */
public class FirebaseFunctions {
    private static final FirebaseFunctions instance = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference();
    }

    /** Stand-in: a callable function of the licence server. */
    public static class HttpsCallableReference {
        public Task<HttpsCallableResult> call(Object data) {
            return Tasks.forResult(new HttpsCallableResult(Collections.singletonMap("valid", false)));
        }
    }
}
