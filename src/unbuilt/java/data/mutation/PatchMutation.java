/*
 * Mutation that writes the fields named in its FieldMask, taking their values from the stored
 * ObjectValue. buildPatchValues turns the mask into a map from path to value. Both apply methods
 * write that map and then the field transform results into the document's data: one for a
 * server-acknowledged result, one for a pending local write. The local path also returns a new
 * FieldMask, built by merging the previous mask with this mutation's paths and its transform
 * paths.
 */
package data.mutation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import firebase.Timestamp;
import model.DocumentKey;
import model.DocumentState;
import model.FieldPath;
import model.MutableDocument;
import model.ObjectValue;

/**
 * Represents a Mutation of a document. Different from SetMutation in that it will only
 * modify specific fields within the document.
 */
public final class PatchMutation extends Mutation {

    public final ObjectValue value;
    public final FieldMask mask;

    public PatchMutation(DocumentKey key, ObjectValue value, FieldMask mask,
    Precondition precondition) {
        this(key, value, mask, precondition, new ArrayList<>());
    }

    public PatchMutation(DocumentKey key, ObjectValue value, FieldMask mask, Precondition precondition,
                         List<FieldTransform> fieldTransforms) {
        super(key, precondition, fieldTransforms);
        this.value = value;
        this.mask = mask;
    }

    @Override
    public FieldMask getMask() {
        return mask;
    }

    /** Collects the values of the masked fields from this mutation's value. */
    public HashMap buildPatchValues() {
        HashMap map = new HashMap();

        for (FieldPath field : mask.a) {
            // Paths for which p() is true get no entry. Each remaining path is paired with the
            // result of ObjectValue.d on this mutation's value.
            if (!field.p()) {
                map.put(field, ObjectValue.d(field, this.value.b()));
            }
        }

        return map;
    }

    /**
     * Patches the data of document if available or creates a new document.
     */
    @Override
    public void applyToRemoteDocument(MutableDocument document, MutationResult mutationResult) {
        j(document);

        // When b.a rejects the document, it gets mutationResult.a, an empty ObjectValue and fixed
        // state numbers, and the method returns before any patch value is written.
        if (!b.a(document)) {
            // The precondition does not hold locally, so the document's contents are unknown.
            document.d = mutationResult.a;
            document.c = 4;
            document.f = new ObjectValue();
            document.g = 2;
            return;
        }

        HashMap transformToFieldValue = i(document, mutationResult.b);
        HashMap data = this.buildPatchValues();
        // Masked values are written first and transform results second; the local path below keeps
        // the same order.
        document.f.g(data);
        document.f.g(transformToFieldValue);
        document.l(mutationResult.a, document.f);
        document.g = 2;
    }

    /**
     * Patches the data of document if available or creates a new document.
     */
    @Override
    public FieldMask applyToLocalView(
            MutableDocument document,
            FieldMask previousMask,
            Timestamp localWriteTime) {
        j(document);

        if (!b.a(document)) {
            return previousMask;
        }

        HashMap transformToFieldValue = h(localWriteTime, document);
        HashMap patchDocument = this.buildPatchValues();
        document.f.g(patchDocument);
        document.f.g(transformToFieldValue);
        document.l(document.d, document.f);
        // Unlike the remote path, which sets g to 2 and passes mutationResult.a, the local path
        // keeps the document's current d for l(...), then sets g to 1 and d to DocumentState.b.
        document.g = 1;
        document.d = DocumentState.b;

        // A null previous mask is passed back as null, not merged.
        if (previousMask == null) {
            return null;
        }
        // Union of three path sets, with duplicates dropped by the HashSet. Example: previous mask
        // {a}, this mask {a, b} and one transform on c give {a, b, c}.
        HashSet mergedMaskSet = new HashSet<>(previousMask.a);
        mergedMaskSet.addAll(this.mask.a);

        ArrayList transformPaths = new ArrayList<>();
        for (FieldTransform transform : c) {
            transformPaths.add(transform.a);
        }
        mergedMaskSet.addAll(transformPaths);
        return new FieldMask(mergedMaskSet);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PatchMutation that = (PatchMutation) o;
        // Equal only for the same concrete class, with e(that), an equal value and an equal
        // transform list c.
        return this.e(that)
                && this.value.equals(that.value)
                && this.c.equals(that.c);
    }

    @Override
    public int hashCode() {
        // The base hash f() is combined with the value's hash using the 31 multiplier.
        int result = f();
        result = 31 * result + value.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PatchMutation{" + g() + ", mask=" + mask + ", value=" + value + "}";
    }
}
