/*
 * Registry of callbacks bound to lifecycle owners, each notified with one value of
 * ListenerParameter at a time. addListener$default creates a ListenerEntry, appends it and
 * attaches a LifecycleDispatcher to its owner, so entries leave the list when the owner is
 * destroyed, and sticky ones also on pause. notifyListeners and notifyListenersOnUiThread call the
 * entries and then prune one-shot ones, and removeListeners drops an owner's entries on demand.
 * The list and both maps are shared with those dispatchers, which edit them from lifecycle
 * callbacks.
 */
package app.core3;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners are kept in insertion order, in a copy-on-write list, so a notify on any thread never
 * meets an add or remove halfway. lifecycleObservers holds at most one destroy observer per owner,
 * and that observer clears the owner's non-sticky entries. stickyObservers holds each sticky
 * entry's own resume and pause observer.
 */
public final class ListenerService<ListenerParameter> {
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public final HashMap<LifecycleOwner, LifecycleEventObserver> lifecycleObservers = new HashMap<>();
    public final HashMap<ListenerEntry, LifecycleEventObserver> stickyObservers = new HashMap<>();

    /**
     * One registration: the callback, its owner and two flags. oneShot makes the next notify drop
     * it, and sticky ties it to resume and pause rather than only destroy. It keeps Object
     * identity, which the dispatchers' contains and remove calls rely on.
     */
    public static final class ListenerEntry<ListenerParameter> {
        public final boolean oneShot;
        public final LifecycleOwner lifecycleOwner;
        public final Function1<ListenerParameter, Unit> listener;
        public final boolean sticky;

        public ListenerEntry(LifecycleOwner lifecycleOwner, Function1<? super ListenerParameter, Unit> listener, boolean oneShot, boolean sticky) {
            Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
            this.lifecycleOwner = lifecycleOwner;
            this.listener = (Function1<ListenerParameter, Unit>) listener;
            this.oneShot = oneShot;
            this.sticky = sticky;
        }
    }

    /**
     * Returns an entry's oneShot flag; both notify methods pass the single shared instance to
     * removeIf after calling the listeners.
     */
    public static final class OnceFlagSelector extends Lambda implements Function1 {
        public static final OnceFlagSelector instance = new OnceFlagSelector();

        public OnceFlagSelector() {
            super(1);
        }

        @Override
        public final Boolean invoke(Object obj) {
            ListenerEntry it = (ListenerEntry) obj;
            Intrinsics.checkNotNullParameter(it, "it");
            return Boolean.valueOf(it.oneShot);
        }
    }

    /**
     * True for entries whose owner equals the given one by equals; removeListeners uses it to
     * clear the list.
     */
    public static final class OwnerMatcher extends Lambda implements Function1 {
        public final LifecycleOwner lifecycleOwner;

        public OwnerMatcher(LifecycleOwner lifecycleOwner) {
            super(1);
            this.lifecycleOwner = lifecycleOwner;
        }

        @Override
        public final Boolean invoke(Object obj) {
            ListenerEntry it = (ListenerEntry) obj;
            Intrinsics.checkNotNullParameter(it, "it");
            return Boolean.valueOf(Intrinsics.areEqual(it.lifecycleOwner, this.lifecycleOwner));
        }
    }

