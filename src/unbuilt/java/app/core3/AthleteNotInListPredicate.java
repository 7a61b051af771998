package app.core3;

import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.model.AthletePause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * True when no athlete in AthleteRepository.athletes shares the pause's athlete id. An empty list
 * gives true.
 */
public final class AthleteNotInListPredicate extends fa.i_2 implements ea.l_2 {
    public static final AthleteNotInListPredicate instance =
            new AthleteNotInListPredicate();

    public AthleteNotInListPredicate() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        AthletePause athletePauseElement =(AthletePause) o;

        fa.h_2.f(athletePauseElement, "athletePauseElement");
        ArrayList athletes = AthleteRepository.athletes;

        boolean returnValue = false;

        if ((athletes instanceof Collection) && athletes.isEmpty()) {
            return true;
        }

        // Linear scan that stops at the first matching id.
        Iterator it = athletes.iterator();

        while (it.hasNext()) {

            Athlete athlete =(Athlete) it.next();
            if (fa.h_2.a(athlete.getId(), athletePauseElement.getAthlete().getId())) {
                return returnValue;
            }
        }
        returnValue = true;

        return returnValue;
    }

}
