/*
 * Inflates the activity_departures layout and binds seven descendants, including a
 * DepartureListScrollView from the app's own view package, to public final fields next to the
 * LinearLayout root. The two inflate overloads differ only in whether a parent is given and
 * whether the root is attached to it. Both pass the inflated tree to bind, which looks each view
 * up by ID in a fixed order and either returns a complete binding or throws. A layout element
 * whose type differs from its field fails with ClassCastException at its assignment in bind.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;
import no.priteria.routeplanner.common.view.DepartureListScrollView;

public final class ActivityDeparturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only field of a project-specific type; the element with departures_scroll_view must be a
   * DepartureListScrollView or a subclass, since the lookup result is assigned to this type.
   */
  @NonNull
  public final DepartureListScrollView departuresScrollView;

  @NonNull
  public final SwipeRefreshLayout departuresSwipe;

  @NonNull
  public final LinearLayout loadMoreDepartures;

  @NonNull
  public final ProgressBar loadMoreDeparturesSpinner;

  @NonNull
  public final TextView loadMoreDeparturesText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout viewNextDeparture;

  private ActivityDeparturesBinding(@NonNull LinearLayout rootView,
      @NonNull DepartureListScrollView departuresScrollView,
      @NonNull SwipeRefreshLayout departuresSwipe, @NonNull LinearLayout loadMoreDepartures,
      @NonNull ProgressBar loadMoreDeparturesSpinner, @NonNull TextView loadMoreDeparturesText,
      @NonNull Toolbar toolbar, @NonNull LinearLayout viewNextDeparture) {
    this.rootView = rootView;
    this.departuresScrollView = departuresScrollView;
    this.departuresSwipe = departuresSwipe;
    this.loadMoreDepartures = loadMoreDepartures;
    this.loadMoreDeparturesSpinner = loadMoreDeparturesSpinner;
    this.loadMoreDeparturesText = loadMoreDeparturesText;
    this.toolbar = toolbar;
    this.viewNextDeparture = viewNextDeparture;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeparturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeparturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent together with false lets the inflater build the root's layout parameters
    // from the parent without attaching it, and it keeps the returned view the root that bind
    // searches.
    View root = inflater.inflate(R.layout.activity_departures, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and parent must then be non-null or this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeparturesBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    // Worked case: a layout that lacks only load_more_departures_spinner passes the first three
    // lookups, breaks with id set to that spinner's ID, and never searches for
    // load_more_departures_text, toolbar or view_next_departure.
    missingId: {
      id = R.id.departures_scroll_view;
      DepartureListScrollView departuresScrollView = ViewBindings.findChildViewById(rootView, id);
      if (departuresScrollView == null) {
        break missingId;
      }

      id = R.id.departures_swipe;
      SwipeRefreshLayout departuresSwipe = ViewBindings.findChildViewById(rootView, id);
      if (departuresSwipe == null) {
        break missingId;
      }

      id = R.id.load_more_departures;
      LinearLayout loadMoreDepartures = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreDepartures == null) {
        break missingId;
      }

      id = R.id.load_more_departures_spinner;
      ProgressBar loadMoreDeparturesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreDeparturesSpinner == null) {
        break missingId;
      }

      id = R.id.load_more_departures_text;
      TextView loadMoreDeparturesText = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreDeparturesText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_next_departure;
      LinearLayout viewNextDeparture = ViewBindings.findChildViewById(rootView, id);
      if (viewNextDeparture == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; loadMoreDepartures and
      // viewNextDeparture are both LinearLayout, so swapping them would still compile but cross
      // the two fields.
      return new ActivityDeparturesBinding((LinearLayout) rootView, departuresScrollView,
          departuresSwipe, loadMoreDepartures, loadMoreDeparturesSpinner, loadMoreDeparturesText,
          toolbar, viewNextDeparture);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
