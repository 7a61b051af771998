/*
 * Tests whether an athlete pause refers to an athlete that is absent from the shared
 * AthleteRepository.athletes list, comparing by id. One shared instance serves as the Kotlin
 * predicate.
 */
package app.core3;

import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.model.AthletePause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class AthleteNotInListPredicate extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final AthleteNotInListPredicate instance =
            new AthleteNotInListPredicate();

    public AthleteNotInListPredicate() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        AthletePause athletePauseElement =(AthletePause) o;

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(athletePauseElement, "athletePauseElement");
        ArrayList athletes = AthleteRepository.athletes;

        boolean returnValue = false;

        if ((athletes instanceof Collection) && athletes.isEmpty()) {
            // An empty list means no athlete can match, so the pause counts as absent.
            return true;
        }

        Iterator it = athletes.iterator();

        while (it.hasNext()) {

            Athlete athlete =(Athlete) it.next();
            if (kotlin.jvm.internal.Intrinsics.areEqual(athlete.getId(), athletePauseElement.getAthlete().getId())) {
                // The first id match returns false, and true is returned only after every athlete
                // has been checked. A null pause throws at the check above.
                return returnValue;
            }
        }
        returnValue = true;

        return returnValue;
    }

}
