package app.core3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * A cancellation callback that ignores its throwable. It is passed when resuming with an INVALID
 * promo key status.
 */
public final class IgnoreExceptionHandler extends Lambda<kotlin.Unit> implements Function1<Throwable, Unit> {
    public static final IgnoreExceptionHandler instance = new IgnoreExceptionHandler();

    public IgnoreExceptionHandler() {
        super(1);
    }

    @Override
    public final Unit invoke(Throwable th) {
        Intrinsics.checkNotNullParameter(th, "it");
        return Unit.INSTANCE;
    }
}
