/*
 * Returns a new ComponentRegistry on every get(), wrapping the factory that the held provider
 * returns at that moment.
 */
package app.core2;

public final class RegistryProvider implements e7.b_2 {
    public final s9.a_2<ComponentRegistry.ComponentFactory> provider;

    public RegistryProvider(e5.f_2 applicationModule) {
        this.provider = applicationModule;
    }

    @Override
    public final Object get() {
        ComponentRegistry.ComponentFactory factory = this.provider.get();
        return new ComponentRegistry(factory);
    }
}
