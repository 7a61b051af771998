/*
 * A predicate over AthletePause items that answers whether the pause's athlete appears in a given
 * athlete list. Athletes are matched by id, not by object identity, and the answer comes back as a
 * boxed Boolean.
 */
package com.bralator.photofinish.view.sessionconfiguration;

import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.model.AthletePause;

import java.util.Collection;
import java.util.List;

public final class ContainsAthleteFilter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final List<Athlete> athletes;

    public ContainsAthleteFilter(List<Athlete> list) {
        super(1);
        // The list is kept as passed in, not copied, so later changes to it change what invoke
        // answers.
        this.athletes = list;
    }

    @Override
    public final Object invoke(Object obj) {
        AthletePause athletePause = (AthletePause) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(athletePause, "athletePauseElement");
        Iterable<Athlete> iterable = this.athletes;
        boolean found = false;
        // An empty collection skips the loop and yields false. An iterable that is not a
        // Collection is always walked.
        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
            for (Athlete athlete : iterable) {
                // areEqual treats two null ids as equal. The loop stops at the first match.
                if (kotlin.jvm.internal.Intrinsics.areEqual(athlete.getId(), athletePause.getAthlete().getId())) {
                    found = true;
                    break;
                }
            }
        }
        return Boolean.valueOf(found);
    }
}
