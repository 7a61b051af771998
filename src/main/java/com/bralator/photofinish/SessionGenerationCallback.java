/*
 * Continues MainActivity startup once session generation reports whether it generated anything. It
 * either starts the app directly or queries the Firestore info collection and leaves
 * VersionCheckCallback and ResultCallbackDispatcher to carry on. When the flag is true it also
 * shows a Finished dialog.
 */
package com.bralator.photofinish;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.core3.SuccessCallbackDispatcher;
import app.core3.VersionCheckCallback;
import app.callbacks.ResultCallbackDispatcher;
import app.dialog.DialogButtonListener;

import app.firebase.FirebaseHolder;
import util.DialogBuilder;
import util.FeatureFlags;

public final class SessionGenerationCallback extends Lambda implements Function1 {
    public final MainActivity activity;

    public SessionGenerationCallback(MainActivity mainActivity) {
        super(1);
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Unboxes the argument, so a null or non-Boolean value throws here before any startup step
        // runs.
        boolean generated = ((Boolean) obj).booleanValue();
        if (FeatureFlags.skipVersionCheck) {
            this.activity.startApp();
        } else {
            FirebaseFirestore firestore = FirebaseHolder.firestore;
            // FirebaseHolder.firestore must be assigned before this runs, otherwise this throws
            // UninitializedPropertyAccessException and startup stops.
            if (firestore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("firestore");
                throw null;
            }
            // Query the "info" data in Firestore; the listeners continue the startup
            Task task = firestore.collection("info").get();
            VersionCheckCallback versionCheckCallback = new VersionCheckCallback(this.activity);
            // The success listener is bound to the activity, so the Tasks library removes it when
            // the activity stops, while the failure listener has no such scope.
            task.addOnSuccessListener(this.activity, new SuccessCallbackDispatcher(0, versionCheckCallback))
                    .addOnFailureListener(new ResultCallbackDispatcher(this.activity, 20));
        }
        // Shown right after startup is launched, without waiting for the query, and with nothing
        // generated no dialog appears at all.
        if (generated) {
            DialogBuilder dialogBuilder = new DialogBuilder(this.activity);
            dialogBuilder.setTitle("Finished");
            dialogBuilder.setMessage("Finished generating sessions");
            dialogBuilder.setPositiveButton(this.activity.getString(R.string.ok), new DialogButtonListener(8));
            dialogBuilder.show();
        }
        return Unit.INSTANCE;
    }
}
