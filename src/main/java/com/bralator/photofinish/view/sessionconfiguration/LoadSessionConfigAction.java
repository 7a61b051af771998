/*
 * Loads a saved session configuration, chosen by name, into the shared AthleteSettings and brings
 * the configuration screen in line with it. It finds the stored entry with that name and copies
 * the mode, athlete pauses, start type, delay ranges and counts into the settings. It then picks
 * the tab that matches the mode, moves the view pager there, applies the settings, reports the
 * mode and finally dismisses the dialog.
 */
package com.bralator.photofinish.view.sessionconfiguration;

import androidx.viewpager2.widget.ViewPager2;

import com.bralator.photofinish.model.AthletePause;
import com.bralator.photofinish.service.SessionConfigData;

import util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.bralator.photofinish.model.SessionMode;
import app.core3.AthleteRepository;
import app.core3.SessionConfigStore;
import app.settings.AthleteSettings;
import app.settings.SessionConfigurationHolder;

public final class LoadSessionConfigAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final ConfigurationActivity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public LoadSessionConfigAction(ConfigurationActivity configurationActivity, androidx.appcompat.app.AlertDialog dialog) {
        super(1);
        this.activity = configurationActivity;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "sessionConfigName");
        ConfigurationActivity configurationActivity = this.activity;
        // This is set before the lookup, so it keeps the new name even when no entry matches and
        // the method throws NoSuchElementException.
        configurationActivity.selectedConfigName = str;
        // A linear search: the first configuration whose name equals str wins, so duplicate names
        // resolve to the earliest entry.
        Iterator it = SessionConfigStore.sessionConfigs.iterator();
        while (true) {
            if (!it.hasNext()) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            SessionConfigData sessionConfigData = (SessionConfigData) it.next();
            if (kotlin.jvm.internal.Intrinsics.areEqual(sessionConfigData.getConfigurationName(), str)) {
                // state is the shared holder object itself, so every write below changes it in
                // place for anything else reading SessionConfigurationHolder.settings.
                AthleteSettings state = SessionConfigurationHolder.settings;
                Logger.debug("loadToStateTyp", "sessionConfigurationState.mode before: " + state.mode);
                // valueOf throws IllegalArgumentException when the stored mode string names no
                // SessionMode constant, and that happens before any field is changed.
                SessionMode loadedMode = SessionMode.valueOf(sessionConfigData.getMode());
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loadedMode, "<set-?>");
                state.mode = loadedMode;
                // The old pauses are cleared first, so the list ends up holding only the loaded
                // ones, in their stored order.
                state.athletePauses.clear();
                for (AthletePause athletePause : sessionConfigData.getAthletePauseElements()) {
                    ArrayList arrayList = AthleteRepository.athletes;
                    // Each pause is copied with its pause value kept, but its athlete is replaced
                    // by the result of AthleteRepository.findAthleteById for the stored athlete's
                    // id.
                    state.athletePauses.add(athletePause.copy(AthleteRepository.findAthleteById(athletePause.getAthlete().getId()), athletePause.getPause()));
                }
                AthleteSettings.StartType startType = sessionConfigData.getStartType();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(startType, "<set-?>");
                state.startType = startType;
                // The remaining fields are copied one to one from the stored configuration.
                state.minOnYourMarksDelayMillis = sessionConfigData.getMin_onYourMarks_set_delay_millis();
                state.maxOnYourMarksDelayMillis = sessionConfigData.getMax_onYourMarks_set_delay_millis();
                state.minSetGoDelayMillis = sessionConfigData.getMin_set_go_delay_millis();
                state.maxSetGoDelayMillis = sessionConfigData.getMax_set_go_delay_millis();
                state.beepDelay = sessionConfigData.getBeepDelay();
                state.startGunThreshold = sessionConfigData.getStartGunThreshold();
                state.numberOfTimingsPerRun = sessionConfigData.getNumberOfTimingsPerRun();
                state.numberOfSeries = sessionConfigData.getNumberOfSeries();
                state.seriesBreakSeconds = sessionConfigData.getSeriesBreakSeconds();
                Logger.debug("loadToStateTyp", "sessionConfigurationState.mode: " + state.mode);
                // tabsFragment is a late-initialized property, and reading it before it is set
                // throws UninitializedPropertyAccessException. The tab and viewPager reads below
                // behave the same way, but by then the settings above have already been written.
                TabsFragment tabsFragment = configurationActivity.tabsFragment;
                if (tabsFragment == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("tabsFragment");
                    throw null;
                }
                SessionMode mode = state.mode;
                // The adaptive mode selects the basic tab, then the advanced and the custom training
                // tabs; any other mode throws.
                ConfigurationActivity tabsActivity = tabsFragment.configurationActivity;
                if (mode == SessionMode.ADAPTIVE_TRAINING) {
                    tabsActivity.currentTab = tabsActivity.mainTab();
                } else if (mode != SessionMode.ADVANCED) {
                    if (mode == SessionMode.CUSTOM_TRAINING) {
                        ConfigurationTab configurationTab = tabsActivity.customTrainingTab;
                        if (configurationTab == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("customTrainingTab");
                            throw null;
                        }
                        tabsActivity.currentTab = configurationTab;
                    } else {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                } else {
                    ConfigurationTab advancedTab = tabsActivity.advancedModeTab;
                    if (advancedTab == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("advancedModeTab");
                        throw null;
                    }
                    tabsActivity.currentTab = advancedTab;
                }
                ViewPager2 viewPager = tabsFragment.viewPager;
                if (viewPager != null) {
                    // mode.index picks the pager page, with smooth scrolling off. For example, a
                    // mode whose index is 2 shows the third page.
                    viewPager.setCurrentItem(mode.index, false);
                    // The settings are applied and the mode is reported only after the tab and
                    // page are set, and the dialog closes last. If viewPager is unset, none of
                    // these steps run.
                    tabsActivity.getSettingsController().applySettings(state);
                    tabsActivity.getModeHandler().onModeSelected(mode);
                    this.dialog.dismiss();
                    return kotlin.Unit.INSTANCE;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewPager");
                throw null;
            }
        }
    }
}
