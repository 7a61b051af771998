/*
 * Keeps the session history as a static, process-wide LinkedList of SessionData, mirrored on disk
 * as one JSON file per session named s-<id>.json in the app's files directory. Sessions are
 * matched by id with linear scans, and new sessions go to the front. Each setter and deleteSession
 * changes the list, writes or deletes the file, then notifies sessionsObservable with the whole
 * list and finally removedIndex or updatedIndex with the affected position.
 */
package app.core3;

import android.content.Context;

import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.service.SessionData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import util.Logger;
import com.google.gson.Gson;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import app.util.DelayUtils;
import kotlin.jvm.internal.Intrinsics;

public final class SessionRepository {
    /**
     * Filled from disk by SessionLoaderThread; the positions sent to removedIndex and updatedIndex
     * are indexes into this list.
     */
    public static final LinkedList<SessionData> sessions = new LinkedList();
    public static final ListenerService<List<SessionData>> sessionsObservable = new ListenerService();
    /**
     * Gets the position a deleted session had before removal, or -1 if it was not in the list.
     */
    public static final ListenerService<Integer> removedIndex = new ListenerService();
    public static final ListenerService<Integer> updatedIndex = new ListenerService();

    /**
     * Returns the first 20-character random string that no session in the list has as id; with an
     * empty list the first draw is returned, and there is no retry limit.
     */
    public static String generateSessionId() {
        // generate ids until one is not used by any session
        while(true) {
            String sessionId = DelayUtils.randomString(20);
            boolean found;
            boolean anyMatch;
            // For a LinkedList the instanceof test always holds, so emptiness alone picks this
            // branch; the else branch scans for a session with the drawn id.
            if (sessions instanceof Collection && sessions.isEmpty()) {
                anyMatch = false;
            } else {
                Iterator iterator = sessions.iterator();

                while(true) {
                    if (iterator.hasNext()) {
                        Object element = iterator.next();
                        SessionData it = (SessionData)element;
                        if (!Intrinsics.areEqual(it.getId(), sessionId)) {
                            continue;
                        }

                        found = true;
                        break;
                    }

                    found = false;
                    break;
                }

                anyMatch = found;
            }

            if (!anyMatch) {
                Logger.info("HistoryPersistenceServiceTyp", "Created new session id: " + sessionId);
                return sessionId;
            }
        }
    }


    /**
     * Returns the session with this id or creates one from the id, the current time, an empty
     * string and an empty ArrayList, placing it at index 0. A new session exists only in memory
     * here; the setters below save it afterwards.
     */
    public static SessionData getOrCreateSession(String sessionId) {
        boolean found;
        boolean anyMatch;
        if (sessions instanceof Collection && sessions.isEmpty()) {
            anyMatch = false;
        } else {
            Iterator iterator = sessions.iterator();

            while(true) {
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    SessionData it = (SessionData)element;
                    if (!Intrinsics.areEqual(it.getId(), sessionId)) {
                        continue;
                    }

                    found = true;
                    break;
                }

                found = false;
                break;
            }

            anyMatch = found;
        }

        SessionData session;
        if (!anyMatch) {
            session = new SessionData(sessionId, System.currentTimeMillis(), "", new ArrayList(), 3);
            sessions.addFirst(session);
        } else {
            // This second scan fetches the match the first scan proved present.
            Iterator iterator = sessions.iterator();

            while(true) {
                if (!iterator.hasNext()) {
                    // Reached only if the list changes between the two scans.
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }

                Object element = iterator.next();
                SessionData it = (SessionData)element;
                if (Intrinsics.areEqual(it.getId(), sessionId)) {
                    session = (SessionData)element;
                    break;
                }
            }
        }


        return session;
    }


    public static void deleteSession(Context context, SessionData session) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(session, "session");
        // Taken before removal so listeners get the old position; deleting the third entry sends
        // 2.
        int index = sessions.indexOf(session);
        sessions.remove(session);
        // The file is deleted even when the session was not in the list.
        deleteSessionFile(context, session);
        sessionsObservable.notifyListeners(sessions);
        removedIndex.notifyListeners(index);
        String message = "Deleted session: " + session.getId();
        Logger.info("HistoryPersistenceServiceTyp", message);
    }

    public static void deleteSessionFile(Context context, SessionData session) {
        File file = new File(context.getFilesDir(), "s-" + session.getId() + ".json");
        // The result of delete() is ignored, so the message below is logged even if no file
        // existed.
        file.delete();
        String message = "Deleted file: " + file.getName();
        Logger.info("HistoryPersistenceServiceTyp", message);
    }

    /**
     * Returns the first session whose id equals sessionId, or null; unlike getOrCreateSession it
     * never adds one.
     */
    public static SessionData findSession(String sessionId) {
        Iterator iterator = sessions.iterator();

        Object result;
        while(true) {
            if (iterator.hasNext()) {
                Object element = iterator.next();
                SessionData it = (SessionData)element;
                if (!Intrinsics.areEqual(it.getId(), sessionId)) {
                    continue;
                }

                result = element;
                break;
            }

            result = null;
            break;
        }

        return (SessionData)result;
    }

    /**
     * Serialises the whole session with Gson and replaces the content of s-<id>.json, the name
     * deleteSessionFile and SessionLoaderThread also rely on.
     */
    public static void saveSessionFile(Context context, SessionData session) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(session);
        File file = new File(context.getFilesDir(), "s-" + session.getId() + ".json");
        FilesKt.writeText(file, jsonString, Charsets.UTF_8);
        String message = "Successfully saved file: " + file.getName();
        Logger.info("HistoryPersistenceServiceTyp", message);
    }

    public static void setSessionInfo(Context context, String info, String sessionId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(info, "info");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        // Creates the session if the id is unknown, so setting info on a new id adds it at index 0
        // and sends 0 to updatedIndex.
        SessionData session = getOrCreateSession(sessionId);
        session.setInfo(info);
        saveSessionFile(context, session);
        sessionsObservable.notifyListeners(sessions);
        Integer index = sessions.indexOf(session);
        updatedIndex.notifyListeners(index);
        String message = "Set info of session " + sessionId + " to " + info;
        Logger.info("HistoryPersistenceServiceTyp", message);
    }

    public static void setSessionRuns(Context context, List runs, String sessionId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(runs, "runs");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        SessionData session = getOrCreateSession(sessionId);
        // Runs are replaced by clearing the list getRuns() returns and adding all of runs; an
        // empty runs list leaves the session with none.
        session.getRuns().clear();
        session.getRuns().addAll((Collection) runs);
        saveSessionFile(context, session);
        sessionsObservable.notifyListeners(sessions);
        Integer index = sessions.indexOf(session);
        updatedIndex.notifyListeners(index);
        String message = "Set " + runs.size() + " runs to session: " + sessionId;
        Logger.info("HistoryPersistenceServiceTyp", message);
    }


    public static void setSessionVersion(MainActivity context, String sessionId) {
        Intrinsics.checkNotNullParameter(context, "context");
        SessionData session = getOrCreateSession(sessionId);
        // The version is set to 2 whatever value the session held before.
        session.setVersion(2);
        saveSessionFile(context, session);
        sessionsObservable.notifyListeners(sessions);
        Integer index = sessions.indexOf(session);
        updatedIndex.notifyListeners(index);
        String message = "Set version of session " + sessionId + " to 2";
        Logger.info("HistoryPersistenceServiceTyp", message);
    }

}
