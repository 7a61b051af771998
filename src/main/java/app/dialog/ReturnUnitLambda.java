/*
 * Shared zero-argument function that does nothing and returns Unit, used where a callback is
 * required but no action is wanted.
 */
package app.dialog;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ReturnUnitLambda extends Lambda implements Function0 {

	public static final ReturnUnitLambda INSTANCE = new ReturnUnitLambda();

	@Override
	public final Object invoke() {
		return Unit.INSTANCE;
	}

	public ReturnUnitLambda() {
		super(0);
	}
}
