/*
 * Zero-argument Kotlin function that, when invoked, shows a note saying the app will not work
 * without permissions, then returns Unit. The positive button hands the activity and the
 * permission service to a DialogActionListener. The negative button (MainDialogClickListener type
 * 7) and cancelling (DialogCancelListener) both finish the activity.
 */
package app.dialog;

import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.R;

import kotlin.Unit;

import app.core3.PermissionService;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import util.DialogBuilder;

public final class NoPermissionDialogLambda extends Lambda implements Function0 {
    public final MainActivity activity;
    public final PermissionService permissions;

	@Override
	public final Object invoke() {
        MainActivity activity = this.activity;
		DialogBuilder dialogBuilder = new DialogBuilder(activity);
		dialogBuilder.setTitle(activity.getString(R.string.note));
		dialogBuilder.setMessage(activity.getString(R.string.pf_will_not_work));
		dialogBuilder.setOnCancelListener(new DialogCancelListener(activity, 1));
		dialogBuilder.setPositiveButton(activity.getString(R.string.ok_I_will_grant), new DialogActionListener(0, activity, permissions));
		dialogBuilder.setNegativeButton(activity.getString(R.string.no_stop_pp), new MainDialogClickListener(activity, 7));
		dialogBuilder.show();
		return Unit.INSTANCE;
	}

	public NoPermissionDialogLambda(MainActivity activity, PermissionService permissionService) {
		// The 0 passed to Lambda is the function's arity, matching Function0.
		super(0);
        this.activity = activity;
        this.permissions = permissionService;
	}
}
