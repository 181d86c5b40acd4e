package no.priteria.routeplanner.common.util

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The binding of a fragment's view, made from the view on first use and dropped when the
 * view is destroyed.
 */
class FragmentViewBindingDelegate<T : ViewBinding>(
    private val fragment: Fragment,
    private val createBinding: (View) -> T,
) : ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null

    /**
     * Only valid while the view exists; requireView throws before onCreateView or after the view
     * is destroyed.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        binding ?: createBinding(fragment.requireView()).also {
            binding = it
            // Tied to the view's lifecycle, not the fragment's, so a recreated view gets a new
            // binding instead of one holding the old views.
            fragment.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    binding = null
                }
            })
        }
}
