/*
 * Turns a ChooseAthletesFragment.AthleteWithCount into its display label: the athlete's name, one
 * space, then the count. For example, a name "Runner" with count 3 becomes "Runner 3".
 */
package com.bralator.photofinish.view.sessionconfiguration;

public final class AthleteLabelFormatter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * One shared instance is enough because invoke keeps no state.
     */
    public static final AthleteLabelFormatter INSTANCE = new AthleteLabelFormatter();

    public AthleteLabelFormatter() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        ChooseAthletesFragment.AthleteWithCount athleteWithCount = (ChooseAthletesFragment.AthleteWithCount) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(athleteWithCount, "it");
        return athleteWithCount.athlete.getName() + " " + athleteWithCount.count;
    }
}
