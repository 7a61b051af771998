/*
 * Immutable record of one session: its id, an optional name, an optional datetime number and an
 * optional preview image string; equals, hashCode and toString all cover those four fields.
 */
package app.data;

public final class Session {
    public final long id;
    public final String name;
    /**
     * Boxed so that a missing datetime stays null; SessionDaoImpl sorts sessions on this column,
     * newest first.
     */
    public final Long datetime;
    public final String previewImage;

    public Session(final long id, final String name, final Long datetime, final String previewImage) {
        this.id = id;
        this.name = name;
        this.datetime = datetime;
        this.previewImage = previewImage;
    }

    /**
     * The nullable fields, datetime included, are compared null-safely, so two nulls count as
     * equal.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Session)) {
            return false;
        }
        final Session other = (Session) o;
        if (this.id != other.id) {
            return false;
        }

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }

        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.datetime, other.datetime)) {
            return false;
        }

        return kotlin.jvm.internal.Intrinsics.areEqual(this.previewImage, other.previewImage);
    }

    /**
     * Hashes the fields equals compares; id 5 with every other field null gives 5, then 155, 4805
     * and finally 148955.
     */
    @Override
    public final int hashCode() {
        int result = Long.hashCode(this.id);
        result = result * 31 + (this.name == null ? 0 : this.name.hashCode());
        result = result * 31 + (this.datetime == null ? 0 : this.datetime.hashCode());
        result = result * 31 + (this.previewImage == null ? 0 : this.previewImage.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "Session(id=" + this.id + ", name=" + this.name + ", datetime=" + this.datetime + ", previewImage=" + this.previewImage + ")";
    }
}
