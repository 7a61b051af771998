/*
 * Copies each stored session, with its runs and split times, from the app database into
 * SessionRepository on a background thread, then posts the outcome to the UI thread. Per-session
 * preference flags let the copy resume where it stopped, and a final flag makes later runs return
 * at once. Within each session the order matters: a new repository id is created and saved with
 * the session date, then its name and runs are set, and only then is that session marked done.
 */
package app.core3;

import android.content.Context;
import android.content.SharedPreferences;

import app.firebase.FirebaseHolder;
import app.data.RunWithTimes;
import app.data.Session;
import app.data.SessionWithRuns;
import app.data.Time;
import util.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.database.AppDatabase;
import com.bralator.photofinish.service.RunData;
import com.bralator.photofinish.service.SessionData;
import com.bralator.photofinish.service.SplitData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs the one-time copy of database sessions into SessionRepository off the UI thread. The
 * outcome is posted to the UI thread as TransferResultRunnable mode 0 (already copied), 1 (failed)
 * or 2 (copied).
 */
public final class HistoryTransferTask extends Thread {
    /**
     * Serves both as the Context for preference and repository writes and as the target of
     * runOnUiThread for the result.
     */
    public final MainActivity activity;
    public final Function0<?> successCallback;
    public final Function0<?> errorCallback;

