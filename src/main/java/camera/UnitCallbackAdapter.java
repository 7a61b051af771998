/*
 * Wraps a no-argument callback as a one-argument Kotlin function. invoke needs a non-null Unit
 * argument, runs the callback, discards its result and returns Unit.
 */
package camera;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class UnitCallbackAdapter extends Lambda implements Function1 {
    public final Function0<?> callback;

    @Override
    public final Object invoke(Object unit) {
        // A non-Unit argument fails the cast with ClassCastException, and a null one fails the
        // check with NullPointerException, both before the callback runs.
        Intrinsics.checkNotNullParameter((Unit) unit, "it");
        this.callback.invoke();
        return Unit.INSTANCE;
    }

    public UnitCallbackAdapter(Function0<?> callback) {
        super(1);
        this.callback = callback;
    }
}
