package camera;

import functions.Function0;
import functions.Function1;
import internal.Intrinsics;
import internal.Lambda;
import runtime.Unit;

/**
 * Lets a no-argument callback stand where a one-argument function is expected; the Unit argument
 * is ignored.
 */
public final class UnitCallbackAdapter extends Lambda implements Function1 {
    public final Function0<Unit> callback;

    @Override
    public final Object invoke(Object unit) {
        Intrinsics.f((Unit) unit, "it");
        this.callback.e();
        return Unit.INSTANCE;
    }

    public UnitCallbackAdapter(Function0<Unit> callback) {
        super(1);
        this.callback = callback;
    }
}
