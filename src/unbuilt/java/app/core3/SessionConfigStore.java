package app.core3;

import android.content.SharedPreferences;

import com.bralator.photofinish.service.SessionConfigData;
import com.bralator.photofinish.service.SessionConfigListWrapper;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity;

import h9.Logger;
import x4.ReportedException;
import y7.h_2;
import y7.r_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Each save writes a new numbered JSON file and stores its index under "sessionConfigBackupIndex".
 * Load reads only the file at that index, and older files are kept.
 */
public final class SessionConfigStore {
    public static ArrayList<SessionConfigData> sessionConfigs = new ArrayList<>();

    public static void load(ConfigurationActivity activity) {
        SessionConfigListWrapper sessionConfigListWrapper;
        SharedPreferences prefs = activity.getSharedPreferences("", 0);
        // Without prefs or a stored index, index 0 is used, which save never writes because it
        // starts at 1.
        int index = prefs == null ? 0 : prefs.getInt("sessionConfigBackupIndex", 0);
        try {
            Logger.debug("filetyp","Loading file: " + backupFileName(index));
            String jsonFileString = m5.b_2.a0(new File(activity.getFilesDir(), backupFileName(index)));
            h_2 gson = new h_2();
            sessionConfigListWrapper = (SessionConfigListWrapper) gson.b(SessionConfigListWrapper.class, jsonFileString);

            ArrayList<SessionConfigData> allAthletes = u9.t_2.S1(sessionConfigListWrapper.getSessionConfigs());

            for (SessionConfigData scdToRemove : allAthletes) {
                // Pause elements are filtered out of every loaded config before the list becomes
                // current.
                scdToRemove.getAthletePauseElements().removeIf(new PredicateAdapter(6, AthletePauseElementFilter.INSTANCE));
            }

            // Replace the in-memory configs with the stored ones
            sessionConfigs = allAthletes;

        } catch (r_2 e2) {
            // File is corrupted
            Logger.warn("SessionConfigPersistenceServiceTyp", "Corrupted file content: " + m5.b_2.a0(new File(activity.getFilesDir(), backupFileName(index))));
            // On corrupted content sessionConfigs stays unchanged; the file is read again only to
            // log its content.
            Logger.logException("SessionConfigPersistenceServiceTyp", new ReportedException("Corrupted file: " + backupFileName(index) + ". Look into Crashlytics logs for file content.", 5));

        } catch (Exception e3) {
            // A missing file is only warned about and any other failure is reported; in both cases
            // the in-memory configs stay as they were.
            if (e3 instanceof FileNotFoundException) {
                // File does not exist, keep the current configs
                Logger.warn("SessionConfigPersistenceServiceTyp", "File not found: " + backupFileName(index));
                return;
            }
            Logger.logException("SessionConfigPersistenceServiceTyp", new ReportedException("Unknown error: " + backupFileName(index), 5));
        }
    }

    public static void save(ConfigurationActivity activity) {
        SessionConfigListWrapper sessionConfigListWrapper = new SessionConfigListWrapper(sessionConfigs);
        String jsonString = new h_2().g(sessionConfigListWrapper);

        // Use an index to keep track of the most recent file
        SharedPreferences prefs = activity.getSharedPreferences("", 0);
        int newBackupIndex = prefs == null ? 0 : prefs.getInt("sessionConfigBackupIndex", 0);
        // Example: a stored index of 3 gives session_configs4.json, and the first save ever writes
        // index 1.
        newBackupIndex++;

        File jsonFile = new File(activity.getFilesDir(), backupFileName(newBackupIndex));
        m5.b_2.r0(jsonFile, jsonString);

        // The index is committed only after the write, so if the write throws, load still finds
        // the previous file.
        SharedPreferences prefs2 = activity.getSharedPreferences("", 0);
        if (prefs2 != null) {
            SharedPreferences.Editor edit = prefs2.edit();
            edit.putInt("sessionConfigBackupIndex", newBackupIndex);
            edit.commit();
        }

        Logger.info("SessionConfigPersistenceServiceTyp", "Succesfully saved file: " + backupFileName(newBackupIndex));
    }

    public static void updateSessionConfig(ConfigurationActivity elem, String configurationName){
        SessionConfigData newSessionConfigData = new SessionConfigData(configurationName);
        Logger.debug("loadToStateTyp","save: newSessionConfigData.mode: " + newSessionConfigData.getMode());

        // Collect all sessionConfigs with a different name and the new sessionConfig
        sessionConfigs = u9.t_2.S1(sessionConfigs.stream().filter(sessionConfigData -> !fa.h_2.a(sessionConfigData.getConfigurationName(), configurationName)).collect(Collectors.toList()));
        // The new config goes at the end, replacing any with the same name, and save then persists
        // the whole list.
        sessionConfigs.add(newSessionConfigData);

        SessionConfigStore.save(elem);

        Logger.debug("loadToStateTyp","sessionConfigs (modes):  " + u9.t_2.x1(sessionConfigs.stream().map(e -> e.getMode()).collect(Collectors.toList()), ", ", null, null, null, 62));
    }

    /**
     * Example: 4 gives "session_configs4.json".
     */
    public static String backupFileName(int index) {
        return "session_configs" + index + ".json";
    }
}
