package no.priteria.routeplanner.common.activity

import android.os.Bundle
import androidx.core.os.bundleOf
import no.priteria.routeplanner.common.AbstractCompatActivity
import no.priteria.routeplanner.common.databinding.ActivityMapBinding
import no.priteria.routeplanner.common.fragment.RouteMapFragment
import no.priteria.routeplanner.model.Trip

/**
 * The map of a trip (extra "Trip"), opened by the price details' "show on map": its
 * route in a RouteMapFragment under the toolbar, whose Up button closes the map.
 */
class TripMapActivity : AbstractCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMapBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On recreation the fragment manager restores the map fragment itself; adding it again
        // would stack a second map.
        if (savedInstanceState == null) {
            // The extra must be present and a Trip, or the cast throws.
            val trip = intent.getSerializableExtra("Trip") as Trip
            val map = RouteMapFragment().apply { arguments = bundleOf("BUNDLE_TRIP_ROUTE_RESULT" to trip.route) }
            supportFragmentManager.beginTransaction().add(binding.activityMapFragment.id, map).commit()
        }
    }

    /**
     * Closes the map, returning to whichever screen opened it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
