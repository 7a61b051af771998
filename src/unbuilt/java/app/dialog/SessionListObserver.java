package app.dialog;

import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.database.AppDatabase;
import com.bralator.photofinish.service.SessionData;

import app.base.Unit;

import app.collections.ListUtils;

import app.functions.Function1;

import app.internal.Lambda;

import app.util.Logger;

import java.util.List;

public final class SessionListObserver extends Lambda implements Function1 {
    public final MainActivity activity;

    @Override
    public final Object invoke(Object sessions) {
        List<SessionData> sessionData = (List) sessions;
        // Session ids are logged comma-separated.
        Logger.log("sessionlistenertyp", "sessions changed: " + ListUtils.joinToString((Iterable) sessionData, ",", null, null, SessionIdSelector.INSTANCE, 30) + ")}" );
        AppDatabase db = MainActivity.database;
        // The UI is refreshed on every change, including an empty list.
        this.activity.refreshUi();
        return Unit.INSTANCE;
    }

    public SessionListObserver(MainActivity activity2) {
        super(1);
        this.activity = activity2;
    }
}
