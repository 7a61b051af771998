/*
 * Kotlin predicate that is true when a configuration's name equals the name given at construction.
 * Intrinsics.areEqual treats two nulls as equal, so a null name matches configurations that have
 * no name.
 */
package app.core3;

import com.bralator.photofinish.service.SessionConfigData;

public final class ConfigurationNameFilter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final String configurationName;

    public ConfigurationNameFilter(String str) {
        super(1);
        this.configurationName = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SessionConfigData it = (SessionConfigData) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        return kotlin.jvm.internal.Intrinsics.areEqual(it.getConfigurationName(), this.configurationName);
    }
}
