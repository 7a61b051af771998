package app.core3;

// Swallows the given throwable
public final class IgnoreErrorHandler2 extends fa.i_2 implements ea.l_2 {
    public static final IgnoreErrorHandler2 INSTANCE = new IgnoreErrorHandler2();

    @Override
    public final Object invoke(Object throwable) {
        // Beyond this call, the throwable is not used.
        fa.h_2.f((Throwable) throwable, "it");
       return t9.n_2.a;
    }

    public IgnoreErrorHandler2() {
        super(1);
    }
}
