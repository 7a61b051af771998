package app.core3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Passed as onFailure when ProductDetailsListener resumes. It checks the throwable is not null and
 * otherwise ignores it.
 */
public final class IgnoreThrowableHandler extends Lambda implements Function1 {
    public static final IgnoreThrowableHandler instance = new IgnoreThrowableHandler();

    public IgnoreThrowableHandler() {
        super(1);
    }

    @Override
    public final Object invoke(Object it) {
        Throwable throwable = (Throwable)it;
        Intrinsics.checkNotNullParameter(throwable, "it");
        return Unit.INSTANCE;
    }
}
