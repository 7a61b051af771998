/*
 * Defines a checked exception that carries either an arbitrary value or a cause. It also defines
 * an enum of status codes whose static block checks their numeric keys when the enum class is
 * first loaded.
 */
package app.core2;

import android.util.SparseArray;

public final class StatusException extends Exception {
    public static final int DEFAULT_CODE = 0;

    public final Object value;

    /**
     * Keeps the given object alongside the message, so a catcher can read it from the public
     * field.
     */
    public StatusException(String str, Object value) {
        super(str);
        this.value = value;
    }

    /**
     * The cause form sets value to null, so code that reads value must expect null here.
     */
    public StatusException(String str, Throwable cause) {
        super(str, cause);
        this.value = null;
    }

    public enum StatusCode {
        OK,
        CANCELLED,
        UNKNOWN,
        INVALID_ARGUMENT,
        DEADLINE_EXCEEDED,
        NOT_FOUND,
        ALREADY_EXISTS,
        PERMISSION_DENIED,
        RESOURCE_EXHAUSTED,
        FAILED_PRECONDITION,
        ABORTED,
        OUT_OF_RANGE,
        UNIMPLEMENTED,
        INTERNAL,
        UNAVAILABLE,
        DATA_LOSS,
        UNAUTHENTICATED;

        // Fails class initialisation if two codes share the same value
        static {
            // SparseArray maps int keys to codes without boxing. Each code is stored under its
            // ordinal after a check that the key is still unused.
            SparseArray<StatusCode> codes = new SparseArray<>();
            StatusCode[] values = values();
            for (StatusCode statusCode : values) {
                StatusCode duplicate = codes.get(statusCode.ordinal());
                if (duplicate != null) {
                    throw new IllegalStateException("Code value duplication between " + duplicate + "&" + statusCode.name());
                }
                codes.put(statusCode.ordinal(), statusCode);
            }
        }
    }
}
