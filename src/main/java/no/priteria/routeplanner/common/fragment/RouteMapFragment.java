package no.priteria.routeplanner.common.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.lifecycle.v_2;

import c0.b_2;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.tasks.o_2;

import java.util.ArrayList;
import java.util.List;

import m3.m_2;

import n3.e_2;

import no.priteria.routeplanner.common.CommonInfo;
import no.priteria.routeplanner.common.R;
import no.priteria.routeplanner.common.task.FetchGeometryTask;
import no.priteria.routeplanner.common.task.GeometryHandler;
import no.priteria.routeplanner.common.util.AnalyticsUtil;
import no.priteria.routeplanner.common.util.MapIconBuilder;
import no.priteria.routeplanner.model.GeometryResult;
import no.priteria.routeplanner.model.RouteDetailPoint;
import no.priteria.routeplanner.model.RouteDetailResult;

import o3.g_2;
import o3.h_2;

/**
 * Draws a route's stops and path on a map. The path comes from fetched geometry when available,
 * otherwise from straight lines between the stops. Intermediate stop markers are hidden below a
 * zoom threshold.
 */
public class RouteMapFragment extends SupportMapFragment implements m3.a_2.d_2, GeometryHandler, m3.c_2, TrackedFragment {

    private static final String TAG = "RouteMapFragment";
    private RouteDetailResult route = null;
    private GeometryResult geometryResult = null;
    private m3.a_2 map;
    private boolean markersVisible;
    /**
     * Intermediate stop markers are visible only when the zoom is strictly above this level.
     */
    private float markerZoomLimit = 12;
    private float oldZoom = 0l;
    private List<g_2> pointMarkers = new ArrayList<g_2>();
    private FetchGeometryTask fetchGeometryTask;
    private MapIconBuilder mapIconBuilder;

    @Override
    public String getScreenName() {
        return "Route map";
    }

    @Override
    public b1.a_2 getDefaultViewModelCreationExtras() {
        return b1.a_2.a_3.b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
        // Requires the "BUNDLE_TRIP_ROUTE_RESULT" argument. onMapReady reads route before any null
        // check, so a missing argument fails there.
        route = (RouteDetailResult) getArguments().getSerializable("BUNDLE_TRIP_ROUTE_RESULT");
        mapIconBuilder = MapIconBuilder.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout
        final View view = super.onCreateView(inflator, container, savedInstanceState);
        if(view != null) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            // The map is requested only after the first layout pass, because fitting the camera to
            // the route bounds needs the view's real width and height. The listener removes itself
            // so this runs once.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getMapAsync(RouteMapFragment.this);
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return view;
    }

