/*
 * Extension that wraps this fragment and the given view-to-binding factory in a
 * FragmentViewBindingDelegate, returned as a read-only property delegate.
 */
package no.priteria.routeplanner.common.util

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

fun <T: ViewBinding> Fragment.viewBinding(createBinding: (View) -> T): ReadOnlyProperty<Fragment, T> =
    FragmentViewBindingDelegate(this, createBinding)
