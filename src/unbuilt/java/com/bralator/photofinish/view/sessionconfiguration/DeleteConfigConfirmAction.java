package com.bralator.photofinish.view.sessionconfiguration;

import com.bralator.photofinish.R;
import com.bralator.photofinish.service.SessionConfigData;

import java.util.ArrayList;
import java.util.List;

import app.listeners.DialogDismissListener;
import app.listeners.SessionConfigDeleteListener;
import x8.DialogBuilder;

/**
 * Opens a second dialog to confirm deleting a named configuration instead of deleting it at once.
 */
public final class DeleteConfigConfirmAction extends fa.i_2 implements ea.l_2 {
    public final ConfigurationActivity activity;
    public final List<SessionConfigData> configurations;
    public final androidx.appcompat.app.b_2 dialog;

    public DeleteConfigConfirmAction(ConfigurationActivity configurationActivity, ArrayList arrayList, androidx.appcompat.app.b_2 dialog) {
        super(1);
        this.activity = configurationActivity;
        this.configurations = arrayList;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        fa.h_2.f(str, "sessionConfigName");
        ConfigurationActivity configurationActivity = this.activity;
        DialogBuilder dialogBuilder = new DialogBuilder(configurationActivity);
        // The confirmation text is built from delete_configuration_message and the chosen
        // configuration name.
        String string = configurationActivity.getString(R.string.delete_configuration_message);
        fa.h_2.e(string, "getString(R.string.delete_configuration_message)");
        String message = uc.j_2.B1(string, "[name]", str, false);
        // sets the dialog message on the builder's parameters
        dialogBuilder.a.g = message;
        // Only the Delete listener receives the configurations list and the outer dialog, so
        // deleting and closing that dialog are left to it; Cancel uses its own
        // DialogDismissListener.
        dialogBuilder.setPositiveButton(configurationActivity.getString(R.string.delete), new SessionConfigDeleteListener(this.configurations, configurationActivity, str, this.dialog));
        dialogBuilder.setNegativeButton(configurationActivity.getString(R.string.cancel), new DialogDismissListener(0));
        dialogBuilder.create().show();
        return t9.n_2.a;
    }
}
