/*
 * Shows a list of information elements and, on request, a detail page for one element stacked
 * above it. On first creation the list fragment is added and the current title is kept in
 * originalTitle. showInformation runs for an element in the launching intent, or for an element
 * posted on the event bus while the activity is started. It replaces the list with a detail
 * fragment on the back stack, sets the element's title and hides toolbar navigation. Back, and the
 * home button when the drawer indicator is off, pop that page and put back the saved title, which
 * is also carried across recreation.
 */
package no.ralmelin.android.information

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentTransaction
import app.info.InfoDetailFragment
import app.info.InfoListFragment
import bundleext.getValue
import bus.BusProvider
import common.Preconditions
import sync.ArgKey
import args.ArgValue
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import model.InformationElement
import no.ralmelin.android.activity.BaseActivity2
import no.ralmelin.android.support.bundle.Fragment.FragmentInstantiationException
import no.welvador.android.R

class InformationActivity : BaseActivity2() {

	/**
	 * Keys for the element passed in the launching intent and for the title kept in saved state.
	 */
	companion object {
		@JvmField
		val ARG_ELEMENT_KEY = ArgKey("ARG_ELEMENT", 2)

		@JvmField
		val STATE_ORIGINAL_TITLE_KEY = ArgKey("STATE_ORIGINAL_TITLE", 2)
	}

	/**
	 * Registered only between onStart and onStop, so bus-delivered showInformation calls happen
	 * only in that window.
	 */
	var eventBus: Bus = BusProvider.bus

	/**
	 * Title from before any detail page was shown; it is captured on first creation, restored on
	 * recreation and applied again whenever a detail page is popped.
	 */
	var originalTitle: CharSequence? = null

	/**
	 * With a detail page on the back stack, this pops it and restores the list's title and
	 * navigation; with an empty stack the default back behaviour runs, which normally finishes the
	 * activity.
	 */
	override fun onBackPressed() {
		val fm = supportFragmentManager
		if (fm.backStackEntryCount > 0) {
			fm.popBackStack()
			showToolbarNavigation(true)
			title = originalTitle
		} else {
			super.onBackPressed()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_fragment_navigation)

		if (savedInstanceState == null) {
			val manager = supportFragmentManager
			manager.beginTransaction().add(R.id.afn_fragment_container, InfoListFragment()).commit()
			// At this point title is still the activity's own, before any element title replaces
			// it.
			originalTitle = title
		} else {
			originalTitle = savedInstanceState.getValue<String>(STATE_ORIGINAL_TITLE_KEY)
		}

		// An element passed in the launching intent opens directly on top of the main list, so
		// back still leads to the list; after recreation the fragment manager restores its page.
		if (savedInstanceState == null) intent?.let { intent ->
			intent.extras?.let { extras ->
				extras.getValue<InformationElement>(ARG_ELEMENT_KEY)?.let { element ->
					showInformation(element)
				}
			}
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Without the drawer indicator the home button navigates back
		if (drawerToggle.isDrawerIndicatorEnabled) {
			return super.onOptionsItemSelected(item)
		} else {
			onBackPressed()
			return true
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		Preconditions.putArg(outState, ArgValue(STATE_ORIGINAL_TITLE_KEY, originalTitle.toString()))
		super.onSaveInstanceState(outState)
	}

	override fun onStart() {
		super.onStart()
		eventBus.register(this)
		// After recreation the detail page may still be on the back stack, so navigation is hidden
		// again to match the state showInformation left it in.
		if (supportFragmentManager.backStackEntryCount > 0) {
			showToolbarNavigation(false)
		}
	}

	override fun onStop() {
		eventBus.unregister(this)
		super.onStop()
	}

	@Suppress("unused")
	@Subscribe
	fun showInformation(element: InformationElement) {
		val args = Bundle()
		// The element is passed as a Serializable under the detail fragment's own argument key,
		// which is where that fragment reads it.
		args.putSerializable(InfoDetailFragment.ELEMENT_ARG.key, element)

		val fragment = try {
			// The fragment is built through its no-arg constructor by reflection, and both
			// reflective failures are rethrown wrapped with the fragment class.
			InfoDetailFragment::class.java.newInstance()
		} catch (e: IllegalAccessException) {
			throw FragmentInstantiationException(InfoDetailFragment::class.java, e)
		} catch (e: InstantiationException) {
			throw FragmentInstantiationException(InfoDetailFragment::class.java, e)
		}
		fragment.arguments = Bundle(args)
		// replace plus addToBackStack means a back press pops this transaction and brings the list
		// fragment back; backStackEntryCount in onBackPressed and onStart depends on this entry.
		supportFragmentManager.beginTransaction()
				.replace(R.id.afn_fragment_container, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack(null)
				.commit()

		title = element.title
		showToolbarNavigation(false)
	}

	/**
	 * Tells the base activity which navigation item this screen belongs to.
	 */
	override fun getNavigationId(): Int =
		R.id.nav_info

}
