/*
 * Shared one-argument function that casts its argument to SessionData and returns its id;
 * SessionListObserver uses it to turn sessions into log text.
 */
package app.dialog;

import com.bralator.photofinish.service.SessionData;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class SessionIdSelector extends Lambda implements Function1 {
    public static final SessionIdSelector INSTANCE = new SessionIdSelector();

    @Override
    public final Object invoke(Object sessionData) {
        SessionData it = (SessionData) sessionData;
        return it.getId();
    }

    public SessionIdSelector() {
        super(1);
    }
}
