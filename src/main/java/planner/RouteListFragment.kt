/*
 * Searches for trips between two stops and keeps the result in a field. When the view is
 * recreated, the kept result is shown again instead of searching. Each search shows a progress
 * dialog on the activity, runs the request on the io scheduler and delivers the result on the main
 * thread. The menu opens the transport selector with this fragment as target under request 1, and
 * its result replaces searchOptions and starts a new search. Pending requests are disposed in
 * onDestroy.
 */
package planner

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.fragment.app.ListFragment
import app.main2.ItineraryAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import model.Itinerary
import model.TravelTime
import no.priteria.routeplanner.common.data.DataManager
import no.priteria.routeplanner.common.dialog.BookingDetailsBottomSheet
import no.priteria.routeplanner.common.fragment.PriceInfoFragment
import no.priteria.routeplanner.common.fragment.TransportSelectorFragment
import no.priteria.routeplanner.model.SearchOptions
import no.ralmelin.android.activity.TravelPlannerActivity
import no.welvador.android.R

/**
 * The trips between two stops (arguments stop_from_id, stop_to_id: resRobot ids, and
 * travel_time), from the journey server, shown by ItineraryAdapter with the header read-only. A
 * tapped trip opens its price details, and the booking sheet over them when the trip needs booking;
 * the menu chooses the transport types (TransportSelectorFragment) and searches again.
 */
class RouteListFragment : ListFragment(), PlannerView.ItemHandler {
    /**
     * Set in onViewCreated before search or show reads it.
     */
    private lateinit var adapter: ItineraryAdapter
    /**
     * The last search result. It lives as long as the fragment instance and is null until a search
     * succeeds.
     */
    private var itinerary: Itinerary? = null
    /**
     * Starts with defaults and is replaced by the selector's result; its transport types are sent
     * comma-joined.
     */
    private var searchOptions = SearchOptions()
    private val requests = CompositeDisposable()

    /**
     * Casts on every access, so it throws when the fragment is not attached to a
     * TravelPlannerActivity.
     */
    private val planner get() = requireActivity() as TravelPlannerActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never called and the transport menu item never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ItineraryAdapter(planner, this, planner.eventBus.service)
        listAdapter = adapter
        val found = itinerary
        // Searches only when there is no kept result, so recreating the view does not repeat the
        // request.
        if (found == null) search() else show(found)
    }

    private fun search() {
        val args = requireArguments()
        // Requires a TravelTime under travel_time; if the argument is missing, the cast to a
        // non-null type throws.
        val travelTime = args.getSerializable("travel_time") as TravelTime
        planner.progressDialog = ProgressDialog.show(planner, null, getString(R.string.atp_searching))
        // Loads the default values only while DataManager has none. The result is stored from the
        // io thread, and errors are ignored.
        if (DataManager.getInstance().defaultValues == null) {
            requests.add(adapter.dataSource.defaultValues.subscribeOn(Schedulers.io())
                .subscribe({ DataManager.getInstance().defaultValues = it }, {}))
        }
        // Departure mode is sent as a boolean, mode == 0. The time is sent as, for example,
        // "14:05", and the transport types as, for example, "BUS,TRAIN".
        requests.add(adapter.dataSource.getTrips(args.getInt("stop_from_id"), args.getInt("stop_to_id"),
            travelTime.date.toString(), travelTime.time.toString("HH:mm"), travelTime.mode == 0,
            searchOptions.transportTypes.joinToString(","))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ found -> itinerary = found; show(found) }, {
                // On failure, the dialog is closed and the failure text shown, and any earlier
                // kept itinerary is left in place.
                planner.closeProgressDialog(false)
                setEmptyText(getString(R.string.atp_search_failed))
            }))
    }

    private fun show(found: Itinerary) {
        planner.showStopSearch()
        adapter.itinerary = found
        adapter.notifyDataSetChanged()
        // The no-trips text is set after the data, so an empty result shows it instead of the
        // failure or searching state.
        setEmptyText(getString(R.string.atp_no_trips))
    }

    override fun onListItemClick(list: ListView, view: View, position: Int, id: Long) {
        val trip = adapter.getItem(position)
        planner.showFragment(PriceInfoFragment().apply { arguments = bundleOf("Trip" to trip) })
        // A trip without booking opens only the price details; with booking, the bottom sheet also
        // opens over them.
        trip.booking?.let { BookingDetailsBottomSheet.getInstance(it).show(parentFragmentManager, null) }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, R.id.menu_transport_types, Menu.NONE, R.string.choose_transport_types)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning false for other items lets the activity or other fragments handle them.
        if (item.itemId != R.id.menu_transport_types) return false
        TransportSelectorFragment().apply {
            arguments = bundleOf("SearchOptions" to searchOptions)
            // Target request 1 routes the selector's result to onActivityResult below, which also
            // expects result code 1.
            setTargetFragment(this@RouteListFragment, 1)
        }.show(parentFragmentManager, null)
        return true
    }

    /** The transport types chosen in the selector (request and result 1): search with them. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other codes, or missing data, are ignored and the current results stay.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            searchOptions = data.getSerializableExtra("SearchOptions") as SearchOptions
            search()
        }
    }

    override fun onDestroy() {
        // clear disposes the pending default-values and trip requests, so their callbacks no
        // longer run.
        requests.clear()
        super.onDestroy()
    }

    companion object
}
