package app.core3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * A cancellation callback that ignores its throwable. It is passed when resuming with a
 * CONNECTION_ERROR status.
 */
public final class IgnoreFailureHandler extends Lambda<kotlin.Unit> implements Function1<Throwable, Unit> {
    public static final IgnoreFailureHandler instance = new IgnoreFailureHandler();

    public IgnoreFailureHandler() {
        super(1);
    }

    @Override
    public final Unit invoke(Throwable th) {
        Intrinsics.checkNotNullParameter(th, "it");
        return Unit.INSTANCE;
    }
}
