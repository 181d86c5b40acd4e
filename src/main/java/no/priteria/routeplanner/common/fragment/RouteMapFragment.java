/*
 * Shows one route on a Google map: a start marker with an extra info icon, an end marker,
 * intermediate stop markers, and a blue line joining them. The map is requested only after the
 * first layout pass, so onMapReady can fit the camera to the route's bounding rectangle using the
 * view's real size. onMapReady first draws the route from the stop coordinates and starts a
 * geometry fetch. When saveGeometryResult receives the result, the map is cleared and redrawn with
 * the fetched line. A camera-move listener shows the intermediate stop markers above zoom 12 and
 * hides them below it.
 */
package no.priteria.routeplanner.common.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import no.priteria.routeplanner.common.CommonInfo;
import no.priteria.routeplanner.common.R;
import no.priteria.routeplanner.common.task.FetchGeometryTask;
import no.priteria.routeplanner.common.task.GeometryHandler;
import no.priteria.routeplanner.common.util.AnalyticsUtil;
import no.priteria.routeplanner.common.util.MapIconBuilder;
import no.priteria.routeplanner.model.GeometryResult;
import no.priteria.routeplanner.model.RouteDetailPoint;
import no.priteria.routeplanner.model.RouteDetailResult;

public class RouteMapFragment extends SupportMapFragment implements GoogleMap.OnInfoWindowClickListener, GeometryHandler, OnMapReadyCallback, TrackedFragment {

    private static final String TAG = "RouteMapFragment";
    private RouteDetailResult route = null;
    private GeometryResult geometryResult = null;
    private GoogleMap map;
    /**
     * Whether the intermediate stop markers are currently shown. drawRoute and showHideMarkers
     * keep it in step with pointMarkers.
     */
    private boolean markersVisible;
    /**
     * The zoom level at which intermediate stop markers switch. At exactly 12 the markers are
     * neither shown nor hidden.
     */
    private float markerZoomLimit = 12;
    private float oldZoom = 0l;
    /**
     * Holds only intermediate stop markers. Start and end markers are never added here, so they
     * stay visible at every zoom.
     */
    private List<Marker> pointMarkers = new ArrayList<Marker>();
    private FetchGeometryTask fetchGeometryTask;
    private MapIconBuilder mapIconBuilder;

    @Override
    public String getScreenName() {
        return "Route map";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
        // The caller must supply the route under this key, because onMapReady and drawRoute read
        // it without further checks.
        route = (RouteDetailResult) getArguments().getSerializable("BUNDLE_TRIP_ROUTE_RESULT");
        mapIconBuilder = MapIconBuilder.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout
        final View view = super.onCreateView(inflator, container, savedInstanceState);
        if(view != null) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            // Waiting for a global layout means the view has its final width and height when the
            // map becomes ready. newLatLngBounds with an explicit size and getPadding both need
            // that size.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getMapAsync(RouteMapFragment.this);
                    // Removing the listener at once keeps getMapAsync to a single call, even
                    // though layout passes repeat.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The my-location layer is turned on only if either location permission is already
        // granted. Nothing here asks the user for it.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }

        // Configure the map's UI settings
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(false);

        // Todo: Verify if oldZoom needed
        oldZoom = map.getCameraPosition().zoom;

        LatLngBounds routeBound = route.getBoundingRectangle();
        // getPadding also depends on the view size, so it is read only after layout.
        int padding = getPadding();
        if(getView() != null && routeBound != null) {
            // Fits the route's bounds into the view's pixel size, with the padding as a margin,
            // before anything is drawn.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(routeBound, getView().getWidth(), getView().getHeight(), padding);
            map.moveCamera(cu);
            // This first drawing uses stop coordinates only, because geometryResult is still null
            // at this point.
            drawRoute();

            if(route != null) {
                List<String> stopIds = new ArrayList<String>();
                // The fetch starts only when the route has a geometry id, and its result comes
                // back through saveGeometryResult.
                if(route.getGeometryId() != null) {
                    stopIds.add(route.getGeometryId());
                    fetchGeometryTask = new FetchGeometryTask(this);
                    fetchGeometryTask.execute(stopIds);
                }
            }
        }

        // Zoom-dependent marker icons
        GoogleMap.OnCameraMoveListener cameraMoveListener = () -> {
            float zoom = map.getCameraPosition().zoom;
            // Comparing with the last zoom skips camera moves that only pan or tilt.
            if(zoom != oldZoom) {
                showHideMarkers(zoom);
                oldZoom = zoom;
            }
        };
        map.setOnCameraMoveListener(cameraMoveListener);
    }

