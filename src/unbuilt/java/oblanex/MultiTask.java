/*
 * Handles several unrelated jobs in one class, picked by the pair of kind and variant fixed by
 * whichever constructor was called. For kind 0, get() checks or applies a session update bundle
 * against an AssetPackStateManager's shared session map. For kind 1, it finds the newest session
 * of each listed pack or cancels those packs. Other kinds build extraction and pack-service
 * objects from providers. Instances built by the two status-line parsers are turned back into text
 * by toString, and the stack-trace constructor's instances shorten long traces through transform.
 */
package oblanex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import exec.IndexedRunnable;
import inject.Callback;
import internal.LazyProvider;
import internal.Provider;
import internal.Providers;
import stacktrace.StackTraceTransformer;
import util.BundleKeys;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The types of payload and extra depend on kind and variant together, so calling get(), toString()
 * or transform() on an instance built for another job fails with a ClassCastException.
 */
public final class MultiTask implements ResultProvider, Provider, StackTraceTransformer {
    public final int kind;
    public final Object payload;
    public final Object extra;
    public final int variant;

    @Override
    public Object get() {
        // Copied into locals so the nested switches below read plain values.
        int kind = this.kind;
        Object payload = this.payload;
        Object extra = this.extra;
        int variant = this.variant;
        
        // Every branch returns, so the default branch, though written first, never falls through
        // into case 0.
        switch (kind) {
            default:
                // Builds the object selected by the variant from its providers
                switch (variant) {
                    case 1:
                        // Built by the (ContextSource, Provider) constructor, which stores the
                        // context in extra and the provider in payload, the reverse of variants 2
                        // and 3.
                        return new ExtractionScheduler(((ContextSource) extra).get(), (ExtractionManager) ((Provider) payload).get());
                    case 2:
                        return new AssetPackService(((ContextSource) payload).get(), (ServiceConnector) ((Provider) extra).get());
                    case 3:
                        return new ExtractionManager(((ContextSource) payload).get(), (AssetPackStorage) ((Provider) extra).get());
                    default:
                        // Reached by variant 4 from the (Provider, Callback) constructor and by
                        // any unmatched variant; payload is cast to Provider here, so the stored
                        // callback must also be one.
                        return new ExtractionController((ExtractionManager) ((Provider) extra).get(), Providers.wrap((Provider) payload));
                    case 0:
                        // Only reachable through the (int, Object, Object) constructor with kind
                        // 2, which leaves variant at 0.
                        ExtractionService service = (ExtractionService) ((Provider) payload).get();
                        Context context = ((ContextSource) extra).get();
                        
                        String pkg = context.getPackageName();
                        // All three component states are set before AppSettings.startExtraction
                        // runs, so they are in place when extraction starts.
                        AppSettings.setComponentEnabled(context.getPackageManager(),
                                new ComponentName(pkg, "com.google.android.play.core.oblanex.AssetPackExtractionService"), 4);
                        AppSettings.setComponentEnabled(context.getPackageManager(),
                                new ComponentName(pkg, "com.google.android.play.core.oblanex.ExtractionForegroundService"), 4);
                        int dialogWrapperFlag = PlayCoreDialogWrapperActivity.b;
                        AppSettings.setComponentEnabled(context.getPackageManager(),
                                new ComponentName(pkg, "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"), 1);
                        
                        AppSettings.startExtraction(service);
                        return service;
                }
                
            case 0: {
                AssetPackStateManager stateManager = (AssetPackStateManager) payload;
                Bundle bundle = (Bundle) extra;
                HashMap<Integer, SessionState> sessions = stateManager.sessions;
                // Variant 1 comes from the state-manager constructor called with marker 0; variant
                // 0 comes from the (int, Object, Object) constructor.
                if (variant != 0) {
                    // Applies a session update from the bundle
                    int sessionId = bundle.getInt("session_id");
                    // A session id of 0, which getInt also returns when the key is absent, is
                    // rejected without touching the map.
                    if (sessionId == 0) {
                        return Boolean.FALSE;
                    }
                    if (sessions.containsKey(sessionId)) {
                        PackInfo packInfo = stateManager.getSession(sessionId).packInfo;
                        int status = bundle.getInt(BundleKeys.packKey("status", packInfo.packName));
                        // The stored status is compared with the incoming one; a stale update
                        // leaves the stored status as it is.
                        boolean stale = AppSettings.isStaleUpdate(packInfo.status, status);
                        String packName = packInfo.packName;
                        if (stale) {
                            AssetPackStateManager.logger.logFormat(3, "Found stale update for session %s with status %d.",
                                    new Object[]{sessionId, packInfo.status});
                            int currentStatus = packInfo.status;
                            LazyProvider<PackServiceClient> packService = stateManager.packService;
                            // The stored status is announced again: 4 goes to onSessionCompleted,
                            // 5 to onSessionFailed, 6 to onPacksCanceled, and any other value
                            // sends nothing.
                            if (currentStatus == 4) {
                                packService.get().onSessionCompleted(sessionId, packName);
                            } else if (currentStatus == 5) {
                                packService.get().onSessionFailed(sessionId);
                            } else if (currentStatus == 6) {
                                packService.get().onPacksCanceled(Arrays.asList(new String[]{packName}));
                            }
                        } else {
                            // A fresh status is stored first, so the listener and the finishing
                            // action below see the new value.
                            packInfo.status = status;
                            // Statuses 4, 5 and 6 end the session inside a transaction before the
                            // listener hears of it; any other status only refreshes chunk
                            // availability.
                            if (status == 5 || status == 6 || status == 4) {
                                stateManager.inTransaction(new FinishSessionAction(stateManager, sessionId));
                                stateManager.packStateListener.onPackStateChanged(packName);
                            } else {
                                for (SliceInfo slice : packInfo.slices) {
                                    List<Intent> chunkIntents = bundle.getParcelableArrayList(
                                            BundleKeys.sliceKey("chunk_intents", packName, slice.sliceId));
                                    if (chunkIntents != null) {
                                        // Intent i matches chunk i, so a slice must hold at least
                                        // as many chunks as its intent list has entries, or get(i)
                                        // throws.
                                        for (int i = 0; i < chunkIntents.size(); i++) {
                                            // A chunk is only switched on here, never off; an
                                            // intent without data leaves the chunk's flag as it
                                            // was.
                                            if (chunkIntents.get(i) != null && chunkIntents.get(i).getData() != null) {
                                                slice.chunks.get(i).available = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // An unknown session id starts a new SessionState built entirely from the
                        // bundle's pack-prefixed and slice-prefixed keys.
                        String packName = AssetPackStateManager.packNameFrom(bundle);
                        long packVersion = bundle.getLong(BundleKeys.packKey("pack_version", packName));
                        int status = bundle.getInt(BundleKeys.packKey("status", packName));
                        long totalBytes = bundle.getLong(BundleKeys.packKey("total_bytes_to_download", packName));
                        List<String> sliceIds = bundle.getStringArrayList(BundleKeys.packKey("slice_ids", packName));
                        ArrayList<SliceInfo> slices = new ArrayList<>();
                        // A missing slice id list yields a pack with no slices instead of failing.
                        for (String sliceId : sliceIds == null ? Collections.<String>emptyList() : sliceIds) {
                            List<Intent> chunkIntents = bundle.getParcelableArrayList(
                                    BundleKeys.sliceKey("chunk_intents", packName, sliceId));
                            ArrayList<ChunkInfo> chunks = new ArrayList<>();
                            if (chunkIntents == null) {
                                chunkIntents = Collections.emptyList();
                            }
                            for (Intent intent : chunkIntents) {
                                // Here a chunk counts as available whenever its intent is
                                // non-null, a looser test than the getData() check used for
                                // updates.
                                chunks.add(new ChunkInfo(intent != null));
                            }
                            String hash = bundle.getString(BundleKeys.sliceKey("uncompressed_hash_sha256", packName, sliceId));
                            long size = bundle.getLong(BundleKeys.sliceKey("uncompressed_size", packName, sliceId));
                            int patchFormat = bundle.getInt(BundleKeys.sliceKey("patch_format", packName, sliceId), 0);
                            SliceInfo slice;
                            // A nonzero patch format forces compression format 0; otherwise
                            // compression_format is read, defaulting to 0, so a slice with neither
                            // key gets 0 for both.
                            if (patchFormat != 0) {
                                slice = new SliceInfo(sliceId, hash, size, chunks, 0, patchFormat);
                            } else {
                                int compressionFormat = bundle.getInt(
                                        BundleKeys.sliceKey("compression_format", packName, sliceId), 0);
                                slice = new SliceInfo(sliceId, hash, size, chunks, compressionFormat, 0);
                            }
                            slices.add(slice);
                        }
                        PackInfo packInfo = new PackInfo(packName, packVersion, status, totalBytes, slices);
                        SessionState session = new SessionState(sessionId, bundle.getInt("app_version_code"), packInfo);
                        sessions.put(sessionId, session);
                    }
                    // TRUE for both a known session and a newly added one, stale updates included.
                    return Boolean.TRUE;
                }
                // Tells whether the bundle carries a fresh update for a known session
                int sessionId = bundle.getInt("session_id");
                // Zero or unknown session ids count as fresh, which lets the applying branch
                // create the session.
                if (sessionId != 0 && sessions.containsKey(sessionId)) {
                    SessionState session = sessions.get(sessionId);
                    // A session already at status 6 rejects every later update, whatever its
                    // status.
                    if (session.packInfo.status == 6) {
                        return Boolean.FALSE;
                    }
                    int status = bundle.getInt(BundleKeys.packKey("status", AssetPackStateManager.packNameFrom(bundle)));
                    return !AppSettings.isStaleUpdate(session.packInfo.status, status);
                }
                return Boolean.TRUE;
            }
                
            case 1: {
                AssetPackStateManager manager = (AssetPackStateManager) payload;
                List<String> packs = (List<String>) extra;
                HashMap<String, Object> map;
                // Variant 1 comes from the state-manager constructor with marker 1; variant 0
                // comes from the (int, Object, Object) constructor.
                if (variant != 0) {
                    // Latest session of each requested pack
                    map = new HashMap<>();
                    for (SessionState session : (Collection<SessionState>) manager.sessions.values()) {
                        String packName = session.packInfo.packName;
                        if (packs.contains(packName)) {
                            SessionState existing = (SessionState) map.get(packName);
                            // An empty slot counts as id -1, so the highest session id wins
                            // whatever order values() yields: with sessions 3 and 7 for pack "a",
                            // 7 is kept. Packs with no session get no entry.
                            if ((existing == null ? -1 : existing.sessionId) < session.sessionId) {
                                map.put(packName, session);
                            }
                        }
                    }
                } else {
                    // Cancels the running sessions of the requested packs and reports their statuses
                    Map<String, SessionState> sessionsByPack =
                            (Map<String, SessionState>) manager.inTransaction(new MultiTask(manager, packs, 1));
                    map = new HashMap<>();
                    for (String packName : packs) {
                        SessionState session = sessionsByPack.get(packName);
                        int status;
                        // A requested pack with no session is reported with status 8.
                        if (session == null) {
                            status = 8;
                        } else {
                            PackInfo packInfo = session.packInfo;
                            int currentStatus = packInfo.status;
                            // Only sessions whose status is 1, 2, 3 or 7 are cancelled; any other
                            // status is reported unchanged.
                            if (currentStatus == 1 || currentStatus == 7 || currentStatus == 2 || currentStatus == 3) {
                                try {
                                    // Status 6 is stored before the runnable is queued, so it is
                                    // still 6, and reported as 6, if NoSuchSessionException is
                                    // caught.
                                    packInfo.status = 6;
                                    manager.executorProvider.get().execute(new IndexedRunnable(23, manager, session));
                                    manager.packStateListener.onPackStateChanged(packName);
                                } catch (NoSuchSessionException e) {
                                    AssetPackStateManager.logger.logFormat(4, "Session %d with pack %s does not exist, no need to cancel.",
                                            new Object[]{session.sessionId, packName});
                                }
                            }
                            // Read after the cancel step, so a cancelled pack reports 6.
                            status = packInfo.status;
                        }
                        // A pack name listed twice just writes the same key again with the same
                        // status.
                        map.put(packName, status);
                    }
                }
                return map;
            }
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 4: {
                // Rebuilds a status line from the version, the code in variant and the optional
                // message; a line parsed from "ICY 200 OK" comes back as "HTTP/1.0 200 OK".
                String protocol = ((net.HttpVersion) payload) == net.HttpVersion.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
                StringBuilder sb = new StringBuilder();
                sb.append(protocol).append(' ').append(variant);
                String message = (String) extra;
                // The parsers store "" rather than null when no message follows, so the result
                // then ends with a space after the code, as in "HTTP/1.1 200 ".
                if (message != null) sb.append(' ').append(message);
                return sb.toString();
            }
            case 5: {
                String protocol = ((web.HttpVersion) payload) == web.HttpVersion.HTTP_1_0 ? "HTTP/1.0" : "HTTP/1.1";
                StringBuilder sb = new StringBuilder();
                sb.append(protocol).append(' ').append(variant);
                String message = (String) extra;
                if (message != null) sb.append(' ').append(message);
                return sb.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Leaves variant at 0, which picks the check branch for kind 0, the cancel branch for kind 1
     * and the component-enabling branch for kind 2.
     */
    public MultiTask(int kind, Object payload, Object extra) {
        this.kind = kind;
        this.variant = 0;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Used by the two parsers: marker becomes kind, 4 for net.HttpVersion and 5 for
     * web.HttpVersion, matching the cases in toString.
     */
    public MultiTask(Enum payload, int variant, String extra, int marker) {
        this.kind = marker;
        this.variant = variant;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Fixes variant at 1; marker 0 gives the update-applying task and marker 1 the newest-session
     * lookup.
     */
    public MultiTask(AssetPackStateManager stateManager, Object list, int marker) {
        this.kind = marker;
        this.variant = 1;
        this.payload = stateManager;
        this.extra = list;
    }

    public MultiTask(ContextSource c, Provider provider) {
        this.kind = 2;
        this.variant = 1;
        this.extra = c;
        this.payload = provider;
    }

    public MultiTask(ContextSource c, Provider provider, int marker) {
        this.kind = 2;
        this.variant = 2;
        this.payload = c;
        this.extra = provider;
    }

    public MultiTask(ContextSource c, Provider provider, Object marker) {
        this.kind = 2;
        this.variant = 3;
        this.payload = c;
        this.extra = provider;
    }

    public MultiTask(Provider provider, Callback callback) {
        this.kind = 2;
        this.variant = 4;
        this.extra = provider;
        this.payload = callback;
    }

    /**
     * variant holds the length limit of 1024 used by transform; extra holds the filter applied
     * when the transformers leave the trace longer than that.
     */
    public MultiTask(StackTraceTransformer[] transformer) {
        this.kind = 3;
        this.variant = 1024;
        this.payload = transformer;
        this.extra = new StackTraceFilter(1024, 1);
    }

    public static MultiTask parseStatusLine(String statusLine) throws ProtocolException {
        net.HttpVersion version = net.HttpVersion.HTTP_1_0;
        int codeStart;
        
        if (statusLine.startsWith("HTTP/1.")) {
            // An "HTTP/1.x" line needs a space at index 8, so "HTTP/1.1" alone or "HTTP/1.1200" is
            // rejected.
            if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            // Subtracting 48, the code of '0', turns the minor version digit into its number; only
            // 0 and 1 pass.
            int minorVersion = statusLine.charAt(7) - 48;
            if (minorVersion == 0) {
                codeStart = 9;
            } else if (minorVersion == 1) {
                version = net.HttpVersion.HTTP_1_1;
                codeStart = 9;
            } else {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
        } else if (statusLine.startsWith("ICY ")) {
            // "ICY " lines keep the HTTP/1.0 default, with the code starting right after the
            // prefix.
            codeStart = 4;
        } else {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }

        // Exactly three characters are taken as the code, so the line must reach at least
        // codeStart + 3.
        if (statusLine.length() < codeStart + 3) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        
        int code;
        try {
            code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
        } catch (NumberFormatException e) {
            throw new ProtocolException("Unexpected status line: ".concat(statusLine));
        }
        
        String message = "";
        // Text after the code must start with a single space; "HTTP/1.1 404 Not Found" gives code
        // 404 and message "Not Found", while "HTTP/1.1 200" gives an empty message.
        if (statusLine.length() > codeStart + 3) {
            if (statusLine.charAt(codeStart + 3) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            message = statusLine.substring(codeStart + 4);
        }
        return new MultiTask(version, code, message, 4);
    }

    /**
     * Same parsing as parseStatusLine, but with web.HttpVersion and kind 5, and the
     * ProtocolException leaves without being declared.
     */
    public static MultiTask parseStatusLineUnchecked(String statusLine) {
        try {
            web.HttpVersion version = web.HttpVersion.HTTP_1_0;
            int codeStart;
            
            if (statusLine.startsWith("HTTP/1.")) {
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                int minorVersion = statusLine.charAt(7) - 48;
                if (minorVersion == 0) {
                    codeStart = 9;
                } else if (minorVersion == 1) {
                    version = web.HttpVersion.HTTP_1_1;
                    codeStart = 9;
                } else {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
            } else if (statusLine.startsWith("ICY ")) {
                codeStart = 4;
            } else {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }

            if (statusLine.length() < codeStart + 3) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            
            int code;
            try {
                code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
            } catch (NumberFormatException e) {
                throw new ProtocolException("Unexpected status line: ".concat(statusLine));
            }
            
            String message = "";
            if (statusLine.length() > codeStart + 3) {
                if (statusLine.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException("Unexpected status line: ".concat(statusLine));
                }
                message = statusLine.substring(codeStart + 4);
            }
            return new MultiTask(version, code, message, 5);
        } catch (Throwable thrown) {
            // rethrow throws before returning; writing throw here only satisfies the compiler's
            // flow checks.
            throw rethrow(thrown);
        }
    }

    @Override
    public StackTraceElement[] transform(StackTraceElement[] stack) {
        // Traces at or under the limit are returned as given, without running any transformer.
        if (stack.length <= variant) {
            return stack;
        }
        StackTraceTransformer[] transformers = (StackTraceTransformer[]) payload;
        StackTraceElement[] result = stack;
        for (StackTraceTransformer elem : transformers) {
            if (result.length <= variant) break;
            // Each transformer receives the original stack, its output replaces result, and the
            // loop stops once a result fits the limit.
            result = elem.transform(stack);
        }
        // Whatever is still too long after the transformers is passed to the filter stored in
        // extra.
        if (result.length > variant) {
            return ((StackTraceFilter) extra).transform(result);
        }
        return result;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not, is
        // thrown unchanged.
        throw (T) thrown;
    }
}
