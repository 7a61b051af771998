/*
 * Predicate over ListenerEntry that is true only when the entry's owner equals the given camera
 * activity and its callback equals the given function, both compared with Intrinsics.areEqual. It
 * picks out one specific registration, where OwnerMatcher matches every entry of an owner.
 */
package app.core3;

import androidx.lifecycle.LifecycleOwner;

import camera.CameraActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OwnerListenerMatcher extends Lambda implements Function1 {
    public final Function1<Object, Unit> listener;
    public final LifecycleOwner owner;

    public OwnerListenerMatcher(CameraActivity cameraActivity, Function1 listener) {
        super(1);
        this.owner = cameraActivity;
        this.listener = listener;
    }

    @Override
    public final Boolean invoke(Object obj) {
        ListenerService.ListenerEntry it = (ListenerService.ListenerEntry) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        return Boolean.valueOf(Intrinsics.areEqual(it.lifecycleOwner, this.owner) && Intrinsics.areEqual(it.listener, this.listener));
    }
}
