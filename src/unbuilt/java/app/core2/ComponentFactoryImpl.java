/*
 * Builds a new f_2 on each create() call from five values fetched from the held y_2. In argument
 * order they are a Context, a String, an a_2 and two Executors.
 */
package app.core2;

import android.content.Context;

import app.core2.a_2;
import app.core2.f_2;

import i2.y_2;

import java.util.concurrent.Executor;

public final class ComponentFactoryImpl implements ComponentRegistry.ComponentFactory {
    public final y_2 deps;

    public ComponentFactoryImpl(y_2 componentDependencies) {
        this.deps = componentDependencies;
    }

    @Override
    public final f_2 create() {
        y_2 deps = this.deps;
        // The values are fetched anew on every call rather than stored. Each cast throws
        // ClassCastException if the fetched value has another type.
        Context context = (Context) deps.b.get();
        String str = (String) deps.c.get();
        Object obj = deps.d.get();
        Executor executor = (Executor) deps.e.get();
        Executor executor2 = (Executor) deps.f.get();
        return new f_2(context, str, (a_2) obj, executor, executor2);
    }
}
