/*
 * Reacts to an access level handed to it and updates MainActivity. FREE hides the pro badge and
 * switches to free mode, and any other level switches to pro mode. onAccessLevelResolved is called
 * afterwards in both cases.
 */
package com.bralator.photofinish;

import android.util.Log;

import android.view.View;

import app.core3.AccessManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AccessLevelListener extends Lambda implements Function1 {
    public final MainActivity activity;

    public AccessLevelListener(MainActivity mainActivity) {
        super(1);
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        AccessManager.AccessLevel accessLevel = (AccessManager.AccessLevel) obj;
        Intrinsics.checkNotNullParameter(accessLevel, "accessLevel");
        if (accessLevel == AccessManager.AccessLevel.FREE) {
            this.activity.findViewById(R.id.proBadge).setVisibility(View.GONE);
            this.activity.activateFree();
        } else {
            Log.d("billingtyp", "purchaseListenerService at start activatePro");
            // runOnUiThread runs activatePro at once when already on the UI thread, but from
            // another thread it only queues the call, so onAccessLevelResolved may run before
            // activatePro.
            this.activity.runOnUiThread(this.activity::activatePro);
        }
        this.activity.onAccessLevelResolved();
        return Unit.INSTANCE;
    }
}
