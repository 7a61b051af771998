package app.core3;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a Function1 that returns Boolean into a java Predicate for removeIf. Every kind behaves
 * identically, and kind only tells call sites apart: 0 athlete number, 1 and 2 one-shot, 3 owner,
 * 5 owner non-sticky.
 */
public final class PredicateDispatcher implements Predicate {
    public final int kind;
    public final Function1 predicate;

    public PredicateDispatcher(int kind, Function1 predicate) {
        this.kind = kind;
        this.predicate = predicate;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                Function1 predicate = this.predicate;
                // Throws if the wrapped function is null.
                Intrinsics.checkNotNullParameter(predicate, "$tmp0");
                return ((Boolean) predicate.invoke(obj)).booleanValue();
            case 1:
                Function1 predicate2 = this.predicate;
                Intrinsics.checkNotNullParameter(predicate2, "$tmp0");
                return ((Boolean) predicate2.invoke(obj)).booleanValue();
            case 2:
                Function1 predicate3 = this.predicate;
                Intrinsics.checkNotNullParameter(predicate3, "$tmp0");
                return ((Boolean) predicate3.invoke(obj)).booleanValue();
            case 3:
                Function1 predicate4 = this.predicate;
                Intrinsics.checkNotNullParameter(predicate4, "$tmp0");
                return ((Boolean) predicate4.invoke(obj)).booleanValue();
            case 4:
                Function1 predicate5 = this.predicate;
                Intrinsics.checkNotNullParameter(predicate5, "$tmp0");
                return ((Boolean) predicate5.invoke(obj)).booleanValue();
            case 5:
                Function1 predicate6 = this.predicate;
                Intrinsics.checkNotNullParameter(predicate6, "$tmp0");
                return ((Boolean) predicate6.invoke(obj)).booleanValue();
            case 6:
                Function1 predicate7 = this.predicate;
                Intrinsics.checkNotNullParameter(predicate7, "$tmp0");
                return ((Boolean) predicate7.invoke(obj)).booleanValue();
            case 7:
                Function1 predicate8 = this.predicate;
                Intrinsics.checkNotNullParameter(predicate8, "$tmp0");
                return ((Boolean) predicate8.invoke(obj)).booleanValue();
            case 8:
                Function1 predicate9 = this.predicate;
                Intrinsics.checkNotNullParameter(predicate9, "$tmp0");
                return ((Boolean) predicate9.invoke(obj)).booleanValue();
            default:
                Function1 predicate10 = this.predicate;
                Intrinsics.checkNotNullParameter(predicate10, "$tmp0");
                return ((Boolean) predicate10.invoke(obj)).booleanValue();
        }
    }
}
