/*
 * Wraps a callback for purchase results. Each invoke checks that the result is non-null, hands it
 * first to the wrapped callback and then to AccessManager.handleResult, and returns Unit.
 */
package app.core3;

/**
 * Hands a purchase flow's result to the listeners, then reads the purchases again.
 */
public final class PurchaseResultHandler extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<AccessManager.Result, kotlin.Unit> {

	    public final kotlin.jvm.functions.Function1<AccessManager.Result, kotlin.Unit> onResult;

	    public PurchaseResultHandler(kotlin.jvm.functions.Function1<AccessManager.Result, kotlin.Unit> onResult) {
	        super(1);
	        this.onResult = onResult;
	    }

	    @Override
	    public kotlin.Unit invoke(AccessManager.Result result) {
	        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "it");
	        this.onResult.invoke(result);
	        // This runs after onResult, so the caller's callback sees the result before
	        // AccessManager handles it.
	        AccessManager.handleResult(result);
	        return kotlin.Unit.INSTANCE;
	    }
}
