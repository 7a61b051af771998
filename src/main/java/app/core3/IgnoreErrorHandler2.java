package app.core3;

// Swallows the given throwable
public final class IgnoreErrorHandler2 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final IgnoreErrorHandler2 INSTANCE = new IgnoreErrorHandler2();

    @Override
    public final Object invoke(Object throwable) {
        // Beyond this call, the throwable is not used.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Throwable) throwable, "it");
       return kotlin.Unit.INSTANCE;
    }

    public IgnoreErrorHandler2() {
        super(1);
    }
}
