/*
 * Immutable record of one timing entry: its id, the id of its run, an optional number and an
 * optional string; equals, hashCode and toString cover all four fields.
 */
package app.data;

public final class Time {
    public final long id;
    public final long runId;
    /**
     * Boxed so that a NULL column stays null instead of reading as 0.
     */
    public final Long value;
    public final String imageAfter;

    public Time(final long id, final long runId, final Long value, final String imageAfter) {
        this.id = id;
        this.runId = runId;
        this.value = value;
        this.imageAfter = imageAfter;
    }

    /**
     * value and imageAfter are compared null-safely, so two nulls match.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Time)) {
            return false;
        }
        final Time other = (Time) o;
        if (this.id != other.id) {
            return false;
        }

        if (this.runId != other.runId) {
            return false;
        }

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.value, other.value)) {
            return false;
        }

        return kotlin.jvm.internal.Intrinsics.areEqual(this.imageAfter, other.imageAfter);
    }

    /**
     * Mixes the same fields as equals; id 3, runId 7, value 100 and imageAfter null give 3, then
     * 100, 3200 and finally 99200.
     */
    @Override
    public final int hashCode() {
        int result = Long.hashCode(this.id);
        result = result * 31 + Long.hashCode(this.runId);
        result = result * 31 + (this.value == null ? 0 : this.value.hashCode());
        result = result * 31 + (this.imageAfter == null ? 0 : this.imageAfter.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "Time(id=" + this.id + ", runid=" + this.runId + ", value=" + this.value + ", imageAfter=" + this.imageAfter + ")";
    }
}
