/*
 * Pairs one Session with the Run rows whose sessionid matches it, as SessionDaoImpl builds them;
 * equality, hashing and text form cover both parts.
 */
package app.data;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class SessionWithRuns {
    public final Session session;
    public final List<Run> runs;

    public SessionWithRuns(final Session session, final ArrayList<Run> runs) {
        // A null session throws here, while runs is stored without a check.
        Intrinsics.checkNotNullParameter(session, "session");
        this.session = session;
        this.runs = runs;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof SessionWithRuns)) {
            return false;
        }
        final SessionWithRuns other = (SessionWithRuns) o;
        if (!Intrinsics.areEqual(this.session, other.session)) {
            return false;
        }
        return Intrinsics.areEqual(this.runs, other.runs);
    }

    /**
     * List hashing depends on order, so the same runs in another order hash and compare
     * differently.
     */
    @Override
    public final int hashCode() {
        int result = this.session.hashCode();
        result = result * 31 + this.runs.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "SessionWithRuns(session=" + this.session + ", runs=" + this.runs + ")";
    }
}
