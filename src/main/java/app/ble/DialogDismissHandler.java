/*
 * Calls onBluetoothReady on the owning MultiSessionActivity when a dialog it listens to is
 * dismissed; kind 0, kind 1 and any other kind make the same call.
 */
package app.ble;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener
{
	public final int kind;
	public final MultiSessionActivity owner;

	public DialogDismissHandler(MultiSessionActivity owner, int kind)
	{
		this.kind = kind;
		this.owner = owner;
	}

	/**
	 * Android also dismisses a dialog after cancelling it, so this runs whether the user cancels
	 * or the dialog is closed directly.
	 */
	@Override public void onDismiss(DialogInterface dialog)
	{
		switch (kind)
		{
		case 0:
		default:
			Intrinsics.checkNotNullParameter(owner, "this$0");
			owner.onBluetoothReady();
			return;
		case 1:
			Intrinsics.checkNotNullParameter(owner, "this$0");
			owner.onBluetoothReady();
			return;
		}
	}
}