    /**
     * Bits of i reset arguments to their defaults: 2 forces oneShot false and 4 forces sticky
     * false, so addListener's 6 gives a plain entry whatever it passed. A sticky entry gets its
     * own observer, stored in stickyObservers; non-sticky entries share one destroy observer per
     * owner, created with the owner's first such entry.
     */
    public static void addListener$default(ListenerService service, LifecycleOwner lifecycleOwner, boolean oneShot, boolean sticky, Function1 callback, int i) {
        if ((i & 2) != 0) {
            oneShot = false;
        }
        if ((i & 4) != 0) {
            sticky = false;
        }
        Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        ListenerEntry listener = new ListenerEntry(lifecycleOwner, callback, oneShot, sticky);
        // The entry is listed at once, even if its owner is not yet resumed.
        service.listeners.add(listener);
        Logger.debug("ListenerServicetyp", "addListener for lifecycleOwner: " + lifecycleOwner);
        if (sticky) {
            LifecycleDispatcher stickyObserver = new LifecycleDispatcher(0, service, listener);
            service.stickyObservers.put(listener, stickyObserver);
            lifecycleOwner.getLifecycle().addObserver(stickyObserver);
            return;
        }
        if (!service.lifecycleObservers.containsKey(lifecycleOwner)) {
            Logger.debug("ListenerServicetyp", "!lifecycleEventObservers.contains(lifecycleOwner)");
            LifecycleDispatcher destroyObserver = new LifecycleDispatcher(lifecycleOwner, service);
            service.lifecycleObservers.put(lifecycleOwner, destroyObserver);
            lifecycleOwner.getLifecycle().addObserver(destroyObserver);
        }
    }

    /**
     * Adds a listener that lives until its owner is destroyed.
     */
    public final void addListener(LifecycleOwner lifecycleOwner, Function1<? super ListenerParameter, ?> callback) {
        addListener$default(this, lifecycleOwner, false, false, callback, 6);
    }

    /**
     * Static form of addListener, with the same non-sticky, repeating defaults.
     */
    public static void addListener(ListenerService service, LifecycleOwner lifecycleOwner, Function1 callback) {
        service.addListener(lifecycleOwner, callback);
    }

    /**
     * Calls every listener in order on the calling thread, then drops one-shot entries. The
     * iterator walks the list as it was when the call began, whatever the listeners add or remove.
     */
    public final void notifyListeners(ListenerParameter o) {
        Iterator<ListenerEntry<ListenerParameter>> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().listener.invoke(o);
        }
        // The sweep covers the current list, so one-shot entries added by a listener during the
        // loop are dropped too, without being called.
        this.listeners.removeIf(new PredicateDispatcher(2, OnceFlagSelector.instance));
    }

    /**
     * Same walk as notifyListeners, but an entry owned by an Activity or a Fragment goes through
     * that activity's runOnUiThread, which runs it at once on the UI thread and posts it from any
     * other; other owners run on the calling thread. requireActivity throws if a Fragment owner is
     * not attached.
     */
    public final void notifyListenersOnUiThread(ListenerParameter o) {
        Iterator<ListenerEntry<ListenerParameter>> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ListenerEntry<ListenerParameter> next = iterator.next();
            LifecycleOwner lifecycleOwner = next.lifecycleOwner;
            if (lifecycleOwner instanceof Activity) {
                ((Activity) lifecycleOwner).runOnUiThread(new CallbackRunnable(next, o, 0));
            } else if (lifecycleOwner instanceof Fragment) {
                FragmentActivity activity = ((Fragment) lifecycleOwner).requireActivity();
                activity.runOnUiThread(new CallbackRunnable(next, o, 1));
            } else {
                next.listener.invoke(o);
            }
        }
        // One-shot entries are removed right after posting, not after the posted callbacks have
        // run.
        this.listeners.removeIf(new PredicateDispatcher(1, OnceFlagSelector.instance));
    }

    /**
     * Removes all of the owner's entries, sticky ones included, and stops the sticky entries'
     * observers, so a later resume adds none of them back. lifecycleObservers is left untouched.
     */
    public final void removeListeners(LifecycleOwner lifecycleOwner) {
        Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        this.listeners.removeIf(new PredicateDispatcher(3, new OwnerMatcher(lifecycleOwner)));
        Iterator<ListenerEntry> iterator = this.stickyObservers.keySet().iterator();
        while (iterator.hasNext()) {
            ListenerEntry entry = iterator.next();
            if (entry.lifecycleOwner == lifecycleOwner) {
                lifecycleOwner.getLifecycle().removeObserver(this.stickyObservers.get(entry));
                // Removes through the key set's iterator, since removing from the map directly
                // during this walk would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
    }
}
