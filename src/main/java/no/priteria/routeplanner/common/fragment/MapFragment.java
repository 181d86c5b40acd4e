package no.priteria.routeplanner.common.fragment;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import no.priteria.routeplanner.common.fragment.mapLayers.StationMapLayerManager;

/**
 * The module's stops map: once the map is ready, the stops layer (StationMapLayerManager)
 * follows the camera and opens a stop from its info window. No screen of this build opens it (the
 * host's enableBusInMap() is off).
 */
public class MapFragment extends SupportMapFragment {

    /** The layer that a marker belongs to, kept as the marker's tag. */
    public enum MapMarkerLayer {
        STATIONS
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map is not ready yet in onCreate, so the layer is set up in the callback.
        getMapAsync(this::showStations);
    }

    private void showStations(GoogleMap map) {
        StationMapLayerManager stations = new StationMapLayerManager(map, this, null);
        // The layer refreshes after each camera move ends, not during it.
        map.setOnCameraIdleListener(stations::updateLayer);
        map.setOnInfoWindowClickListener(stations::infoWindowClicked);
    }
}
