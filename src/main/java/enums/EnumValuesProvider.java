/*
 * Wraps a fixed enum array as a zero-argument function that returns that same array on every call.
 */
package enums;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EnumValuesProvider extends Lambda<Object[]> implements Function0<Object[]> {
    public final Enum[] entries;

    public EnumValuesProvider(Enum[] enumArr) {
        super(0);
        this.entries = enumArr;
    }

    @Override
    public final Object[] invoke() {
        return this.entries;
    }
}
