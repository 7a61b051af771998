/*
 * Predicate true for the given owner's entries that are not sticky; the kind 1 destroy observer
 * passes it to removeIf, leaving sticky entries for their own kind 0 observers to remove.
 */
package app.core3;

import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OwnerNonStickyMatcher extends Lambda implements Function1 {
    public final LifecycleOwner owner;

    public OwnerNonStickyMatcher(LifecycleOwner lifecycleOwner) {
        super(1);
        this.owner = lifecycleOwner;
    }

    @Override
    public final Boolean invoke(Object obj) {
        ListenerService.ListenerEntry it = (ListenerService.ListenerEntry) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        return Boolean.valueOf(Intrinsics.areEqual(it.lifecycleOwner, this.owner) && !it.sticky);
    }
}
