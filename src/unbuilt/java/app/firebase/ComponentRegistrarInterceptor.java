/*
 * Returns a new list of the registrar's components in the same order. A component whose String
 * field a is null passes through unchanged; any other is rebuilt with the same a, b, c, d, e and g
 * values, and with a new h1.a_2 made from 2, that string and the original component in the sixth
 * position.
 */
package app.firebase;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import w5.b_2;
import w5.f_2;

public final class ComponentRegistrarInterceptor implements f_2 {
    @Override // w5.f_2
    public final List<b_2<?>> a(ComponentRegistrar componentRegistrar) {
        List<b_2<?>> components = componentRegistrar.getComponents();
        ArrayList arrayComponents = new ArrayList();
        Iterator<b_2<?>> it = components.iterator();
        while (it.hasNext()) {
            b_2<?> component = (b_2) it.next();
            String name = component.a;
            if (name != null) {
                h1.a_2 namedFactory = new h1.a_2(2, name, component);
                component = new b_2<>(name, component.b, component.c, component.d, component.e, namedFactory, component.g);
            }
            arrayComponents.add(component);
        }
        return arrayComponents;
    }
}
