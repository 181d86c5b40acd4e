package no.priteria.routeplanner.common.fragment.mapLayers;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

/** A layer of markers on the module's map, told of the map's changes and its markers' events. */
public interface MapLayerManager {
    /**
     * Called after each camera move ends, as MapFragment wires it.
     */
    void updateLayer();

    void enableLayer();

    void disableLayer();

    /**
     * Wired to the map's info-window clicks by MapFragment.
     */
    void infoWindowClicked(Marker marker);

    View getMarkerContent(Marker marker);

    void markerClosed();

    boolean markerClicked(Marker marker);
}
