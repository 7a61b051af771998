/*
 * Abstract package-fragment descriptor that returns its fixed name, its module and a fixed r0_2
 * value, and hands visitors to their a method.
 */
package descriptors

import org.jetbrains.kotlin.descriptors.ModuleDescriptor
import tb.c_2
import ua.e0_2
import ua.l_2
import ua.r0_2
import va.h_2

/**
 * Base class that represents a package fragment.
 */
abstract class PackageFragment(
    module: ModuleDescriptor,
    val fqName: c_2
) : PackageFragmentBase(module, h_2.a_2.a, fqName.g(), r0_2.a),
    e0_2 {
    /**
     * Built once at construction and returned by toString.
     */
    val description = "package $fqName of $module"

    final override fun c_5(): ModuleDescriptor {
        // Narrows the base class's module result to ModuleDescriptor.
        return super<PackageFragmentBase>.c_5() as ModuleDescriptor
    }

    final override fun e(): c_2 {
        return fqName
    }

    final override fun <R : Any?, D : Any?> e0(
        visitor: l_2<R, D>,
        data: D
    ): R {
        // Double dispatch: the visitor's a receives this fragment and the caller's data.
        return visitor.a(this, data)
    }

    override fun k(): r0_2 {
        return r0_2.a
    }

    override fun toString(): String {
        return description
    }
}
