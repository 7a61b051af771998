/*
 * Keeps the athletes in one shared in-memory list, saves it as JSON into a ring of six numbered
 * files and tells listeners of each change. Each mutating method edits the list, calls
 * saveAthletes, then notifies its ListenerService with a one-element list. loadAthletes refills
 * the list from the newest readable slot, which it finds through the index that saveAthletes keeps
 * in shared preferences. Deleting an athlete also removes their runs from the stored sessions.
 */
package app.core3;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.service.AthletesWrapper;
import com.bralator.photofinish.service.RunData;
import com.bralator.photofinish.service.SessionData;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class AthleteRepository {
    public static final ArrayList athletes = new ArrayList();
    public static final ListenerService<List<Athlete>> updateListeners = new ListenerService<>();
    public static final ListenerService<List<Athlete>> deleteListeners = new ListenerService<>();
    public static final ListenerService<List<Athlete>> createListeners = new ListenerService<>();

    public static void deleteAthlete(Athlete athlete, FragmentActivity context) {
        Intrinsics.checkNotNullParameter(athlete, "athlete");
        Intrinsics.checkNotNullParameter(context, "context");
        // Matches by number, so every athlete with this number goes, while the runs below are
        // matched by id.
        athletes.removeIf(new PredicateDispatcher(0, new AthleteNumberMatcher(athlete)));
        saveAthletes(context);
        ArrayList emptySessions = new ArrayList();
        Iterator it = SessionRepository.sessions.iterator();
        while (it.hasNext()) {
            SessionData sessionData = (SessionData) it.next();
            ArrayList athleteRuns = new ArrayList();
            Iterator<RunData> runIterator = sessionData.getRuns().iterator();
            while (runIterator.hasNext()) {
                RunData next = runIterator.next();
                // Runs are collected here and removed after the walk, so the run collection isn't
                // changed under its iterator.
                if (Intrinsics.areEqual(next.getAthleteId(), athlete.getId())) {
                    athleteRuns.add(next);
                }
            }
            sessionData.getRuns().removeAll(athleteRuns);
            // A session left without runs is deleted from disk; every other session is rewritten,
            // including ones that had none of this athlete's runs.
            if (sessionData.getRuns().isEmpty()) {
                emptySessions.add(sessionData);
                SessionRepository.deleteSessionFile(context, sessionData);
            } else {
                SessionRepository.saveSessionFile(context, sessionData);
            }
        }
        // Empty sessions are removed after the loop for the same reason as the runs above.
        SessionRepository.sessions.removeAll(emptySessions);
        deleteListeners.notifyListeners(CollectionsKt.listOf(athlete));
        Logger.info("AthletePersistenceServiceTyp", "Deleted athlete: " + athlete.getNumber());
    }

    public static String backupFileName(int i) {
        return "athletes" + i + ".json";
    }

    public static void saveAthletes(FragmentActivity context) {
        AthletesWrapper athletesWrapper = new AthletesWrapper(athletes);
        Gson gson = new Gson();
        String json = gson.toJson(athletesWrapper);
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        // rotating backup slot 0..5
        int i = (sharedPreferences != null ? sharedPreferences.getInt("athletesBackupIndex", 0) : 0) + 1;
        // Example: a stored index of 5 becomes 6 and wraps to 0, so athletes0.json is overwritten
        // next; without preferences the file goes to slot 1.
        if (i > 5) {
            i = 0;
        }
        File file = new File(context.getFilesDir(), backupFileName(i));
        Intrinsics.checkNotNullExpressionValue(json, "jsonString");
        FilesKt.writeText(file, json, Charsets.UTF_8);
        // The index advances only after writeText returns, so a failed write leaves loadAthletes
        // starting from the last complete slot.
        if (sharedPreferences != null) {
            SharedPreferences.Editor editorEdit = sharedPreferences.edit();
            editorEdit.putInt("athletesBackupIndex", i);
            editorEdit.commit();
        }
        Logger.info("AthletePersistenceServiceTyp", "Successfully saved file: " + backupFileName(i));
    }

    /**
     * Loads the athletes of the newest readable athletes<N>.json, trying the older slots when a
     * file is missing or corrupted.
     */
    public static void loadAthletes(Context context) {
        // Cleared first, so if all six slots fail the list ends up empty.
        athletes.clear();
        int newest = context.getSharedPreferences("", Context.MODE_PRIVATE).getInt("athletesBackupIndex", 0);
        for (int step = 0; step < 6; step++) {
            // Walks backwards from the newest slot: newest 2 gives 2, 1, 0, 5, 4, 3. Adding 6
            // keeps the operand non-negative, as Java's remainder takes the dividend's sign.
            File file = new File(context.getFilesDir(), backupFileName((newest - step + 6) % 6));
            try {
                AthletesWrapper wrapper = new Gson().fromJson(FilesKt.readText(file, Charsets.UTF_8), AthletesWrapper.class);
                // A missing file, bad JSON, or a null wrapper or list throws inside the try and
                // moves on to the next older slot.
                athletes.addAll(wrapper.getAthletes());
                Logger.info("AthletePersistenceServiceTyp", "Loaded file: " + file.getName());
                return;
            } catch (Exception e) {
                Logger.warn("AthletePersistenceServiceTyp", "Cannot read " + file.getName() + ": " + e);
            }
        }
    }

    /**
     * Appends only when no athlete has the same number; a duplicate leaves the list unchanged, but
     * the save, notification and log still run.
     */
    public static void createAthlete(Athlete athlete, FragmentActivity context) {
        Intrinsics.checkNotNullParameter(athlete, "athlete");
        Intrinsics.checkNotNullParameter(context, "context");
        ArrayList arrayList = athletes;
        Iterator it = arrayList.iterator();
        while (true) {
            if (it.hasNext()) {
                Athlete next = (Athlete) it.next();
                if (next.getNumber() == athlete.getNumber()) {
                    break;
                }
            } else {
                arrayList.add(athlete);
                break;
            }
        }
        saveAthletes(context);
        createListeners.notifyListeners(CollectionsKt.listOf(athlete));
        Logger.info("AthletePersistenceServiceTyp", "Created athlete: " + athlete.getNumber());
    }

    /**
     * Returns the first athlete whose id equals the given one, or null; Intrinsics.areEqual lets a
     * null id match an athlete with a null id.
     */
    public static Athlete findAthleteById(String id) {
        Object next;
        Iterator it = athletes.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (Intrinsics.areEqual(id, ((Athlete) next).getId())) {
                break;
            }
        }
        return (Athlete) next;
    }

    public static void updateAthlete(Athlete athlete, FragmentActivity context) {
        Intrinsics.checkNotNullParameter(athlete, "athlete");
        Intrinsics.checkNotNullParameter(context, "context");
        ArrayList arrayList = athletes;
        Iterator it = arrayList.iterator();
        // Ends as the index of the first athlete with the same id, or -1. Example: ids a, b, c and
        // an incoming id b give 1, and that slot is replaced; an unknown id changes nothing but
        // still saves and notifies.
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (Intrinsics.areEqual(((Athlete) it.next()).getId(), athlete.getId())) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            arrayList.set(i, athlete);
        }
        saveAthletes(context);
        updateListeners.notifyListeners(CollectionsKt.listOf(athlete));
        Logger.info("AthletePersistenceServiceTyp", "Updated athlete: " + athlete.getNumber());
    }
}
