/*
 * Holds a ComponentFactory given at construction beside an untyped HashMap that starts empty and
 * is read and filled by callers directly.
 */
package app.core2;

import java.util.HashMap;

public final class ComponentRegistry {
    public final HashMap entries = new HashMap();
    public final ComponentFactory factory;

    public interface ComponentFactory {
        Object create();
    }

    public ComponentRegistry(ComponentFactory componentFactory) {
        this.factory = componentFactory;
    }
}
