/*
 * Adds a suppressed exception to a throwable by calling Throwable.addSuppressed through
 * reflection. The method is looked up once, in a nested class's static initializer. addSuppressed
 * invokes the cached Method when it was found and does nothing otherwise; anything thrown on the
 * way is rethrown unchecked.
 */
package app.util.reflect;

import kotlin.jvm.internal.Intrinsics;

import app.util.strategy.DefaultStrategy;
import app.util.strategy.Strategy;

import java.lang.reflect.Method;

public class SuppressedExceptionHelper {
    /**
     * The static block runs on the first read of addSuppressedMethod, so the lookup is lazy and
     * happens only once.
     */
    public static final class SuppressedMethodCache {
        public static final Method addSuppressedMethod;

        static {
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.e(methods, "throwableMethods");
            Method found = null;
            for (Method method : methods) {
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    Intrinsics.e(parameterTypes, "it.parameterTypes");
                    // Only an overload with exactly one parameter of type Throwable matches; if
                    // none does, found stays null.
                    Object firstType = parameterTypes.length == 1 ? parameterTypes[0] : null;
                    if (Intrinsics.areEqual(firstType, Throwable.class)) {
                        found = method;
                        break;
                    }
                }
            }
            addSuppressedMethod = found;
            // Looks up getSuppressed as well; the result is not kept.
            int index = 0;
            while (index < methods.length && !Intrinsics.areEqual(methods[index].getName(), "getSuppressed")) {
                index++;
            }
        }
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.f(cause, "cause");
            Intrinsics.f(exception, "exception");
            Method method = SuppressedMethodCache.addSuppressedMethod;
            if (method != null) {
                // Method.invoke wraps an exception thrown by addSuppressed itself, such as the
                // IllegalArgumentException for self-suppression, in an InvocationTargetException,
                // and that wrapper is what gets rethrown.
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Strategy createStrategy() {
        return new DefaultStrategy();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the throwable propagates unchanged; the return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
