/*
 * Pairs one Run with the Time rows whose runid matches it, as RunDaoImpl builds them; equality,
 * hashing and text form cover both parts.
 */
package app.data;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class RunWithTimes {
    public final Run run;
    public final List<Time> times;

    public RunWithTimes(final Run run, final ArrayList<Time> times) {
        // Only run is checked: a null run throws here, while times is stored as passed.
        Intrinsics.checkNotNullParameter(run, "run");
        this.run = run;
        this.times = times;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof RunWithTimes)) {
            return false;
        }
        final RunWithTimes other = (RunWithTimes) o;
        if (!Intrinsics.areEqual(this.run, other.run)) {
            return false;
        }
        return Intrinsics.areEqual(this.times, other.times);
    }

    /**
     * List hashing follows element order, so the same times in another order give a different
     * hash, and equals treats them as different too.
     */
    @Override
    public final int hashCode() {
        int result = this.run.hashCode();
        result = result * 31 + this.times.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "RunWithTimes(run=" + this.run + ", times=" + this.times + ")";
    }
}
