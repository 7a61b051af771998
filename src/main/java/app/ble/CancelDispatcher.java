package app.ble;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.bralator.photofinish.R;
import com.bralator.photofinish.view.ongoingsession.SessionActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * DialogInterface.OnCancelListener that dispatches the cancel event by kind:
 * 0 releases the activity's listeners, 1 finishes the session activity and any
 * other kind checks the detection button of the start type group.
 */
public final class CancelDispatcher implements DialogInterface.OnCancelListener
{
	public final int kind;
	/**
	 * Its type depends on kind: MultiSessionActivity for 0, SessionActivity for 1,
	 * MaterialButtonToggleGroup otherwise; a mismatch makes the cast throw ClassCastException.
	 */
	public final KeyEvent.Callback target;

	public CancelDispatcher(KeyEvent.Callback target, int kind)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override public void onCancel(DialogInterface dialog)
	{
		switch (kind)
		{
		case 0:
			{
				MultiSessionActivity activity = (MultiSessionActivity) target;
				Intrinsics.checkNotNullParameter(activity, "this$0");
				activity.releaseListeners();
			}
			return;
		case 1:
			{
				SessionActivity activity = (SessionActivity) target;
				Intrinsics.checkNotNullParameter(activity, "this$0");
				activity.finish();
			}
			return;
		default:
			{
				MaterialButtonToggleGroup group = (MaterialButtonToggleGroup) target;
				Intrinsics.checkNotNullParameter(group, "$startTypeButtonGroup");
				group.check(R.id.buttonDetection);
			}
			return;
		}
	}
}
