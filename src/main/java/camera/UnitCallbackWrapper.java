package camera;

import functions.Function0;
import functions.Function1;
import internal.Intrinsics;
import internal.Lambda;
import runtime.Unit;

/**
 * Same as UnitCallbackAdapter: a non-Unit argument fails the cast, and callback.e() runs once per
 * invoke.
 */
public final class UnitCallbackWrapper extends Lambda implements Function1 {
    public final Function0<Unit> callback;

    @Override
    public final Object invoke(Object unit) {
        Intrinsics.f((Unit) unit, "it");
        this.callback.e();
        return Unit.INSTANCE;
    }

    public UnitCallbackWrapper(Function0<Unit> callback) {
        super(1);
        this.callback = callback;
    }
}
