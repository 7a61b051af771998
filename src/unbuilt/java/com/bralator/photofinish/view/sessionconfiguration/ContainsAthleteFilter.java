package com.bralator.photofinish.view.sessionconfiguration;

import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.model.AthletePause;

import java.util.Collection;
import java.util.List;

/**
 * Tests whether the pause's athlete is in the list, matching by id rather than by object, so a
 * different instance with the same id still counts.
 */
public final class ContainsAthleteFilter extends fa.i_2 implements ea.l_2 {
    public final List<Athlete> athletes;

    public ContainsAthleteFilter(List<Athlete> list) {
        super(1);
        this.athletes = list;
    }

    @Override
    public final Object invoke(Object obj) {
        AthletePause athletePause = (AthletePause) obj;
        fa.h_2.f(athletePause, "athletePauseElement");
        Iterable<Athlete> iterable = this.athletes;
        boolean z = false;
        // An empty list yields false without iterating.
        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
            for (Athlete athlete : iterable) {
                if (fa.h_2.a(athlete.getId(), athletePause.getAthlete().getId())) {
                    z = true;
                    break;
                }
            }
        }
        return Boolean.valueOf(z);
    }
}
