/*
 * Closes the captured BleSyncActivity when a dialog is dismissed, so the screen ends with its
 * dialog; kind 0 and every other kind take the same path.
 */
package app.ble;

import android.content.DialogInterface;

/**
 * DialogInterface.OnDismissListener that finishes the captured activity.
 */
public final class ActivityFinisher implements DialogInterface.OnDismissListener
{
	public final int kind;
	public final BleSyncActivity activity;

	public ActivityFinisher(BleSyncActivity activity, int kind)
	{
		this.kind = kind;
		this.activity = activity;
	}

	@Override public void onDismiss(DialogInterface dialog)
	{
		switch (kind)
		{
		case 0:
			activity.finish();
			return;
		default:
			activity.finish();
			return;
		}
	}
}
