package camera;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Same as UnitCallbackAdapter: a non-Unit argument fails the cast, and callback.e() runs once per
 * invoke.
 */
public final class UnitCallbackWrapper extends Lambda implements Function1 {
    public final Function0<Unit> callback;

    @Override
    public final Object invoke(Object unit) {
        Intrinsics.checkNotNullParameter((Unit) unit, "it");
        this.callback.invoke();
        return Unit.INSTANCE;
    }

    public UnitCallbackWrapper(Function0<Unit> callback) {
        super(1);
        this.callback = callback;
    }
}
