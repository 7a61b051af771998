/*
 * Presents an enum's constants as a read-only list. The array is fetched from the provider on
 * first use and cached in a volatile field that every query goes through. Membership and index
 * lookups take the element's ordinal and compare by identity against the value fetched with it, so
 * a look-alike constant of another enum is rejected.
 */
package enums;

import ea.Function0;
import fa.Intrinsics;
import u9.AbstractList;
import u9.k_2;

import java.io.Serializable;

public final class EnumEntriesList<T extends Enum<T>> extends AbstractList implements EnumEntries, Serializable {
    public volatile T[] cachedEntries;
    public final Function0<T[]> entriesProvider;

    public EnumEntriesList(EnumValuesProvider provider) {
        this.entriesProvider = (Function0<T[]>) (Function0) provider;
    }

    @Override
    public final boolean contains(Object obj) {
        // Non-enum and null arguments return false before any lookup.
        if (!(obj instanceof Enum)) {
            return false;
        }
        Enum element = (Enum) obj;
        Intrinsics.f(element, "element");
        T[] entries = getEntries();
        int ordinal = element.ordinal();
        return (Enum) k_2.K0(ordinal, entries) == element;
    }

    @Override
    public final Object get(int i) {
        T[] entries = getEntries();
        // Valid indexes run from 0 to length minus 1; anything else throws rather than returning
        // null.
        if (i >= 0 && i < entries.length) {
            return entries[i];
        }
        throw new IndexOutOfBoundsException(androidx.activity.b_2.l("index: ", i, ", size: ", entries.length));
    }

    @Override
    public final int i() {
        // Size is the cached array length, loading it first if needed.
        return getEntries().length;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        Intrinsics.f(element, "element");
        int ordinal = element.ordinal();
        if ((Enum) k_2.K0(ordinal, getEntries()) != element) {
            return -1;
        }
        // A matching element's list index is its ordinal.
        return ordinal;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        Intrinsics.f(element, "element");
        // Each constant appears once, so the last index equals the first.
        return indexOf(element);
    }

    // Loads the entries once from the provider and caches them
    public final T[] getEntries() {
        // Read the volatile field once into a local so the null check and return see the same
        // array.
        T[] cached = this.cachedEntries;
        if (cached != null) {
            return cached;
        }
        // Threads racing here may each call the provider; the field keeps whichever array is
        // written last.
        T[] loaded = this.entriesProvider.invoke();
        this.cachedEntries = loaded;
        return loaded;
    }
}
