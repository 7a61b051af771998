package com.bralator.photofinish.view.sessionconfiguration;

/**
 * Maps an item to its display label: the athlete's name, a space, then the count, e.g. "Runner"
 * with count 3 gives "Runner 3".
 */
public final class AthleteLabelFormatter extends fa.i_2 implements ea.l_2 {
    public static final AthleteLabelFormatter INSTANCE = new AthleteLabelFormatter();

    public AthleteLabelFormatter() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        ChooseAthletesFragment.AthleteWithCount athleteWithCount = (ChooseAthletesFragment.AthleteWithCount) obj;
        fa.h_2.f(athleteWithCount, "it");
        return athleteWithCount.athlete.getName() + " " + athleteWithCount.count;
    }
}
