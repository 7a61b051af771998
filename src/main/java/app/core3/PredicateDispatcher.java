/*
 * Adapts a Kotlin Function1 that returns a Boolean into a java.util.function.Predicate, so it can
 * be handed to removeIf. The callers in view use kinds 0, 1, 2, 3 and 5, for athletes and listener
 * entries.
 */
package app.core3;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PredicateDispatcher implements Predicate {
    /**
     * Every kind, including those outside 0 to 8, runs the same check and call, so kind does not
     * change the result.
     */
    public final int kind;
    public final Function1 predicate;

    public PredicateDispatcher(int kind, Function1 predicate) {
        this.kind = kind;
        this.predicate = predicate;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // Each branch checks that the wrapped function is non-null, calls it with the element and
        // unboxes the result; a function returning null throws NullPointerException and one
        // returning a non-Boolean throws ClassCastException, and either exception propagates out
        // of the removeIf that called it.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(this.predicate, "$tmp0");
                return ((Boolean) this.predicate.invoke(obj)).booleanValue();
            case 1:
                Intrinsics.checkNotNullParameter(this.predicate, "$tmp0");
                return ((Boolean) this.predicate.invoke(obj)).booleanValue();
            case 2:
                Intrinsics.checkNotNullParameter(this.predicate, "$tmp0");
                return ((Boolean) this.predicate.invoke(obj)).booleanValue();
            case 3:
                Intrinsics.checkNotNullParameter(this.predicate, "$tmp0");
                return ((Boolean) this.predicate.invoke(obj)).booleanValue();
            case 4:
                Intrinsics.checkNotNullParameter(this.predicate, "$tmp0");
                return ((Boolean) this.predicate.invoke(obj)).booleanValue();
            case 5:
                Intrinsics.checkNotNullParameter(this.predicate, "$tmp0");
                return ((Boolean) this.predicate.invoke(obj)).booleanValue();
            case 6:
                Intrinsics.checkNotNullParameter(this.predicate, "$tmp0");
                return ((Boolean) this.predicate.invoke(obj)).booleanValue();
            case 7:
                Intrinsics.checkNotNullParameter(this.predicate, "$tmp0");
                return ((Boolean) this.predicate.invoke(obj)).booleanValue();
            case 8:
                Intrinsics.checkNotNullParameter(this.predicate, "$tmp0");
                return ((Boolean) this.predicate.invoke(obj)).booleanValue();
            default:
                Intrinsics.checkNotNullParameter(this.predicate, "$tmp0");
                return ((Boolean) this.predicate.invoke(obj)).booleanValue();
        }
    }
}
