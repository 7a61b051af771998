/*
 * Predicate over SessionConfigData that returns true for entries whose configuration name equals
 * configName and whose device name differs from excludedName. Both comparisons use null-safe
 * equality. It is built with arity 1 and called as a one-argument function.
 */
package app.listeners;

import com.bralator.photofinish.service.SessionConfigData;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigNameMatchPredicate extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public final String configName;
    public final String excludedName;

    public ConfigNameMatchPredicate(String configName, String excludedName) {
        super(1);
        this.configName = configName;
        this.excludedName = excludedName;
    }

    @Override
    public Object invoke(Object obj) {
        SessionConfigData data = (SessionConfigData) obj;
        Intrinsics.checkNotNullParameter(data, "it");
        return Intrinsics.areEqual(data.getConfigurationName(), this.configName) && !Intrinsics.areEqual(data.getDeviceName(), this.excludedName);
    }
}
