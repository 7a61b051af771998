package data.mutation;

import oblanex.AppSettings;
import firebase.Timestamp;
import model.DocumentKey;
import model.MutableDocument;

/**
 * A mutation that verifies the existence of the document at the given key with the provided
 * precondition.
 *
 * <p>The `verify` operation is only used in Transactions.
 */
public final class VerifyMutation extends Mutation {
    public VerifyMutation(DocumentKey key, Precondition precondition) {
        super(key, precondition);
    }

    @Override
    public void applyToRemoteDocument(MutableDocument document, MutationResult mutationResult) {
        // Both apply methods stop at AppSettings.fail, so a VerifyMutation must never be applied
        // to a local or remote document.
        AppSettings.fail("VerifyMutation should only be used in Transactions.");
        throw null;
    }

    @Override
    public FieldMask applyToLocalView(
            MutableDocument document,
            FieldMask previousMask,
            Timestamp localWriteTime) {
        AppSettings.fail("VerifyMutation should only be used in Transactions.");
        throw null;
    }

    @Override
    public FieldMask getMask() {
        return null;
    }

    /**
     * Returns true if this Mutation is equal to the given object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VerifyMutation that = (VerifyMutation) o;
        // Equality rests on e() alone, as there is no value or transform list to compare.
        return this.e(that);
    }

    @Override
    public int hashCode() {
        return f();
    }

    @Override
    public String toString() {
        return "VerifyMutation{" + g() + "}";
    }
}
