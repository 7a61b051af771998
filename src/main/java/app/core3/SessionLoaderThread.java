/*
 * A background thread that rebuilds the shared session list from disk: it clears
 * SessionRepository.sessions, parses each file in the app's files directory whose name starts with
 * "s-" as SessionData JSON, appends each result in listing order, and then posts onFinished to the
 * UI thread. A file that fails to read or parse is logged, reported and skipped.
 */
package app.core3;

import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.service.SessionData;

import java.io.File;
import java.util.LinkedList;

import reporting.ReportedException;
import util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SessionLoaderThread extends Thread {
    public static final int INITIAL_VALUE = 0;
    public final MainActivity activity;
    public final Function0<Unit> onFinished;

    public SessionLoaderThread(MainActivity mainActivity, Function0<Unit> onFinished) {
        super();
        Intrinsics.checkNotNullParameter(mainActivity, "mainActivity");
        this.activity = mainActivity;
        this.onFinished = onFinished;
    }

    @Override
    public void run() {
        MainActivity context = this.activity;
        Intrinsics.checkNotNullParameter(context, "context");
        LinkedList sessions = SessionRepository.sessions;
        // Clearing first makes a reload replace, not add to, the sessions already held.
        sessions.clear();
        // listFiles() returns null when the directory cannot be listed; then nothing is loaded but
        // onFinished is still posted.
        File[] files = context.getFilesDir().listFiles();
        ReportedException errorEntry;
        if (files != null) {
            int count = files.length;

            for (int i = 0; i < count; ++i) {
                File file = files[i];
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "file.name");
                // Case-sensitive prefix test, matching the s-<id>.json names that
                // SessionRepository.saveSessionFile writes.
                if (StringsKt.startsWith(name, "s-", false)) {
                    try {
                        Logger.debug("filetyp", "Reading file: " + file.getName());
                        String json = FilesKt.readText(file, Charsets.UTF_8);
                        SessionData sessionData = new Gson().fromJson(json, SessionData.class);
                        sessions.add(sessionData);
                        continue;
                    } catch (JsonSyntaxException parseException) {
                        Logger.warn("HistoryPersistenceServiceTyp", "Corrupted file: " + FilesKt.readText(file, Charsets.UTF_8));
                        errorEntry = new ReportedException("Corrupted file: " + file.getName() + ". Look into Crashlytics logs for file content.", 3);
                        Logger.error("HistoryPersistenceServiceTyp", errorEntry);
                    } catch (Exception exception) {
                        errorEntry = new ReportedException("Unknown error: " + file.getName(), 3);
                        Logger.error("HistoryPersistenceServiceTyp", errorEntry);
                    }

                }
            }
        }

        // Posted only after the loop, so onFinished sees the list fully rebuilt.
        this.activity.runOnUiThread(() -> this.onFinished.invoke());
    }
}
