/*
 * Returning true marks each touch as handled, so the view's own onTouchEvent is skipped and the
 * event is not passed back up to parent views.
 */
package app.ble;

import android.view.MotionEvent;
import android.view.View;

import util.Logger;

/**
 * View.OnTouchListener that consumes every touch event; kinds 1 and 2 also log it.
 */
public final class OverlayTouchListener implements View.OnTouchListener
{
	public final int kind;

	public OverlayTouchListener(int kind) { this.kind = kind; }

	@Override public boolean onTouch(View v, MotionEvent event)
	{
		switch (kind)
		{
		case 1:
			Logger.log("overlaytyp2", "ontouch overlayyyy");
			return true;
		case 2:
			Logger.log("overlaytyp2", "ontouch overlayyyy");
			return true;
		// Kind 0 and any value other than 1 or 2 consume the event without logging.
		default:
			return true;
		}
	}
}
