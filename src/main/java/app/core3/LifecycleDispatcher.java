/*
 * Lifecycle observer whose kind field picks one of four behaviours, with owner and payload cast to
 * the types that kind expects. Kind 0 keeps a sticky ListenerService entry listed only while its
 * owner is resumed. Kind 1 clears an owner's non-sticky entries when the owner is destroyed, kind
 * 2 rechecks a PermissionService's permissions on resume, and any other kind unregisters a
 * Bluetooth receiver from a camera activity on destroy. Pairing a kind with the wrong objects
 * throws ClassCastException at the first event, since each case casts before it looks at the
 * event.
 */
package app.core3;

import android.content.pm.PackageManager;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.ble.BluetoothStateReceiver;
import camera.CameraActivity;
import kotlin.jvm.internal.Intrinsics;
import util.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class LifecycleDispatcher implements LifecycleEventObserver {
    /**
     * Chooses the branch in onStateChanged; the two-argument constructor always sets 1.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    /**
     * Builds the kind 1 destroy observer; the owner becomes the payload and the service becomes
     * the owner, matching the casts in case 1.
     */
    public LifecycleDispatcher(LifecycleOwner lifecycleOwner, ListenerService listenerService) {
        this.kind = 1;
        this.payload = lifecycleOwner;
        this.owner = listenerService;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        int kind = this.kind;
        Object owner = this.owner;
        Object payload = this.payload;
        switch (kind) {
            case 0: {
                ListenerService service = (ListenerService) owner;
                ListenerService.ListenerEntry listener = (ListenerService.ListenerEntry) payload;
                Intrinsics.checkNotNullParameter(service, "this$0");
                Intrinsics.checkNotNullParameter(listener, "$listener");
                if (event == Lifecycle.Event.ON_RESUME) {
                    // addListener$default lists the entry before adding this observer, and adding
                    // an observer to a resumed owner replays ON_RESUME, so this check keeps the
                    // entry from appearing twice. contains compares ListenerEntry by identity, as
                    // it has no equals of its own.
                    if (!service.listeners.contains(listener)) {
                        service.listeners.add(listener);
                        return;
                    }
                    return;
                } else if (event != Lifecycle.Event.ON_PAUSE) {
                    if (event != Lifecycle.Event.ON_DESTROY) {
                        return;
                    }
                }
                // Both pause and destroy remove the entry, so a sticky listener is only notified
                // between resume and pause. Destroy also drops its observer from the service.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    service.stickyObservers.remove(listener);
                }
                service.listeners.remove(listener);
                return;
            }
            case 1: {
                LifecycleOwner lifecycleOwner = (LifecycleOwner) payload;
                ListenerService service = (ListenerService) owner;
                Intrinsics.checkNotNullParameter(lifecycleOwner, "$lifecycleOwner");
                Intrinsics.checkNotNullParameter(service, "this$0");
                if (event == Lifecycle.Event.ON_DESTROY) {
                    Logger.debug("ListenerServicetyp", "Removing listeners for lifecycleOwner: " + lifecycleOwner);
                    // Sticky entries of the same owner stay, since their own kind 0 observers
                    // remove them; dropping the map entry lets a later addListener for this owner
                    // register a fresh destroy observer.
                    service.listeners.removeIf(new PredicateDispatcher(5, new OwnerNonStickyMatcher(lifecycleOwner)));
                    service.lifecycleObservers.remove(lifecycleOwner);
                    return;
                }
                return;
            }
            case 2: {
                PermissionService permissionService = (PermissionService) owner;
                List permissions = (List) payload;
                Intrinsics.checkNotNullParameter(permissionService, "this$0");
                Intrinsics.checkNotNullParameter(permissions, "$permissions");
                if (event != Lifecycle.Event.ON_RESUME) {
                    return;
                }
                // checkOnResume is read once and then cleared on every resume, so a check armed
                // elsewhere runs at most once.
                if (permissionService.checkOnResume) {
                    Iterable iterable = permissions;
                    // An empty permission list counts as all granted and leads to
                    // onPermissionsGranted.
                    boolean isEmpty = ((Collection) iterable).isEmpty();
                    boolean allGranted = true;
                    if (!isEmpty) {
                        Iterator it = iterable.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                // A result other than granted counts as not granted, and the first such
                                // permission ends the scan.
                                if (androidx.core.content.ContextCompat.checkSelfPermission(permissionService.context, (String) it.next()) != PackageManager.PERMISSION_GRANTED) {
                                    allGranted = false;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    if (allGranted) {
                        permissionService.onPermissionsGranted();
                    } else {
                        permissionService.onPermissionsDenied();
                    }
                }
                permissionService.checkOnResume = false;
                return;
            }
            default: {
                Context activity = (CameraActivity) owner;
                BluetoothStateReceiver receiver = (BluetoothStateReceiver) payload;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(receiver, "this$0");
                // unregisterReceiver throws for a receiver that is not registered, and that
                // exception is swallowed here; onTurnedOn is cleared only when the unregister
                // succeeds.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    try {
                        activity.unregisterReceiver(receiver);
                        receiver.onTurnedOn = null;
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * General constructor; the caller must pass owner and payload in the order the chosen case
     * casts them, for example kind 2 takes the PermissionService and then the list of permission
     * names.
     */
    public LifecycleDispatcher(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }
}
