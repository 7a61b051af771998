/*
 * Maps a pause entry to one that refers to the latest version of its athlete. apply searches
 * changedAthletes for the first athlete whose id equals the pause's athlete id. If it finds one,
 * it returns a new AthletePause with that athlete and the same pause value; otherwise it returns
 * the input unchanged. As a UnaryOperator it fits List.replaceAll.
 */
package app.listeners;

import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.model.AthletePause;

import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import kotlin.jvm.internal.Intrinsics;

public final class AthletePauseUpdater implements UnaryOperator {
    public final List changedAthletes;

    public AthletePauseUpdater(List changedAthletes) {
        this.changedAthletes = changedAthletes;
    }

    @Override
    public Object apply(Object obj) {
        AthletePause pause = (AthletePause) obj;
        List athletes = this.changedAthletes;
        Intrinsics.checkNotNullParameter(athletes, "$changedAthletes");
        Intrinsics.checkNotNullParameter(pause, "it");
        Object match = null;
        Iterator it = athletes.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            // Ids are compared with null-safe equality; if ids repeat, the first match in
            // changedAthletes wins.
            if (Intrinsics.areEqual(((Athlete) next).getId(), pause.getAthlete().getId())) {
                match = next;
                break;
            }
        }
        Athlete updatedAthlete = (Athlete) match;
        return updatedAthlete != null ? new AthletePause(updatedAthlete, pause.getPause()) : pause;
    }
}
