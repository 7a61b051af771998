/*
 * Session list callback that logs the ids of the changed sessions, then refreshes the
 * MainActivity's UI and returns Unit.
 */
package app.dialog;

import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.service.SessionData;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import util.Logger;

import java.util.List;

public final class SessionListObserver extends Lambda implements Function1 {
    public final MainActivity activity;

    @Override
    public final Object invoke(Object sessions) {
        List<SessionData> sessionData = (List) sessions;
        // joinToString joins the ids with commas and adds no prefix or postfix; the limit of -1
        // includes every id, so the "..." marker never appears.
        Logger.log("sessionlistenertyp", "sessions changed: " + CollectionsKt.joinToString(sessionData, ",", "", "", -1, "...", SessionIdSelector.INSTANCE) + ")}" );
        this.activity.refreshUi();
        return Unit.INSTANCE;
    }

    public SessionListObserver(MainActivity activity) {
        super(1);
        this.activity = activity;
    }
}