    @Override
    public void onMapReady(m3.a_2 googleMap) {
        map = googleMap;

        // The location layer is switched on only if fine or coarse location permission is already
        // granted. A result of 0 means permission granted.
        if (b_2.a(getContext(), "android.permission.ACCESS_FINE_LOCATION") == 0 || b_2.a(getContext(), "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            map.g();
        }

        // Configure the map's UI settings
        v_2 uiSettings = map.e();
        try {
            ((e_2) uiSettings.g).g();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
        uiSettings.e();
        try {
            ((e_2) uiSettings.g).z0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // Todo: Verify if oldZoom needed
        oldZoom = map.c().h;

        LatLngBounds routeBound = route.getBoundingRectangle();
        int padding = getPadding();
        if(getView() != null && routeBound != null) {
            // Fits the route bounds into the view. For example, a 1080x1920 view gets 100 px of
            // padding on each side.
            o_2 cu = a0.a_2.J(routeBound, getView().getWidth(), getView().getHeight(), padding);
            map.f(cu);
            drawRoute();

            if(route != null) {
                List<String> stopIds = new ArrayList<String>();
                if(route.getGeometryId() != null) {
                    stopIds.add(route.getGeometryId());
                    // Geometry is fetched only when the route has a geometry id. The result comes
                    // back in saveGeometryResult, which redraws the map.
                    fetchGeometryTask = new FetchGeometryTask(this);
                    fetchGeometryTask.execute(stopIds);
                }
            }
        }

        // Zoom-dependent marker icons
        m3.a_2.c_2 cameraMoveListener = () -> {
            float zoom = map.c().h;
            if(zoom != oldZoom) {
                showHideMarkers(zoom);
                oldZoom = zoom;
            }
        };
        try {
            map.a.q0(new m_2(cameraMoveListener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    private void drawRoute() {
        // The initial visibility of intermediate markers matches the current zoom, so
        // showHideMarkers only has to react to crossing the limit.
        markersVisible = map != null && map.c().h > markerZoomLimit;
        List<RouteDetailPoint> points = route.getPointsWithValidCoordinates();
        o3.a_2 startPoint = a0.a_2.s(R.drawable.point_start);
        o3.a_2 stopPoint = a0.a_2.s(R.drawable.busstop_point);
        o3.a_2 endPoint = a0.a_2.s(R.drawable.point_end);

        // Get geometry list
        List<LatLng> geoList = new ArrayList<LatLng>();
        // Uses the fetched path if there is one for this route's geometry id. Otherwise stop
        // coordinates are collected in the loop below.
        if(geometryResult != null && geometryResult.getPointList(route.getGeometryId()) != null) {
            geoList.addAll(geometryResult.getPointList(route.getGeometryId()));
        }

        for(int i=0; i < points.size(); i++) {
            RouteDetailPoint point = points.get(i);

            String markerTitle = DateFormat.format("HH:mm", point.getDate()).toString() + " " + point.getStationName();

            // If no geometry exists for this route, generate it from the geo locations of the stops
            if(geometryResult == null || geometryResult.getPointList(route.getGeometryId()) == null) {
                geoList.add(point.getCoordinates());
            }

            h_2 marker = new h_2();
            marker.m(point.getCoordinates());
            marker.h = markerTitle;

            // The start and end icons are anchored near their bottom (0.825) so the pin's tip sits
            // on the stop, while intermediate icons are centred. With a single point only the
            // start branch applies.
            if(i == 0) {
                marker.j = startPoint;
                marker.k = 0.5f;
                marker.l = 0.825f;
            } else if(i == points.size()-1) {

                marker.j = endPoint;
                marker.k = 0.5f;
                marker.l = 0.825f;
            } else {
                marker.j = stopPoint;
                marker.k = 0.5f;
                marker.l = 0.5f;
                marker.n = markersVisible;

            }
            g_2 currentPointMarker = map.a(marker);

            // The first stop also gets an info icon drawn above the other markers. It is added
            // asynchronously once the bitmap is built.
            if(i==0) {
                // Draw icon with additional icon info on the map
                final h_2 infoMarker = new h_2();
                infoMarker.k = -0.015f;
                infoMarker.l = 0.25f;
                infoMarker.m(point.getCoordinates());
                infoMarker.t = 10f;
                mapIconBuilder.buildTripChangeIcon(getContext(), route.getRoutename(), point.getStationName(), route.getDeparture(), route.getInverseTransportIcon(), new MapIconBuilder.IconLoaderCallback() {
                    @Override
                    public void iconLoaded(Bitmap iconBitmap) {
                        infoMarker.j = a0.a_2.q(iconBitmap);
                        map.a(infoMarker);
                    }
                });
            } else if(i < points.size() -1) {
                // Only intermediate markers are tracked for zoom toggling, so start and end always
                // stay visible.
                pointMarkers.add(currentPointMarker);
            }

        }

        o3.k_2 route = new o3.k_2();
        route.i = Color.BLUE; // TODO: Color setting
        route.h = 10; // TODO: Setting
        route.m(geoList);
        route.k = true;

        map.b(route);

    }

    // Show or hide the intermediate stop markers depending on the zoom level
    private void showHideMarkers(float zoom) {
        // Exactly at markerZoomLimit neither branch runs, so the current state is kept.
        if(zoom < markerZoomLimit && markersVisible) {
            // Hide icon
            for (g_2 marker : pointMarkers) {
                marker.e(false);
            }
            markersVisible = false;

        }
        else if(zoom > markerZoomLimit && !markersVisible) {
            // Show icon
            for (g_2 marker : pointMarkers) {
                marker.e(true);
            }
            markersVisible = true;
        }
    }

    private int getPadding() {
        // Larger views get more padding: both sides over 700 px give 100, otherwise 50.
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
        // Cancelling stops a pending geometry result from redrawing the map after the fragment has
        // paused.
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
        this.geometryResult = geometryResult;
        if(map != null) {
            try {
                map.a.clear();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
        drawRoute();
        if(getView() != null) {
            getView().invalidate();
        }
    }

    @Override
    public void onInfoWindowClick(g_2 marker) {
        marker.b();
    }
}