    /**
     * Only the activity is null-checked; the two callbacks are stored as given.
     */
    public HistoryTransferTask(MainActivity activity, Function0<?> successCallback, Function0<?> errorCallback) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    @Override
    public void run() {
        MainActivity context = this.activity;
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences pref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        // Skip when the history was already transferred
        if (pref != null && pref.getBoolean("historyTransferred9", false)) {
            context.runOnUiThread(new TransferResultRunnable(this, 0));
            return;
        }
        // Any exception stops the copy partway. The flag then stays unset, so a later run starts
        // again from the first session, and skips each session whose copy was already finished.
        try {
            // An unset database throws here, and the catch below turns that into a failure result
            // instead of ending the thread with an exception.
            AppDatabase appDatabase = MainActivity.appDatabase;
            if (appDatabase == null) {
                Intrinsics.throwUninitializedPropertyAccessException("appDatabase");
                throw null;
            }
            List<SessionWithRuns> sessionsWithRuns = appDatabase.sessionDao().getSessionsWithRuns();
            Iterator<SessionWithRuns> sessionIterator = sessionsWithRuns.iterator();

            while (sessionIterator.hasNext()) {
                SessionWithRuns sessionWithRuns = sessionIterator.next();
                Session session = sessionWithRuns.session;
                // Each session has its own done flag keyed by its database id, so id 42 gives the
                // key historyTransferred9_42. That flag is set only after the session's runs were
                // saved.
                if (pref != null && pref.getBoolean("historyTransferred9_" + session.id, false)) {
                    continue;
                }
                Logger.debug("transfertyp", "session: " + session.name + " (" + session.id + ")");
                AppDatabase runDatabase = MainActivity.appDatabase;
                if (runDatabase == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appDatabase");
                    throw null;
                }
                List<RunWithTimes> runsWithTimes = runDatabase.runDao().getRunsWithTimes(session.id);
                Iterator<RunWithTimes> runLogIterator = runsWithTimes.iterator();

                // This nested loop only logs; the runs are read again below to build the copy.
                while (runLogIterator.hasNext()) {
                    RunWithTimes runWithTimes = runLogIterator.next();
                    Logger.debug("transfertyp", "run: " + runWithTimes.run.id);
                    Iterator<Time> timeIterator = runWithTimes.times.iterator();

                    while (timeIterator.hasNext()) {
                        Time time = timeIterator.next();
                        Logger.debug("transfertyp", "time: " + time.value);
                    }
                }

                // A missing date becomes 0, which is used both as the session's epoch time and as
                // every run's time.
                Long dateTime = session.datetime;
                if (dateTime == null) {
                    dateTime = 0L;
                }

                Logger.debug("transfertyp", "dateTime: " + dateTime);
                // A fresh id is generated for each session, so each copied session gets a new
                // repository entry rather than reusing the database id.
                String id = SessionRepository.generateSessionId();
                SessionRepository.setSessionVersion(context, id);
                SessionData sessionData = SessionRepository.getOrCreateSession(id);
                sessionData.setEpochTime(dateTime.longValue());
                SessionRepository.saveSessionFile(context, sessionData);
                LinkedList<SessionData> sessions = SessionRepository.sessions;
                // LinkedList.indexOf gives -1 if the session is not in the list; the index is
                // boxed so it can be passed to the listeners.
                Integer sessionIndex = sessions.indexOf(sessionData);
                SessionRepository.updatedIndex.notifyListeners(sessionIndex);
                SessionRepository.sessionsObservable.notifyListeners(sessions);
                Logger.info("HistoryPersistenceServiceTyp",
                        "Set date of session " + id + " to " + dateTime + " (" + FirebaseHolder.formatTime(dateTime.longValue()) + ")");
                String sessionName = session.name;
                // A null name is stored as an empty string.
                if (sessionName == null) {
                    sessionName = "";
                }

                SessionRepository.setSessionInfo(context, sessionName, id);
                ArrayList<RunWithTimes> runsWithSplits = new ArrayList<>();
                Iterator<RunWithTimes> filterIterator = runsWithTimes.iterator();

                // Runs without any times are dropped, so a session with three runs where one has
                // no times yields two RunData entries.
                while (filterIterator.hasNext()) {
                    RunWithTimes runWithTimes = filterIterator.next();
                    if (!runWithTimes.times.isEmpty()) {
                        runsWithSplits.add(runWithTimes);
                    }
                }

                // collectionSizeOrDefault returns the list's size here, so the list is presized to
                // exactly the kept runs.
                ArrayList<RunData> runsData = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(runsWithSplits, 10));
                Iterator<RunWithTimes> runIterator = runsWithSplits.iterator();

                while (runIterator.hasNext()) {
                    RunWithTimes runWithTimes = runIterator.next();
                    List<Time> times = CollectionsKt.toMutableList(runWithTimes.times);
                    ArrayList<SplitData> splitsData = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(times, 10));
                    Iterator<Time> splitIterator = times.iterator();

                    while (splitIterator.hasNext()) {
                        Time time = splitIterator.next();
                        // A null time value becomes 0. Only the time and imageAfter carry over,
                        // and the other split fields are left null or 0.
                        SplitData splitData = new SplitData(time.value != null ? time.value : 0L, null, null, 0L,
                                null, time.imageAfter, 0L);
                        splitsData.add(splitData);
                    }

                    String additionalInfo = runWithTimes.run.additionalInfo;
                    String name = runWithTimes.run.name;
                    // Each run is stamped with the session's date, not a per-run time, and keeps
                    // its name and additional info.
                    runsData.add(new RunData(null, dateTime.longValue(), splitsData, null, additionalInfo, name));
                }

                Iterator<RunData> runDataIterator = runsData.iterator();

                // Logging only; the list is not changed.
                while (runDataIterator.hasNext()) {
                    RunData runData = runDataIterator.next();
                    Logger.debug("transfertyp", "run: " + runData.getInfo());
                    Iterator splitLogIterator = runData.getSplits().iterator();

                    while (splitLogIterator.hasNext()) {
                        SplitData splitData = (SplitData) splitLogIterator.next();
                        Logger.debug("transfertyp", "split: " + splitData.getTime());
                    }
                }

                SessionRepository.setSessionRuns(context, runsData, id);
                if (pref != null) {
                    // commit writes synchronously, so this flag is stored before the next session
                    // starts.
                    pref.edit().putBoolean("historyTransferred9_" + session.id, true).commit();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            context.runOnUiThread(new TransferResultRunnable(this, 1));
            return;
        }

        // The global flag is written only after every session was copied or skipped, so a later
        // run returns at the first check.
        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        if (prefs != null) {
            prefs.edit().putBoolean("historyTransferred9", true).commit();
        }

        context.runOnUiThread(new TransferResultRunnable(this, 2));
    }
}
