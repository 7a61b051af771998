package app.core3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Accepts a Throwable, fails only if it is null, and otherwise discards it.
 */
public final class IgnoreErrorHandler3 extends Lambda implements Function1 {
    public static final IgnoreErrorHandler3 instance = new IgnoreErrorHandler3();

    public IgnoreErrorHandler3() {
        super(1);
    }

    @Override
    public final Object invoke(Object throwable) {
        Throwable it = (Throwable)throwable;
        Intrinsics.checkNotNullParameter(it, "it");
        return Unit.INSTANCE;
    }

}
