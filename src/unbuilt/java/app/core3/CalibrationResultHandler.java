package app.core3;

public final class CalibrationResultHandler extends fa.i_2 implements ea.l_2<AccessManager.Result, t9.n_2> {

	    public final ea.l_2<AccessManager.Result, t9.n_2> $onResult;

	    public CalibrationResultHandler(ea.l_2<AccessManager.Result, t9.n_2> onResult) {
	        super(1);
	        this.$onResult = onResult;
	    }

	    @Override
	    public t9.n_2 invoke(AccessManager.Result result) {
	        fa.h_2.f(result, "it");
	        this.$onResult.invoke(result);
	        AccessManager accessManager = AccessManager.INSTANCE;
	        AccessManager.handleResult(result);
	        return t9.n_2.a;
	    }
}
