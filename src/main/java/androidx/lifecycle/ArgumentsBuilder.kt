package androidx.lifecycle

import android.os.Bundle

/** Same-package piece (the copied FragmentFactory's argument holder): a Bundle the arguments are put in, copied out by build(). */
class ArgumentsBuilder {
    val bundle = Bundle()

    /**
     * Returns a copy, so later puts do not change a Bundle already built.
     */
    fun build(): Bundle = Bundle(bundle)
}
