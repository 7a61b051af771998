/*
 * Mutation that gives a document new data built only from its stored ObjectValue plus the field
 * transform results, instead of writing selected fields. The remote path writes without the b.a
 * check and uses the transform results carried in the MutationResult. The local path leaves the
 * document and mask unchanged when b.a rejects the document. getMask always returns null.
 */
package data.mutation;

import java.util.HashMap;
import java.util.List;

import firebase.Timestamp;
import model.DocumentKey;
import model.DocumentState;
import model.MutableDocument;
import model.ObjectValue;

/**
 * Represents a Mutation of a document. Different from PatchMutation in that it replaces
 * the current document fully.
 */
public final class SetMutation extends Mutation {

    public final ObjectValue value;

    public SetMutation(DocumentKey key, ObjectValue value, Precondition precondition,
                       List<FieldTransform> fieldTransforms) {
        super(key, precondition, fieldTransforms);
        this.value = value;
    }

    @Override
    public FieldMask getMask() {
        return null;
    }

    @Override
    public void applyToRemoteDocument(MutableDocument document, MutationResult mutationResult) {
        // Unlike applyToLocalView, the precondition is not checked here.

        j(document);

        // The new data starts from this mutation's value, not from the document, so fields the
        // document has but value lacks are not carried into it.
        ObjectValue newData = new ObjectValue(value.b());
        HashMap transformToFieldValue = i(document, mutationResult.b);
        // Transform results are written on top of the value before the whole object is handed to
        // l(...).
        newData.g(transformToFieldValue);

        document.l(mutationResult.a, newData);
        document.g = 2;
    }

    @Override
    public FieldMask applyToLocalView(
            MutableDocument document,
            FieldMask previousMask,
            Timestamp localWriteTime) {
        j(document);

        // When the check fails, the previous mask comes back untouched and the document keeps its
        // data.
        if (!b.a(document)) {
            return previousMask;
        }

        HashMap transformToFieldValue = h(localWriteTime, document);
        ObjectValue newData = new ObjectValue(value.b());

        newData.g(transformToFieldValue);
        document.l(document.d, newData);
        document.g = 1;
        document.d = DocumentState.b;
        // Returns null whatever previousMask was, whereas PatchMutation merges the masks.
        return null;
    }

    /** Returns true if this Mutation is equal to the given object. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SetMutation that = (SetMutation) o;
        // Equal only for the same concrete class, with e(that), an equal value and an equal
        // transform list c; hashCode mixes f() with the value's hash.
        return this.e(that)
                && value.equals(that.value)
                && this.c.equals(that.c);
    }

    @Override
    public int hashCode() {
        int result = f();
        result = 31 * result + value.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SetMutation{" + g() + ", value=" + value + "}";
    }
}
