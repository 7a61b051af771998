/*
 * Resolves font resources to Typeface objects. When the class loads it picks one implementation by
 * SDK level, and it keeps a string-keyed cache of results in b. In a, a provider entry is first
 * tried as a named system font. Failing that, it is served from the provider cache, or fetched
 * either on the calling thread (with or without a timeout) or on a worker whose reply arrives
 * later. Any other entry is built by the selected implementation. Results that reach the end of a
 * non-null are stored in b under the key from b(), and failures seen here are reported with code
 * -3.
 */
package d0;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oblanex.s0_2;

public final class TypefaceCompat {
    public static final j_2 a;
    /**
     * The resource-level typeface cache, keyed by the string b() builds and filled only at the end
     * of a.
     */
    public static final q.f_2<String, Typeface> b;

    /**
     * Holds the caller's font callback, which may be null, so it can travel with the provider
     * fetch as callbackAdapter.
     */
    public static final class a_2 extends s0_2 {
        public final c0.d_2.e u0;

        public a_2(c0.d_2.e u0) {
            this.u0 = u0;
        }
    }

    static {
        j_2 impl;
        // API 29 and up, 28, and 26 each get their own implementation. Below 26, e is used only
        // when e.c was found; otherwise a warning is logged and d_2 is used.
        if (Build.VERSION.SDK_INT >= 29) {
            impl = new h_2();
        } else if (Build.VERSION.SDK_INT >= 28) {
            impl = new g_2();
        } else if (Build.VERSION.SDK_INT >= 26) {
            impl = new f_2();
        } else {
            Method method = e.c;
            if (method == null) {
                Log.w("TypefaceCompatApi24Impl", "Unable to collect necessary private methods.Fallback to legacy implementation.");
            }
            impl = method != null ? new e() : new d_2();
        }
        a = impl;
        b = new q.f_2<>(16);
    }

