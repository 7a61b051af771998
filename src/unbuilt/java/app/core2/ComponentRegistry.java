package app.core2;

import app.core2.f_2;

import java.util.HashMap;

/**
 * Pairs a component factory with an entries map that starts empty.
 */
public final class ComponentRegistry {
    public final HashMap entries = new HashMap();
    public final ComponentFactory factory;

    public interface ComponentFactory {
        f_2 create();
    }

    public ComponentRegistry(ComponentFactory componentFactory) {
        this.factory = componentFactory;
    }
}