    private void drawRoute() {
        // Uses the same rule as showHideMarkers: at zoom 13 the intermediate markers start
        // visible, and at zoom 12 or lower they start hidden.
        markersVisible = map != null && map.getCameraPosition().zoom > markerZoomLimit;
        List<RouteDetailPoint> points = route.getPointsWithValidCoordinates();
        BitmapDescriptor startPoint = BitmapDescriptorFactory.fromResource(R.drawable.point_start);
        BitmapDescriptor stopPoint = BitmapDescriptorFactory.fromResource(R.drawable.busstop_point);
        BitmapDescriptor endPoint = BitmapDescriptorFactory.fromResource(R.drawable.point_end);

        // Get geometry list
        List<LatLng> geoList = new ArrayList<LatLng>();
        // When fetched geometry exists for this route's id, those points form the line. Otherwise
        // the loop below adds each stop's coordinates in order.
        if(geometryResult != null && geometryResult.getPointList(route.getGeometryId()) != null) {
            geoList.addAll(geometryResult.getPointList(route.getGeometryId()));
        }

        for(int i=0; i < points.size(); i++) {
            RouteDetailPoint point = points.get(i);

            // The title is the stop time in 24-hour HH:mm format, then a space and the station
            // name, e.g. "08:15 " followed by the name.
            String markerTitle = DateFormat.format("HH:mm", point.getDate()).toString() + " " + point.getStationName();

            // If no geometry exists for this route, generate it from the geo locations of the stops
            if(geometryResult == null || geometryResult.getPointList(route.getGeometryId()) == null) {
                geoList.add(point.getCoordinates());
            }

            MarkerOptions marker = new MarkerOptions();
            marker.position(point.getCoordinates());
            marker.title(markerTitle);

            // The first point gets the start icon, the last the end icon, and the others the stop
            // icon; with a single point only the start branch runs. The 0.825 vertical anchor puts
            // the pin's tip, not its centre, on the coordinate.
            if(i == 0) {
                marker.icon(startPoint);
                marker.anchor(0.5f, 0.825f);
            } else if(i == points.size()-1) {

                marker.icon(endPoint);
                marker.anchor(0.5f, 0.825f);
            } else {
                marker.icon(stopPoint);
                marker.anchor(0.5f, 0.5f);
                marker.visible(markersVisible);

            }
            Marker currentPointMarker = map.addMarker(marker);

            if(i==0) {
                // Draw icon with additional icon info on the map
                final MarkerOptions infoMarker = new MarkerOptions();
                infoMarker.anchor(-0.015f, 0.25f);
                infoMarker.position(point.getCoordinates());
                infoMarker.zIndex(10f);
                // The info icon is built asynchronously, and its marker is added only in the
                // callback, so it may appear after the rest of the route. Its negative x anchor
                // places the bitmap just right of the start point, and zIndex 10 draws it above
                // the other markers.
                mapIconBuilder.buildTripChangeIcon(getContext(), route.getRoutename(), point.getStationName(), route.getDeparture(), route.getInverseTransportIcon(), new MapIconBuilder.IconLoaderCallback() {
                    @Override
                    public void iconLoaded(Bitmap iconBitmap) {
                        infoMarker.icon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
                        map.addMarker(infoMarker);
                    }
                });
            } else if(i < points.size() -1) {
                // Collects only the markers that use the stop icon, which are the ones
                // showHideMarkers toggles.
                pointMarkers.add(currentPointMarker);
            }

        }

        // This local name hides the route field for the rest of the method.
        PolylineOptions route = new PolylineOptions();
        route.color(Color.BLUE); // TODO: Color setting
        route.width(10); // TODO: Setting
        route.addAll(geoList);
        route.geodesic(true);

        map.addPolyline(route);

    }

    // Show or hide the intermediate stop markers depending on the zoom level
    private void showHideMarkers(float zoom) {
        // Each branch acts only when the state actually changes, so repeated zoom events on the
        // same side of the limit do nothing.
        if(zoom < markerZoomLimit && markersVisible) {
            // Hide icon
            for (Marker marker : pointMarkers) {
                marker.setVisible(false);
            }
            markersVisible = false;

        }
        else if(zoom > markerZoomLimit && !markersVisible) {
            // Show icon
            for (Marker marker : pointMarkers) {
                marker.setVisible(true);
            }
            markersVisible = true;
        }
    }

    private int getPadding() {
        // Padding is 100 px when the view is larger than 700 px in both directions, and 50 px
        // otherwise. A 1080 by 1920 view gets 100, and a 600 by 1200 view gets 50.
        if(getView() != null && getView().getHeight() > 700 && getView().getWidth() > 700) {
            return 100;
        } else {
            return 50;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks any geometry fetch started in onMapReady to cancel when the fragment pauses.
        if(fetchGeometryTask != null) {
            fetchGeometryTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CommonInfo.getInstance().getApplicationFeatures().enableFirebaseAnalytics() && getActivity() != null) {
            AnalyticsUtil.logScreen(getActivity(), this);
        }
    }

    @Override
    public void saveGeometryResult(GeometryResult geometryResult) {
        // Clearing the map and the marker list first keeps the redraw from adding a second copy of
        // every marker and of the line.
        this.geometryResult = geometryResult;
        if(map != null) {
            map.clear();
            pointMarkers.clear();
        }
        drawRoute();
        if(getView() != null) {
            getView().invalidate();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Closes the info window when it is tapped.
        marker.hideInfoWindow();
    }
}
