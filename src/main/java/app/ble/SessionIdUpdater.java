package app.ble;

import com.bralator.photofinish.view.connection.JoinSessionActivity;

import util.Logger;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Receives a new session ID and a flag. When the flag is set the activity is finished,
 * otherwise the activity takes the new session ID and joins the session.
 */
public final class SessionIdUpdater extends Lambda implements Function2
{
	public final JoinSessionActivity activity;

	@Override
	public final Object invoke(Object newSessionId, Object param)
	{
		String sessionId = (String) newSessionId;
		// A null flag throws NullPointerException on unboxing, and a non-Boolean throws
		// ClassCastException.
		boolean finish = (Boolean) param;
		// The session id is checked even when the flag only finishes the activity.
		Intrinsics.checkNotNullParameter(sessionId, "newSessionId");
		JoinSessionActivity activity = this.activity;
		if (finish)
		{
			activity.finish();
		}
		else
		{
			// Stored before joinSession is called, so the join sees the new id.
			activity.sessionId = sessionId;
			Logger.log("bluetyp16", "new sessionId: " + activity.sessionId);
			activity.joinSession();
		}
		return Unit.INSTANCE;
	}

	public SessionIdUpdater(JoinSessionActivity activity)
	{
		super(2);
		this.activity = activity;
	}
}
