/*
 * Binds one route-detail point layout: a LinearLayout root holding name, time and realtime
 * TextViews, a notes LinearLayout, a separator View and a transportation-type container. bind
 * looks up the six children by id in the order the fields are declared and passes them to the
 * private constructor, so every public field is non-null once bind returns. A missing child stops
 * the lookups and raises NullPointerException naming the first absent id. The inflate methods
 * inflate the layout and call bind.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import no.priteria.routeplanner.common.R;

public final class ViewRouteDetailPointBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView routeDetailPointName;

  /**
   * Typed as LinearLayout, so the view with this id must be one, or the assignment in bind fails
   * with ClassCastException.
   */
  @NonNull
  public final LinearLayout routeDetailPointNotes;

  @NonNull
  public final TextView routeDetailPointRealtime;

  @NonNull
  public final TextView routeDetailPointTime;

  /**
   * Kept as a plain View, so any view type with this id is accepted.
   */
  @NonNull
  public final View stopDetailsSeparator;

  /**
   * Unlike the same-named field in the note binding, this one is looked up among the root's
   * descendants, not taken from the root.
   */
  @NonNull
  public final LinearLayout tripPointTransportationTypeContainer;

  private ViewRouteDetailPointBinding(@NonNull LinearLayout rootView,
      @NonNull TextView routeDetailPointName, @NonNull LinearLayout routeDetailPointNotes,
      @NonNull TextView routeDetailPointRealtime, @NonNull TextView routeDetailPointTime,
      @NonNull View stopDetailsSeparator,
      @NonNull LinearLayout tripPointTransportationTypeContainer) {
    this.rootView = rootView;
    this.routeDetailPointName = routeDetailPointName;
    this.routeDetailPointNotes = routeDetailPointNotes;
    this.routeDetailPointRealtime = routeDetailPointRealtime;
    this.routeDetailPointTime = routeDetailPointTime;
    this.stopDetailsSeparator = stopDetailsSeparator;
    this.tripPointTransportationTypeContainer = tripPointTransportationTypeContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRouteDetailPointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRouteDetailPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater use the parent's layout params
    // for the root, while the add happens only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_route_detail_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRouteDetailPointBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.route_detail_point_name;
      TextView routeDetailPointName = ViewBindings.findChildViewById(rootView, id);
      if (routeDetailPointName == null) {
        break missingId;
      }

      id = R.id.route_detail_point_notes;
      LinearLayout routeDetailPointNotes = ViewBindings.findChildViewById(rootView, id);
      if (routeDetailPointNotes == null) {
        break missingId;
      }

      id = R.id.route_detail_point_realtime;
      TextView routeDetailPointRealtime = ViewBindings.findChildViewById(rootView, id);
      if (routeDetailPointRealtime == null) {
        break missingId;
      }

      id = R.id.route_detail_point_time;
      TextView routeDetailPointTime = ViewBindings.findChildViewById(rootView, id);
      if (routeDetailPointTime == null) {
        break missingId;
      }

      id = R.id.stop_details_separator;
      View stopDetailsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (stopDetailsSeparator == null) {
        break missingId;
      }

      id = R.id.trip_point_transportation_type_container;
      LinearLayout tripPointTransportationTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (tripPointTransportationTypeContainer == null) {
        break missingId;
      }

      return new ViewRouteDetailPointBinding((LinearLayout) rootView, routeDetailPointName,
          routeDetailPointNotes, routeDetailPointRealtime, routeDetailPointTime,
          stopDetailsSeparator, tripPointTransportationTypeContainer);
    }
    // getResourceName turns the integer id into its full resource name for the message; for
    // example, if route_detail_point_time and stop_details_separator are both absent, only the
    // time id is reported, since lookups stop at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
