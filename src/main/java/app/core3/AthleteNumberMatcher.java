/*
 * Kotlin one-argument predicate that is true when the given athlete's number equals the captured
 * athlete's number; deleteAthlete wraps it in PredicateDispatcher so removeIf drops every athlete
 * with that number.
 */
package app.core3;

import com.bralator.photofinish.model.Athlete;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AthleteNumberMatcher extends Lambda implements Function1 {
    public final Athlete athlete;

    public AthleteNumberMatcher(Athlete athlete) {
        super(1);
        this.athlete = athlete;
    }

    @Override
    public final Boolean invoke(Object obj) {
        Athlete it = (Athlete) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        return Boolean.valueOf(it.getNumber() == this.athlete.getNumber());
    }
}
