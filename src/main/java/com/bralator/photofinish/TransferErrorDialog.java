/*
 * Shows an error dialog on MainActivity, with a localized title, a message about transferring old
 * sessions, and an OK button.
 */
package com.bralator.photofinish;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import util.DialogBuilder;

import app.dialog.MainDialogClickListener;

public final class TransferErrorDialog extends Lambda implements Function0 {
    public final MainActivity activity;

    public TransferErrorDialog(MainActivity mainActivity) {
        super(0);
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Each invoke builds a new DialogBuilder, so repeated calls never reuse an earlier dialog.
        DialogBuilder dialogBuilder = new DialogBuilder(this.activity);
        dialogBuilder.setTitle(this.activity.getString(R.string.error));
        dialogBuilder.setMessage(this.activity.getString(R.string.error_transfer_old_sessions));
        dialogBuilder.setPositiveButton(this.activity.getString(R.string.ok), new MainDialogClickListener(this.activity, 6));
        dialogBuilder.show();
        return Unit.INSTANCE;
    }
}
