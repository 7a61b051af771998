package com.bralator.photofinish.view.sessionconfiguration;

import androidx.viewpager2.widget.ViewPager2;

import com.bralator.photofinish.model.AthletePause;
import com.bralator.photofinish.service.SessionConfigData;

import h9.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import s8.ConfigurationMode;
import app.core3.AthleteRepository;
import app.core3.SessionConfigStore;
import w8.SessionConfigurationState;
import w8.SessionConfigurationStateHolder;

/**
 * Applies a saved session configuration, chosen by name, to the shared SessionConfigurationState
 * and moves the screen to the matching mode tab.
 */
public final class LoadSessionConfigAction extends fa.i_2 implements ea.l_2 {
    public final ConfigurationActivity activity;
    public final androidx.appcompat.app.b_2 dialog;

    public LoadSessionConfigAction(ConfigurationActivity configurationActivity, androidx.appcompat.app.b_2 dialog) {
        super(1);
        this.activity = configurationActivity;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        fa.h_2.f(str, "sessionConfigName");
        ConfigurationActivity configurationActivity = this.activity;
        // The name is recorded before the lookup, so it stays set even when no configuration
        // matches and the search throws.
        configurationActivity.selectedConfigName = str;
        // The first configuration with an equal name wins; reaching the end without a match throws
        // NoSuchElementException.
        Iterator it = SessionConfigStore.sessionConfigs.iterator();
        while (true) {
            if (!it.hasNext()) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            SessionConfigData sessionConfigData = (SessionConfigData) it.next();
            if (fa.h_2.a(sessionConfigData.getConfigurationName(), str)) {
                SessionConfigurationState state = SessionConfigurationStateHolder.state;
                AppLog.debug("loadToStateTyp", "sessionConfigurationState.mode before: " + state.mode);
                // Enum valueOf throws IllegalArgumentException for an unknown stored mode name,
                // before any state has been changed.
                ConfigurationMode loadedMode = ConfigurationMode.valueOf(sessionConfigData.getMode());
                fa.h_2.f(loadedMode, "<set-?>");
                state.mode = loadedMode;
                // Pauses are replaced, not merged; each one is rebuilt through copy with the
                // athlete looked up by id in AthleteRepository.
                state.athletePauses.clear();
                for (AthletePause athletePause : sessionConfigData.getAthletePauseElements()) {
                    ArrayList arrayList = AthleteRepository.athletes;
                    state.athletePauses.add(athletePause.copy(AthleteRepository.findAthleteById(athletePause.getAthlete().getId())));
                }
                SessionConfigurationState.StartType startType = sessionConfigData.getStartType();
                fa.h_2.f(startType, "<set-?>");
                state.startType = startType;
                state.minOnYourMarksDelayMillis = sessionConfigData.getMin_onYourMarks_set_delay_millis();
                state.maxOnYourMarksDelayMillis = sessionConfigData.getMax_onYourMarks_set_delay_millis();
                state.minSetGoDelayMillis = sessionConfigData.getMin_set_go_delay_millis();
                state.maxSetGoDelayMillis = sessionConfigData.getMax_set_go_delay_millis();
                state.beepDelay = sessionConfigData.getBeepDelay();
                state.startGunThreshold = sessionConfigData.getStartGunThreshold();
                state.numberOfTimingsPerRun = sessionConfigData.getNumberOfTimingsPerRun();
                state.numberOfSeries = sessionConfigData.getNumberOfSeries();
                state.seriesBreakSeconds = sessionConfigData.getSeriesBreakSeconds();
                AppLog.debug("loadToStateTyp", "sessionConfigurationState.mode: " + state.mode);
                // State is already overwritten at this point; the checks below can still abort
                // before the tab, settings and dialog are updated.
                TabsFragment tabsFragment = configurationActivity.tabsFragment;
                if (tabsFragment == null) {
                    fa.h_2.l("tabsFragment");
                    throw null;
                }
                ConfigurationMode mode = state.mode;
                // Ordinal 0 selects the basic tab, 1 the advanced tab and 2 the custom training
                // tab; any other ordinal throws.
                int ordinal = mode.ordinal();
                ConfigurationActivity configurationActivity2 = tabsFragment.configurationActivity;
                if (ordinal == 0) {
                    configurationActivity2.currentTab = configurationActivity2.getBasicModeTab();
                } else if (ordinal != 1) {
                    if (ordinal == 2) {
                        ConfigurationTab configurationTab = configurationActivity2.customTrainingTab;
                        if (configurationTab == null) {
                            fa.h_2.l("customTrainingTab");
                            throw null;
                        }
                        configurationActivity2.getClass();
                        configurationActivity2.currentTab = configurationTab;
                    } else {
                        throw new s1.c_2(0);
                    }
                } else {
                    ConfigurationTab configurationTab2 = configurationActivity2.advancedModeTab;
                    if (configurationTab2 == null) {
                        fa.h_2.l("advancedModeTab");
                        throw null;
                    }
                    configurationActivity2.getClass();
                    configurationActivity2.currentTab = configurationTab2;
                }
                ViewPager2 viewPager2 = tabsFragment.viewPager;
                if (viewPager2 != null) {
                    // Switches page without animation using mode.index, then pushes the state into
                    // the settings and notifies the mode switcher; the dialog is dismissed only
                    // after all of this succeeds.
                    viewPager2.setCurrentItem(mode.index, false);
                    configurationActivity2.getSettingsController().applySettings(state);
                    configurationActivity2.modeSwitcher.onModeChanged(mode);
                    this.dialog.dismiss();
                    return t9.n_2.a;
                }
                fa.h_2.l("viewPager");
                throw null;
            }
        }
    }
}
