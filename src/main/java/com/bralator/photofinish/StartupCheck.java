/*
 * Begins MainActivity's startup sequence. When session generation is on, it runs
 * SessionGeneratorThread with a SessionGenerationCallback, and that callback does the version
 * check. Otherwise it does the same check here: it calls startApp or queries Firestore's info
 * collection for VersionCheckCallback. Because the branch is written twice, both copies must be
 * changed together.
 */
package com.bralator.photofinish;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.core3.SuccessCallbackDispatcher;
import app.core3.VersionCheckCallback;
import app.callbacks.ResultCallbackDispatcher;

import app.firebase.FirebaseHolder;
import util.FeatureFlags;
import util.SessionGeneratorThread;

public final class StartupCheck extends Lambda implements Function0 {
    public final MainActivity activity;

    public StartupCheck(MainActivity mainActivity) {
        super(0);
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        if (FeatureFlags.generateSessions) {
            // start() returns at once and this path does nothing more, leaving the version check
            // to SessionGenerationCallback.
            new SessionGeneratorThread(this.activity, new SessionGenerationCallback(this.activity)).start();
        } else {
            if (FeatureFlags.skipVersionCheck) {
                this.activity.startApp();
            } else {
                FirebaseFirestore firestore = FirebaseHolder.firestore;
                // Throws UninitializedPropertyAccessException if FirebaseHolder.firestore was
                // never set, so Firebase setup must happen before this runs.
                if (firestore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("firestore");
                    throw null;
                }
                // Query the "info" data in Firestore; the listeners continue the startup
                Task task = firestore.collection("info").get();
                VersionCheckCallback versionCheckCallback = new VersionCheckCallback(this.activity);
                task.addOnSuccessListener(this.activity, new SuccessCallbackDispatcher(0, versionCheckCallback))
                        .addOnFailureListener(new ResultCallbackDispatcher(this.activity, 20));
            }
        }
        return Unit.INSTANCE;
    }
}
