/*
 * Draws stop markers on a Google map for the area in view, and keeps any highlighted stops drawn
 * even while the layer is off. updateStops reads the visible bounds and, at zoom 10 or more,
 * starts a StopAsyncUpdator whose result comes back through onStopsInArea; below that zoom it
 * clears the markers. addMarker records each drawn marker in usedMarkers, usedStops and
 * visibleMarkers, and usedStops keeps a stop from getting a second marker until
 * removeStationMarkers clears the sets. Taps and info windows are answered from visibleMarkers.
 */
package no.priteria.routeplanner.common.fragment.mapLayers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.priteria.routeplanner.common.fragment.MapFragment;
import no.priteria.routeplanner.common.task.StopAsyncUpdator;
import no.priteria.routeplanner.common.util.IntentUtil;
import no.priteria.routeplanner.common.util.MapIconBuilder;
import no.priteria.routeplanner.model.Station;

public class StationMapLayerManager implements MapLayerManager, StopAsyncUpdator.Listener {

    private static final String TAG = StationMapLayerManager.class.getName();

    /**
     * At zoom 9.9 updateStops removes every marker; at exactly 10 it loads the stops in view.
     */
    private static final int STOP_MARKER_ZOOM_LIMIT = 10;

    private GoogleMap map;

    private MapFragment mapFragment;

    /**
     * Starts true, so updateLayer loads stops before any enableLayer call.
     */
    private boolean layerEnabled = true;

    private MapIconBuilder mapIconBuilder;

    private Map<Marker, Station> visibleMarkers = new HashMap<>();

    /**
     * When null or empty, no stop gets the special icon and enable and disable skip the
     * highlighted-only pass.
     */
    private List<Station> highlightedBusStops = null;

    /**
     * A stop found here is skipped when drawing, so overlapping area loads do not add a second
     * marker for it.
     */
    private Set<Station> usedStops = new HashSet<>();

    private Set<Marker> usedMarkers = new HashSet<>();

    public StationMapLayerManager(GoogleMap map, MapFragment mapFragment, List<Station> highlightedStops) {
        this.map = map;
        this.mapFragment = mapFragment;
        this.mapIconBuilder = MapIconBuilder.getInstance(mapFragment.getContext());
        this.highlightedBusStops = highlightedStops;
    }

    @Override
    public void updateLayer() {
        if (layerEnabled) {
            updateStops();
        }
    }

    @Override
    public void enableLayer() {
        // With highlights set, all markers are cleared and the highlighted ones requested first;
        // the area load then skips any of them already drawn.
        if (keepHighlightedBusStops()) {
            removeStationMarkers();
            setHighlightedStopsOnly();
        }
        layerEnabled = true;
        updateStops();
    }

    @Override
    public void disableLayer() {
        // Clears every marker before redrawing only the highlighted stops, so those alone stay on
        // the map while the layer is off.
        removeStationMarkers();
        layerEnabled = false;
        if (keepHighlightedBusStops()) {
            setHighlightedStopsOnly();
        }
    }

    public Station getStopFromMarker(Marker marker) {
        return visibleMarkers.get(marker);
    }

    private void updateStops() {
        // Nothing is loaded without a context, a map or a visible region, as after the fragment is
        // detached.
        if (mapFragment.getContext() != null && map != null && map.getProjection().getVisibleRegion() != null) {
            if (map.getCameraPosition().zoom < STOP_MARKER_ZOOM_LIMIT) {
                removeStationMarkers();
            } else {
                com.google.android.gms.maps.model.LatLng southwest = map.getProjection().getVisibleRegion().latLngBounds.southwest;
                com.google.android.gms.maps.model.LatLng northeast = map.getProjection().getVisibleRegion().latLngBounds.northeast;

                StopAsyncUpdator asyncUpdator = new StopAsyncUpdator(this);
                asyncUpdator.execute(southwest, northeast);
            }
        }
    }

    /**
     * Stops from a load are added on top of what is shown; nothing is removed here.
     */
    @Override
    public void onStopsInArea(List<Station> stops) {
        // A load that ends after the layer was turned off or cleared for a low zoom draws nothing.
        if (layerEnabled && map.getCameraPosition().zoom >= STOP_MARKER_ZOOM_LIMIT) {
            showNewStationMarkers(stops);
        }
    }

