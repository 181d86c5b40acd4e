package no.ralmelin.android.support.bundle

import androidx.lifecycle.ArgumentsBuilder
import args.ArgValue
import common.Preconditions
import sync.ArgKey
import java.io.Serializable

/**
 * A fragment that makes it easier to query arguments passed to a fragment.
 */
open class Fragment : androidx.fragment.app.Fragment() {
    /**
     * Get an argument from the current bundle.
     *
     * @param key The argument key to query
     * @return The value of this argument key, or null if it doesn't exist; callers cast it
     */
    fun getArgument(key: ArgKey): Serializable? =
        arguments?.getSerializable(key.key)

    /**
     * Require an argument from the current bundle.
     *
     * @param argument The argument key to query
     * @param [T] The argument type
     * @return The value of this argument key, which was not null
     * @throws IllegalArgumentException If the value was null
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Serializable> requireArgument(argument: ArgKey): T =
        getArgument(argument) as T? ?: throw IllegalArgumentException("${argument.key} was null")

    class FragmentFactory<T : Fragment> /**
     * Create a new fragment factory for the given fragment class.
     *
     * @param fragmentType The fragment type descriptor
     */
        (val fragmentType: Class<T>) {
        // Arguments gather here through putArgument until newFragment copies them in.
        val argsBuilder = ArgumentsBuilder()

        // Each call creates a fresh instance through the public no-argument constructor, which
        // fragments need to be recreated by the system.
        fun newFragment(): T {
            // Make sure that the fragment has a default constructor
            val fragment: T
            try {
                fragment = fragmentType.newInstance()
            }
            // If we're unable to access the constructor
            catch (e: IllegalAccessException) {
                // Both reflective failures are wrapped in an unchecked exception so callers need
                // not declare them.
                throw FragmentInstantiationException(fragmentType, e)
            }
            // If we're unable to instantiate the class
            catch (e: java.lang.InstantiationException) {
                throw FragmentInstantiationException(fragmentType, e)
            }
            // Set the arguments and return
            fragment.arguments = argsBuilder.build()

            return fragment
        }

        fun putArgument(value: ArgValue) {
            Preconditions.putArg(argsBuilder.bundle, value)
        }
    }

    /**
     * Keeps the reflective cause so the constructor problem shows in the stack trace.
     */
    class FragmentInstantiationException(fragmentClass: Class<*>, e: ReflectiveOperationException) :
        RuntimeException("Unable to instantiate fragment for class ${fragmentClass.name}", e)
}
