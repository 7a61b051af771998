package app.core3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * A cancellation callback that accepts the throwable and does nothing, passed wherever a
 * continuation resumes. One shared instance serves every caller.
 */
public final class IgnoreErrorHandler extends Lambda<kotlin.Unit> implements Function1<Throwable, Unit> {
    public static final IgnoreErrorHandler instance = new IgnoreErrorHandler();

    public IgnoreErrorHandler() {
        super(1);
    }

    @Override
    public final Unit invoke(Throwable th) {
        Intrinsics.checkNotNullParameter(th, "it");
        return Unit.INSTANCE;
    }
}
