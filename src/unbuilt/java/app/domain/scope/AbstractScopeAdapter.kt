/*
 * Forwards every Scope query to the scope returned by delegate, so a subclass only has to supply
 * delegate. It may still override the function, variable and descriptor lookups, but the name sets
 * and the classifier lookup are final and always go to delegate. Adapters can wrap other adapters,
 * and getUnwrappedScope walks that chain.
 */
package app.domain.scope

import descriptors.Classifier
import descriptors.Descriptor
import lookup.Location
import names.Name

abstract class AbstractScopeAdapter : Scope {

    final override fun getFunctionNames(): Set<Name> {
        return delegate.getFunctionNames()
    }

    override fun getContributedFunctions(name: Name, location: Location) : Collection<Descriptor> {
        return delegate.getContributedFunctions(name, location)
    }

    final override fun getVariableNames(): Set<Name> {
        return delegate.getVariableNames()
    }

    override fun getContributedVariables(name: Name, location: Location) : Collection<Descriptor> {
        return delegate.getContributedVariables(name, location)
    }

    override fun getContributedDescriptors(
        kindFilter: KindFilter,
        nameFilter: (Name) -> Boolean
    ) : Collection<Descriptor> {
        return delegate.getContributedDescriptors(kindFilter, nameFilter)
    }

    final override fun getClassifierNames(): Set<Name>? {
        return delegate.getClassifierNames()
    }

    final override fun getContributedClassifier(name: Name, location: Location) : Classifier? {
        return delegate.getContributedClassifier(name, location)
    }

    /**
     * Read again on every forwarded call rather than cached here, so each lookup follows whatever
     * scope the subclass currently returns.
     */
    abstract val delegate : Scope

    // Follows nested adapters down to the innermost scope.
    fun getUnwrappedScope() : Scope {
        // For an adapter A wrapping adapter B wrapping a plain scope S, A.getUnwrappedScope()
        // calls B's and returns S; recursion stops at the first delegate that is not an adapter.
        return if (delegate is AbstractScopeAdapter)
            (delegate as AbstractScopeAdapter).getUnwrappedScope()
        else delegate
    }
}
