/*
 * Runs one of two deferred actions, chosen by kind and carried out when run is called. Kind 0
 * passes argument to a ReleaseCallback held in target. Any other kind treats target as a
 * TargetRegistry and argument as a target id, then removes that target and its document keys from
 * the store and the registry's caches. The constructor sets the fields once and run only reads
 * them.
 */
package app.core;

import android.util.SparseArray;

import java.util.Iterator;

import a2.Store;

import oblanex.AppSettings;

import x6.Target;
import x6.TargetRegistry;

import y6.DocumentKey;

public final class ReleaseTask implements Runnable {
    // Selects which of the two tasks this runnable performs
    public final int kind;
    public final Object target;
    public final int argument;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((CallbackHolder.ReleaseCallback) this.target).onRelease(this.argument);
                return;

            default:
                int targetId = this.argument;
                TargetRegistry targetRegistry = (TargetRegistry) this.target;

                SparseArray targetCache = targetRegistry.targets;
                Target releasedTarget = (Target) targetCache.get(targetId);
                // This check fails for an id missing from the cache, and it runs before anything
                // in the store is touched.
                AppSettings.checkState(releasedTarget != null, "Tried to release nonexistent target: %s", targetId);

                Store store = targetRegistry.store;
                Iterator iterator = targetRegistry.references.keysForTarget(targetId).iterator();

                // Each document key tied to the target is removed from the store before the target
                // itself.
                while (iterator.hasNext()) {
                    DocumentKey docKey = (DocumentKey) iterator.next();
                    store.delegate().removeKey(docKey);
                }

                store.delegate().removeTarget(releasedTarget);
                // Both registry caches are cleared after the store removal: one by target id and
                // one by the target's key.
                targetCache.remove(targetId);
                targetRegistry.targetsByKey.remove(releasedTarget.key);
        }
    }

    public ReleaseTask(Object target, int argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
