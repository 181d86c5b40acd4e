/*
 * Holds typed references to the views of the trip fragment layout, so callers need no findViewById
 * lookups. Every instance comes from bind. Callers either call bind on a view that already exists,
 * or call inflate, which builds R.layout.fragment_trip and then passes its root to bind. bind
 * requires the root to be a LinearLayout and all five child IDs to be present. The stored
 * references never change after construction.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class FragmentTripBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button tripButtonNewTime;

  @NonNull
  public final TextView tripNoteView;

  @NonNull
  public final SwipeRefreshLayout tripSwipe;

  @NonNull
  public final Button tripTicketLink;

  /**
   * Not found by a child lookup: bind stores the root view itself here, so this is the same object
   * that getRoot returns.
   */
  @NonNull
  public final LinearLayout viewTrip;

  @NonNull
  public final LinearLayout viewTripPoints;

  /**
   * Private, so every instance has passed bind's presence checks and each field is non-null.
   */
  private FragmentTripBinding(@NonNull LinearLayout rootView,
      @NonNull Button tripButtonNewTime, @NonNull TextView tripNoteView,
      @NonNull SwipeRefreshLayout tripSwipe, @NonNull Button tripTicketLink,
      @NonNull LinearLayout viewTrip, @NonNull LinearLayout viewTripPoints) {
    this.rootView = rootView;
    this.tripButtonNewTime = tripButtonNewTime;
    this.tripNoteView = tripNoteView;
    this.tripSwipe = tripSwipe;
    this.tripTicketLink = tripTicketLink;
    this.viewTrip = viewTrip;
    this.viewTripPoints = viewTripPoints;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the explicit addView below does the
    // attaching. Passing parent still lets the inflater create layout parameters for the root.
    // When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTripBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.trip_button_new_time;
      Button tripButtonNewTime = ViewBindings.findChildViewById(rootView, id);
      if (tripButtonNewTime == null) {
        break missingId;
      }

      id = R.id.trip_note_view;
      TextView tripNoteView = ViewBindings.findChildViewById(rootView, id);
      if (tripNoteView == null) {
        break missingId;
      }

      id = R.id.trip_swipe;
      SwipeRefreshLayout tripSwipe = ViewBindings.findChildViewById(rootView, id);
      if (tripSwipe == null) {
        break missingId;
      }

      id = R.id.trip_ticket_link;
      Button tripTicketLink = ViewBindings.findChildViewById(rootView, id);
      if (tripTicketLink == null) {
        break missingId;
      }

      // The root needs no lookup, so id is left unchanged. If the layout root is not a
      // LinearLayout, this cast throws ClassCastException. That happens before the
      // view_trip_points check, so it is not reported as a missing ID.
      LinearLayout viewTrip = (LinearLayout) rootView;

      id = R.id.view_trip_points;
      LinearLayout viewTripPoints = ViewBindings.findChildViewById(rootView, id);
      if (viewTripPoints == null) {
        break missingId;
      }

      return new FragmentTripBinding((LinearLayout) rootView, tripButtonNewTime, tripNoteView,
          tripSwipe, tripTicketLink, viewTrip, viewTripPoints);
    }
    // Reached only through a break, so id still holds the ID whose lookup returned null.
    // getResourceName turns it into a readable name such as package:id/trip_swipe for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
