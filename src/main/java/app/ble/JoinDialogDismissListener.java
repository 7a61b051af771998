/*
 * Hands a dismissed JoinSessionActivity dialog to the activity's handleDismiss, together with an
 * action object built from the activity and the captured intent. The kind chosen at construction
 * picks both the boolean and the action class, so the two always match.
 */
package app.ble;

import android.content.DialogInterface;
import android.content.Intent;

import com.bralator.photofinish.view.connection.JoinSessionActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * DialogInterface.OnDismissListener for JoinSessionActivity dialogs.
 * Kind 0 hands the intent on with the flag off, any other kind with the flag on.
 */
public final class JoinDialogDismissListener implements DialogInterface.OnDismissListener
{
	public final int kind;
	public final JoinSessionActivity activity;
	public final Intent intent;

	public JoinDialogDismissListener(JoinSessionActivity activity, Intent intent, int kind)
	{
		this.kind = kind;
		this.activity = activity;
		this.intent = intent;
	}

	@Override public void onDismiss(DialogInterface dialog)
	{
		switch (kind)
		{
		case 0:
			{
				Intrinsics.checkNotNullParameter(activity, "this$0");
				// The field is copied to a local so the null check and the action see the same
				// reference; a null intent fails the check before handleDismiss runs.
				Intent intent = this.intent;
				Intrinsics.checkNotNullParameter(intent, "$intent");
				activity.handleDismiss(false, new JoinSessionActivity.DismissAction(activity, intent));
			}
			return;
		default:
			{
				Intrinsics.checkNotNullParameter(activity, "this$0");
				Intent intent = this.intent;
				Intrinsics.checkNotNullParameter(intent, "$intent");
				activity.handleDismiss(true, new JoinSessionActivity.FlaggedDismissAction(activity, intent));
			}
			return;
		}
	}
}