    /**
     * Draws only highlighted stops that have at least one transport icon and no marker yet, always
     * with the special icon built from the first transport icon; stops without icons get no marker
     * here, unlike in showNewStationMarkers. An exception ends the loop and is logged, so later
     * stops stay undrawn.
     */
    private void setHighlightedStopsOnly() {
        // Only show highlighted stops.
        if (highlightedBusStops != null && !highlightedBusStops.isEmpty()) {
            try {
                for (final Station stop : highlightedBusStops) {
                    if (stop.getTransportIcons().isEmpty() == false && usedStops.contains(stop) == false) {
                        final MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(stop.getCoordinates());
                        markerOptions.title(stop.getName());
                        if (stop.getLines().isEmpty() == false) {
                            markerOptions.snippet(TextUtils.join(", ", stop.getLines()));
                        }

                        MapIconBuilder.IconLoaderCallback callback = new MapIconBuilder.IconLoaderCallback() {
                            @Override
                            public void iconLoaded(Bitmap icon) {
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                                markerOptions.anchor(0.5f, 0.5f);
                                // The stop enters usedStops only when the icon builder calls back,
                                // not when the icon is requested.
                                addMarker(markerOptions, stop);
                            }
                        };

                        mapIconBuilder.getStopIcon(mapFragment.getContext(), stop.getTransportIcons().get(0), true, callback);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "An error occurred", e);
            }
        }
    }

    /**
     * A stop with transport icons waits for its icon, special only when useSpecialBusStopIcon
     * matches it, while a stop without icons is added at once with the default marker.
     */
    private void showNewStationMarkers(List<Station> stops) {
        try {
            if (stops.isEmpty() == false) {
                for (final Station stop : stops) {
                    if (usedStops.contains(stop) == false) {
                        final MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(stop.getCoordinates());
                        markerOptions.title(stop.getName());
                        if (stop.getLines().isEmpty() == false) {
                            markerOptions.snippet(TextUtils.join(", ", stop.getLines()));
                        }

                        if (stop.getTransportIcons().isEmpty() == false) {

                            MapIconBuilder.IconLoaderCallback callback = new MapIconBuilder.IconLoaderCallback() {
                                @Override
                                public void iconLoaded(Bitmap icon) {
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                                    markerOptions.anchor(0.5f, 0.5f);
                                    addMarker(markerOptions, stop);
                                }
                            };

                            mapIconBuilder.getStopIcon(mapFragment.getContext(), stop.getTransportIcons().get(0), useSpecialBusStopIcon(stop), callback);
                        } else {
                            addMarker(markerOptions, stop);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "An error occurred", e);
        }
    }

    /**
     * Clearing usedStops together with the markers lets the next load redraw every stop in view.
     */
    private void removeStationMarkers() {
        for (Marker marker : usedMarkers) {
            marker.remove();
        }
        usedMarkers.clear();
        usedStops.clear();
    }

    /**
     * The only place the three collections are filled; the STATIONS tag marks the marker as
     * belonging to this layer.
     */
    private void addMarker(MarkerOptions markerOptions, Station station) {
        Marker marker = map.addMarker(markerOptions);
        marker.setTag(MapFragment.MapMarkerLayer.STATIONS);
        usedMarkers.add(marker);
        visibleMarkers.put(marker, station);
        usedStops.add(station);
    }

    /**
     * Matches by same() rather than equals, scanning the whole highlighted list for each stop.
     */
    public boolean useSpecialBusStopIcon(Station stop) {
        if (highlightedBusStops == null) {
            return false;
        }
        for (Station specialStop : highlightedBusStops) {
            if (specialStop.same(stop)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void infoWindowClicked(Marker marker) {
        // A marker missing from visibleMarkers gives a null station here.
        Station station = getStopFromMarker(marker);
        Intent intent = IntentUtil.getBusStopIntent(mapFragment.getContext(), station);
        mapFragment.startActivity(intent);
    }

    @Override
    public View getMarkerContent(Marker marker) {
        LinearLayout content = new LinearLayout(mapFragment.getContext());
        content.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(mapFragment.getContext());
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);
        // Title and snippet are read from the marker's remote delegate.
        String titleText = marker.getTitle();
        title.setText(titleText);

        TextView snippet = new TextView(mapFragment.getContext());
        // 250 dp converted to pixels for the screen density, so the snippet wraps at the same
        // physical width on every device.
        snippet.setMaxWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                mapFragment.getResources().getDisplayMetrics()));
        snippet.setSingleLine(false);
        snippet.setTextColor(Color.GRAY);
        String snippetText = marker.getSnippet();
        snippet.setText(snippetText);

        content.addView(title);
        content.addView(snippet);

        return content;
    }

    @Override
    public void markerClosed() {

    }

    @Override
    public boolean markerClicked(Marker marker) {
        // Returning false keeps the map's default click handling, which centres on the marker and
        // opens its info window.
        return false;
    }

    public void setHighlightedBusStops(List<Station> highlightedBusStops) {
        this.highlightedBusStops = highlightedBusStops;
    }

    private boolean keepHighlightedBusStops() {
        // Used by enableLayer and disableLayer to decide whether to redraw highlighted stops.
        return highlightedBusStops != null && !highlightedBusStops.isEmpty();
    }
}
