package app.core2;

/**
 * Wraps a single object, which may be null; the reference never changes after construction.
 */
public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object obj) {
        this.value = obj;
    }
}
