/*
 * A dialog button listener that ends MainActivity or resumes it, as set by the flag given at
 * construction.
 */
package app.core3;

import android.content.DialogInterface;

import com.bralator.photofinish.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/* finishApp == true closes the activity, otherwise the app continues */
public final class ExitDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final boolean finishApp;
    public final MainActivity activity;

    public ExitDialogClickListener(MainActivity activity, boolean finishApp) {
        this.finishApp = finishApp;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int index) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "$activity");
        if (this.finishApp) {
            mainActivity.finish();
        } else {
            mainActivity.resumeApp();
        }
    }
}
