/*
 * Shows a list of push messages and, on request, one message's details on top of that list. On a
 * fresh start it adds the list fragment, and if the launching intent carries a PushMessage it
 * opens that message at once. While the activity is started, PushMessage events posted on the Otto
 * bus also open a message. Opening a message pushes a details fragment onto the back stack, marks
 * the message read, and writes it back through the DAO on the io scheduler. Back and the toolbar
 * button pop the details before the activity itself is left.
 */
package no.ralmelin.android.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.ordersummary.MessageDetailsFragment
import app.ordersummary.MessageListFragment
import bundleext.getValue
import bus.BusProvider
import io.reactivex.schedulers.Schedulers
import no.ralmelin.android.database.PushMessage
import no.ralmelin.android.support.bundle.Fragment as BundleFragment
import no.welvador.android.R
import sync.ArgKey
import global.ScreenTrackerHolder
import javax.inject.Inject
import com.squareup.otto.Subscribe

class MessageActivity : BaseActivity2() {

    @set:Inject lateinit var screenTracker: ScreenTrackerHolder

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val backStackEntries = fragmentManager.backStackEntryCount
        // While details are on the back stack, back pops them and calls
        // showToolbarNavigation(true); with an empty stack the activity closes in the usual way.
        if (backStackEntries > 0) {
            fragmentManager.popBackStack()
            showToolbarNavigation(true)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_navigation)
        // This runs only on a fresh start: after recreation the fragment manager restores the list
        // and any details itself, so adding them again would stack duplicate fragments.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(fragmentContainerId, MessageListFragment())
            transaction.commit()

            intent?.extras?.also {
                // showMessage is called directly here, not through the bus, which is not
                // registered until onStart.
                it.getValue<PushMessage>(messageArgKey)?.also { messageEvent ->
                   showMessage(messageEvent)
                }
            }
        }

        setTitle(R.string.mlf_title)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When the drawer indicator is off, the toolbar button acts as back instead of going to
        // the base handling.
        return if (drawerToggle.isDrawerIndicatorEnabled) {
            super.onOptionsItemSelected(item)
        } else {
            onBackPressed()
            true
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only from onStart to onStop, so bus events posted while the activity
        // is stopped are not delivered to showMessage.
        BusProvider.bus.register(this)
        screenTracker.start(this)
        // After recreation with details still on the back stack, this reapplies the same
        // showToolbarNavigation(false) state that showMessage sets.
        if (supportFragmentManager.backStackEntryCount > 0) {
            showToolbarNavigation(false)
        }
    }

    override fun onStop() {
        screenTracker.stop(this)
        BusProvider.bus.unregister(this)
        super.onStop()
    }

    @Subscribe
    fun showMessage(messageEvent: PushMessage) {
        val fragmentArguments = Bundle()
        fragmentArguments.putSerializable(MessageDetailsFragment.MESSAGE_ARG.key, messageEvent)
        // The fragment is created by reflection, and either reflective failure is rethrown wrapped
        // in FragmentInstantiationException for the details class.
        val fragment: Fragment = try {
            MessageDetailsFragment::class.java.newInstance() as BundleFragment
        } catch (e: IllegalAccessException) {
            throw BundleFragment.FragmentInstantiationException(MessageDetailsFragment::class.java, e)
        } catch (e: InstantiationException) {
            throw BundleFragment.FragmentInstantiationException(MessageDetailsFragment::class.java, e)
        }
        // The fragment receives a copy of the bundle that holds the message under MESSAGE_ARG's
        // key.
        fragment.arguments = Bundle(fragmentArguments)
        val messageDetailsFragment = fragment as MessageDetailsFragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.addToBackStack(null)
        transaction.replace(fragmentContainerId, messageDetailsFragment)
        transaction.commit()
        showToolbarNavigation(false)

        // The flag is set on the in-memory object before update, so the stored row records the
        // message as read.
        messageEvent.read = true

        appComponent.messageDao().update(messageEvent)
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    override fun getNavigationId(): Int {
        return R.id.nav_messages
    }

    companion object {
        /**
         * Key under which the launching intent's extras may carry a PushMessage; onCreate reads
         * it.
         */
        @JvmField val messageArgKey = ArgKey("ARG_MESSAGE", 2)
        @IdRes protected val fragmentContainerId = R.id.afn_fragment_container
    }
}
