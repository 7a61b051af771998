package data.mutation;

import firebase.Timestamp;
import proto.Value;

/**
 * Represents an operation that transforms the remote state. Each TransformOperation can be applied
 * either locally (as an optimistic mutation) or remotely (as the acknowledged result from the
 * backend).
 */
public interface TransformOperation {

    /**
     * Computes the local transform result against the provided `previousValue`, optionally using the
     * provided localWriteTime.
     */
    Value applyToLocalView(Timestamp localWriteTime, Value previousValue);

    /**
     * Computes a final transform result after the transform has been acknowledged by the server,
     * potentially using the server-provided transformResult.
     */
    Value applyToRemoteDocument(
            Value previousValue,
            Value transformResult);

    /**
     * Returns the base value to persist for this transform, or null if none is needed.
     */
    Value computeBaseValue(Value previousValue);
}
