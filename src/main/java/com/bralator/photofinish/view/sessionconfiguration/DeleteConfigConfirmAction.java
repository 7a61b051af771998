/*
 * Handles a request to delete a named session configuration by opening a confirmation dialog. The
 * name is put into the localized message. The Delete button gets a SessionConfigDeleteListener
 * carrying the configuration list, the activity, the name and the outer dialog. Cancel gets a
 * DialogDismissButtonListener. Invoking this action only shows the dialog; nothing is deleted
 * until a button is pressed.
 */
package com.bralator.photofinish.view.sessionconfiguration;

import com.bralator.photofinish.R;
import com.bralator.photofinish.service.SessionConfigData;

import java.util.ArrayList;
import java.util.List;

import app.listeners.DialogDismissButtonListener;
import app.listeners.SessionConfigDeleteListener;
import util.DialogBuilder;

public final class DeleteConfigConfirmAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final ConfigurationActivity activity;
    /**
     * The list the delete listener will work on, handed over as received.
     */
    public final List<SessionConfigData> configurations;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DeleteConfigConfirmAction(ConfigurationActivity configurationActivity, ArrayList arrayList, androidx.appcompat.app.AlertDialog dialog) {
        super(1);
        this.activity = configurationActivity;
        this.configurations = arrayList;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "sessionConfigName");
        ConfigurationActivity configurationActivity = this.activity;
        DialogBuilder dialogBuilder = new DialogBuilder(configurationActivity);
        String string = configurationActivity.getString(R.string.delete_configuration_message);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.delete_configuration_message)");
        // Every literal "[name]" is replaced, with case sensitivity. For example, a template
        // "Delete [name]?" with the name Sprint becomes "Delete Sprint?".
        String message = kotlin.text.StringsKt.replace(string, "[name]", str, false);
        // sets the dialog message on the builder's parameters
        dialogBuilder.setMessage(message);
        // Only the Delete listener receives the configurations list and the outer dialog, so
        // deleting and closing that dialog are left to it; Cancel uses its own
        // DialogDismissButtonListener.
        dialogBuilder.setPositiveButton(configurationActivity.getString(R.string.delete), new SessionConfigDeleteListener(this.configurations, configurationActivity, str, this.dialog));
        dialogBuilder.setNegativeButton(configurationActivity.getString(R.string.cancel), new DialogDismissButtonListener(0));
        dialogBuilder.create().show();
        return kotlin.Unit.INSTANCE;
    }
}