    /**
     * Returns the typeface or null. Null also comes back when the provider fetch was handed to a
     * worker, and in that case nothing is cached here.
     */
    public static Typeface a(Context context, c0.c_2.b_2 entry, Resources resources, int resId, String path, int cookie, int style, c0.d_2.e fontCallback, boolean fromLayoutInflater) {
        Typeface typeface;
        loading: {
            if (entry instanceof c0.c_2.e) {
                c0.c_2.e providerEntry = (c0.c_2.e) entry;
                String systemFontFamilyName = providerEntry.d;
                typeface = null;
                Typeface systemTypeface;
                // Only a non-null, non-empty family name is tried as a system font. A result equal
                // to the default typeface counts as not found.
                if (systemFontFamilyName != null && !systemFontFamilyName.isEmpty()) {
                    systemTypeface = Typeface.create(systemFontFamilyName, 0);
                    Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
                    // a family that resolves to the default typeface is treated as missing
                    if (systemTypeface == null || systemTypeface.equals(defaultTypeface)) {
                        systemTypeface = null;
                    }
                } else {
                    systemTypeface = null;
                }
                if (systemTypeface != null) {
                    if (fontCallback != null) {
                        fontCallback.b(systemTypeface);
                    }
                    // A system font goes straight back to the caller and is not put in cache b.
                    return systemTypeface;
                }
                // When called from the layout inflater, the fetch blocks when providerEntry.c is 0
                // and waits up to providerEntry.b ms. Otherwise it blocks only when there is no
                // callback, and then waits without limit (timeout -1).
                boolean blockingFetch = fromLayoutInflater ? providerEntry.c == 0 : fontCallback == null;
                int timeout;
                if (fromLayoutInflater) {
                    timeout = providerEntry.b;
                } else {
                    timeout = -1;
                }
                Handler handler = new Handler(Looper.getMainLooper());
                a_2 callbackAdapter = new a_2(fontCallback);
                h0.f_2 request = providerEntry.a;
                h0.c_2 callbackWithHandler = new h0.c_2(callbackAdapter, handler);
                if (blockingFetch) {
                    q.f_2<String, Typeface> cache = h0.k_2.a;
                    // The provider cache key is request.e, a dash, then the style. For example, e
                    // "q" with style 1 gives "q-1".
                    String key = request.e + "-" + style;
                    Typeface cached = cache.get(key);
                    // A cached hit still reaches the callback, but through a post to the
                    // main-thread handler. When a runs on the main thread, that callback therefore
                    // runs only after a has returned.
                    if (cached != null) {
                        handler.post(new h0.a_2(callbackAdapter, cached));
                        typeface = cached;
                    } else if (timeout == -1) {
                        // With timeout -1, the load runs on the calling thread and its result goes
                        // through callbackWithHandler.
                        h0.k_2.a_2 result = h0.k_2.a(key, context, request, style);
                        callbackWithHandler.a(result);
                        typeface = result.a;
                    } else {
                        h0.g_2 loader = new h0.g_2(key, context, request, style);
                        try {
                            // With a timeout, the load runs on executor h0.k_2.b while this thread
                            // waits up to timeout ms. A timeout becomes an InterruptedException so
                            // it joins the failure branch below. An ExecutionException instead
                            // escapes wrapped in a RuntimeException.
                            Future future = h0.k_2.b.submit(loader);
                            long timeoutMillis = timeout;
                            Object value;
                            try {
                                value = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
                            } catch (ExecutionException exception) {
                                throw new RuntimeException(exception);
                            } catch (InterruptedException exception) {
                                throw exception;
                            } catch (TimeoutException exception) {
                                throw new InterruptedException("timeout");
                            }
                            h0.k_2.a_2 result = (h0.k_2.a_2) value;
                            callbackWithHandler.a(result);
                            typeface = result.a;
                        } catch (InterruptedException exception) {
                            // On interrupt or timeout, a failure carrying code -3 is posted on
                            // callbackWithHandler.b, and typeface stays null.
                            h0.b_2 failure = new h0.b_2(callbackWithHandler.a, -3);
                            callbackWithHandler.b.post(failure);
                        }
                    }
                } else {
                    q.f_2<String, Typeface> cache = h0.k_2.a;
                    String key = request.e + "-" + style;
                    Typeface cached = cache.get(key);
                    if (cached != null) {
                        handler.post(new h0.a_2(callbackAdapter, cached));
                        typeface = cached;
                    } else {
                        h0.h_2 reply = new h0.h_2(callbackWithHandler);
                        // Replies waiting for the same key are gathered under lock h0.k_2.c, so
                        // only the first request for a key starts a load.
                        synchronized (h0.k_2.c) {
                            q.h_2<String, ArrayList<j0.a_2<h0.k_2.a_2>>> pending = h0.k_2.d;
                            ArrayList<j0.a_2<h0.k_2.a_2>> replies = pending.getOrDefault(key, null);
                            // a request for this key is already running; just wait for its reply
                            if (replies != null) {
                                replies.add(reply);
                                // This leaves the loading block with typeface null, so nothing is
                                // cached and null is returned.
                                break loading;
                            }
                            ArrayList<j0.a_2<h0.k_2.a_2>> list = new ArrayList<>();
                            list.add(reply);
                            pending.put(key, list);
                        }
                        h0.i_2 loader = new h0.i_2(key, context, request, style);
                        ThreadPoolExecutor executor = h0.k_2.b;
                        h0.j_2 onLoaded = new h0.j_2(key);
                        // The reply handler uses the current thread's looper, or the main looper
                        // when this thread has none.
                        Handler replyHandler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper()) : new Handler();
                        // The load finishes on the worker later; this call returns null and caches
                        // nothing.
                        executor.execute(new h0.o<>(replyHandler, loader, onLoaded));
                    }
                }
            } else {
                // Non-provider entries go to the implementation chosen at class load, and a null
                // result from it is reported to the callback as failure -3.
                typeface = TypefaceCompat.a.a(context, (c0.c_2.c_3) entry, resources, style);
                if (fontCallback != null) {
                    if (typeface != null) {
                        fontCallback.b(typeface);
                    } else {
                        fontCallback.a(-3);
                    }
                }
            }
        }
        if (typeface != null) {
            // Only non-null results are cached, under the resource key from b().
            TypefaceCompat.b.put(b(resources, resId, path, cookie, style), typeface);
        }
        return typeface;
    }

    /**
     * Joins package name, path, cookie, resource id and style with dashes. For example, package
     * "p", path "res/font/a.ttf", cookie 1, id 7 and style 2 give "p-res/font/a.ttf-1-7-2".
     * getResourcePackageName throws Resources.NotFoundException for an unknown id.
     */
    public static String b(Resources resources, int resId, String path, int cookie, int style) {
        StringBuilder sb = new StringBuilder(resources.getResourcePackageName(resId));
        sb.append('-');
        sb.append(path);
        sb.append('-');
        sb.append(cookie);
        sb.append('-');
        sb.append(resId);
        sb.append('-');
        sb.append(style);
        return sb.toString();
    }
}
