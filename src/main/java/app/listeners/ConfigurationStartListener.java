/*
 * Handles the start button of a configuration tab by opening the athlete chooser in one of three
 * ways. With selectAll it passes an empty preselection, the usePauses flag, true and an
 * AllAthletesCallback. Otherwise, with usePauses it preselects the athletes of the tab's existing
 * pauses and uses a PausedAthletesCallback. In the remaining case it passes an empty list, false,
 * false and an AthletesCallback. Each branch passes resetFlag unchanged to the callback it builds.
 */
package app.listeners;

import android.view.View;

import com.bralator.photofinish.model.Athlete;
import com.bralator.photofinish.model.AthletePause;
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationTab;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigurationStartListener implements View.OnClickListener {
    public final boolean selectAll;

    public final ConfigurationTab tab;

    public final boolean usePauses;

    public final boolean resetFlag;

    public ConfigurationStartListener(boolean selectAll, ConfigurationTab configurationTab, boolean usePauses, boolean resetFlag) {
        this.selectAll = selectAll;
        this.tab = configurationTab;
        this.usePauses = usePauses;
        this.resetFlag = resetFlag;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(this.tab, "this$0");
        List<Athlete> emptyList = kotlin.collections.CollectionsKt.emptyList();
        if (this.selectAll) {
            this.tab.configurationActivity.openAthleteChooser(emptyList, this.usePauses, true, new ConfigurationTab.AllAthletesCallback(this.tab, this.resetFlag));
        } else if (this.usePauses) {
            // Each pause adds its athlete in order, so two pauses give a two-athlete preselection;
            // the new list's capacity is the pause count.
            List<AthletePause> list = (List<AthletePause>) this.tab.athletePauses;
            ArrayList<Athlete> arrayList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
            for (AthletePause pause : list) {
                arrayList.add(pause.getAthlete());
            }
            this.tab.configurationActivity.openAthleteChooser(arrayList, true, false, new ConfigurationTab.PausedAthletesCallback(this.tab, this.resetFlag));
        } else {
            this.tab.configurationActivity.openAthleteChooser(emptyList, false, false, new ConfigurationTab.AthletesCallback(this.tab, this.resetFlag));
        }
    }
}
