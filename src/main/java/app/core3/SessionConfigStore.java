/*
 * Keeps session configurations in a static list and persists them as JSON in the app's files
 * directory, writing one numbered file per save. The number of the newest file is kept in shared
 * preferences under sessionConfigBackupIndex: save writes session_configs<n+1>.json first and only
 * then records n+1, and load reads the file for the recorded number. A failed load leaves
 * sessionConfigs unchanged. updateSessionConfig replaces the entry with a given name by a new one
 * and saves at once.
 */
package app.core3;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralator.photofinish.service.SessionConfigData;
import com.bralator.photofinish.service.SessionConfigListWrapper;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;

import util.Logger;
import reporting.ReportedException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.stream.Collectors;

public final class SessionConfigStore {
    /**
     * Replaced as a whole by load and updateSessionConfig, so anyone holding the old reference
     * keeps the old list.
     */
    public static ArrayList<SessionConfigData> sessionConfigs = new ArrayList<>();

    public static void load(ConfigurationActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("", Context.MODE_PRIVATE);
        // With no recorded index this reads session_configs0.json, which save never writes because
        // it starts at 1; the missing-file branch then keeps the current list.
        int index = prefs == null ? 0 : prefs.getInt("sessionConfigBackupIndex", 0);
        try {
            Logger.debug("filetyp","Loading file: " + backupFileName(index));
            String jsonFileString = FilesKt.readText(new File(activity.getFilesDir(), backupFileName(index)), Charsets.UTF_8);
            Gson gson = new Gson();
            SessionConfigListWrapper sessionConfigListWrapper = gson.fromJson(jsonFileString, SessionConfigListWrapper.class);

            // Kotlin's toMutableList returns an ArrayList, and the cast relies on that.
            ArrayList<SessionConfigData> loadedConfigs = (ArrayList<SessionConfigData>) kotlin.collections.CollectionsKt.toMutableList(sessionConfigListWrapper.getSessionConfigs());

            for (SessionConfigData config : loadedConfigs) {
                // Removes the pause elements selected by the predicate from each config before the
                // list is published.
                config.getAthletePauseElements().removeIf(new PredicateDispatcher(6, AthleteNotInListPredicate.instance));
            }

            // Replace the in-memory configs with the stored ones
            sessionConfigs = loadedConfigs;

        } catch (JsonSyntaxException e) {
            // File is corrupted
            Logger.warn("SessionConfigPersistenceServiceTyp", "Corrupted file content: " + FilesKt.readText(new File(activity.getFilesDir(), backupFileName(index)), Charsets.UTF_8));
            // The file content is logged as a warning first, then a ReportedException is logged as
            // an error; sessionConfigs is not changed.
            Logger.error("SessionConfigPersistenceServiceTyp", new ReportedException("Corrupted file: " + backupFileName(index) + ". Look into Crashlytics logs for file content.", 5));

        } catch (Exception e) {
            // readText reports a missing file with FileNotFoundException, which lands in this
            // generic catch. Any other failure, such as Gson returning null for an empty file, is
            // reported as unknown.
            if (e instanceof FileNotFoundException) {
                // File does not exist, keep the current configs
                Logger.warn("SessionConfigPersistenceServiceTyp", "File not found: " + backupFileName(index));
                return;
            }
            Logger.error("SessionConfigPersistenceServiceTyp", new ReportedException("Unknown error: " + backupFileName(index), 5));
        }
    }

    public static void save(ConfigurationActivity activity) {
        SessionConfigListWrapper sessionConfigListWrapper = new SessionConfigListWrapper(sessionConfigs);
        String jsonString = new Gson().toJson(sessionConfigListWrapper);

        // Use an index to keep track of the most recent file
        SharedPreferences prefs = activity.getSharedPreferences("", Context.MODE_PRIVATE);
        // For example, stored index 3 writes session_configs4.json and then stores 4; earlier
        // files stay on disk, since nothing here deletes them. Because the index is stored only
        // after the write, a write that throws leaves it pointing at the last complete file.
        int newBackupIndex = prefs == null ? 0 : prefs.getInt("sessionConfigBackupIndex", 0);
        newBackupIndex++;

        File jsonFile = new File(activity.getFilesDir(), backupFileName(newBackupIndex));
        FilesKt.writeText(jsonFile, jsonString, Charsets.UTF_8);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("sessionConfigBackupIndex", newBackupIndex);
            // commit writes synchronously, so the new index is stored before success is logged.
            edit.commit();
        }

        Logger.info("SessionConfigPersistenceServiceTyp", "Succesfully saved file: " + backupFileName(newBackupIndex));
    }

    public static void updateSessionConfig(ConfigurationActivity activity, String configurationName){
        SessionConfigData newSessionConfigData = new SessionConfigData(configurationName);
        Logger.debug("loadToStateTyp","save: newSessionConfigData.mode: " + newSessionConfigData.getMode());

        // Collect all sessionConfigs with a different name and the new sessionConfig
        sessionConfigs = (ArrayList<SessionConfigData>) kotlin.collections.CollectionsKt.toMutableList(sessionConfigs.stream().filter(sessionConfigData -> !kotlin.jvm.internal.Intrinsics.areEqual(sessionConfigData.getConfigurationName(), configurationName)).collect(Collectors.toList()));
        sessionConfigs.add(newSessionConfigData);

        SessionConfigStore.save(activity);

        Logger.debug("loadToStateTyp","sessionConfigs (modes):  " + kotlin.collections.CollectionsKt.joinToString(sessionConfigs.stream().map(e -> e.getMode()).collect(Collectors.toList()), ", ", "", "", -1, "...", null));
    }

    /**
     * For example, backupFileName(4) returns session_configs4.json.
     */
    public static String backupFileName(int index) {
        return "session_configs" + index + ".json";
    }
}
