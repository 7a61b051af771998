package app.listeners;

import app.data.DeviceConstants;
import ea.l_2;
import fa.h_2;
import fa.i_2;

/**
 * Matches entries whose configuration name equals configName, except those whose device name
 * equals excludedName.
 */
public final class ConfigNameMatchPredicate extends i_2 implements l_2 {

    public final String configName;
    public final String excludedName;

    public ConfigNameMatchPredicate(String configName, String excludedName) {
        super(1);
        this.configName = configName;
        this.excludedName = excludedName;
    }

    @Override
    public Object invoke(Object obj) {
        DeviceConstants data = (DeviceConstants) obj;
        h_2.f(data, "it");
        // Both comparisons are whole-string equality; neither side is trimmed or case-folded.
        return h_2.a(data.configurationName, this.configName) && !h_2.a(data.deviceName, this.excludedName);
    }
}
