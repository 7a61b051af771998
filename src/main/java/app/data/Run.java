/*
 * Immutable record of one run: its id, its session's id and two optional strings; equals, hashCode
 * and toString all cover those four fields.
 */
package app.data;

import kotlin.jvm.internal.Intrinsics;

public final class Run {
    public final long id;
    public final long sessionId;
    public final String name;
    public final String additionalInfo; // Additional information about the run

    public Run(final long id, final long sessionId, final String name, final String additionalInfo) {
        this.id = id;
        this.sessionId = sessionId;
        this.name = name;
        this.additionalInfo = additionalInfo;
    }

    /**
     * The two strings are compared null-safely, so two nulls match; a null or non-Run argument
     * fails the instanceof test.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Run)) {
            return false;
        }
        final Run other = (Run) o;
        if (this.id != other.id) {
            return false;
        }

        if (this.sessionId != other.sessionId) {
            return false;
        }

        if (!Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }

        return Intrinsics.areEqual(this.additionalInfo, other.additionalInfo);
    }

    /**
     * Mixes the same fields equals compares; id 1, sessionId 2 and both strings null give 1, then
     * 33, 1023 and finally 31713.
     */
    @Override
    public final int hashCode() {
        int result = Long.hashCode(this.id);
        result = result * 31 + Long.hashCode(this.sessionId);
        result = result * 31 + (this.name == null ? 0 : this.name.hashCode());
        result = result * 31 + (this.additionalInfo == null ? 0 : this.additionalInfo.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // The labels read sessionid and additional_info rather than the field names.
        return "Run(id=" + this.id + ", sessionid=" + this.sessionId + ", name=" + this.name + ", additional_info=" + this.additionalInfo + ")";
    }
}
