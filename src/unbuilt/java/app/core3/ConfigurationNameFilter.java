package app.core3;

import com.bralator.photofinish.service.SessionConfigData;

/**
 * Matches a SessionConfigData whose configuration name equals the name captured at construction.
 */
public final class ConfigurationNameFilter extends fa.i_2 implements ea.l_2 {
    public final String configurationName;

    public ConfigurationNameFilter(String str) {
        super(1);
        this.configurationName = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SessionConfigData it = (SessionConfigData) obj;
        fa.h_2.f(it, "it");
        return fa.h_2.a(it.getConfigurationName(), this.configurationName);
    }
}
