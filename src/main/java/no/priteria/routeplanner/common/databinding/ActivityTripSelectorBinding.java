/*
 * Exposes a list screen on a linear root: a toolbar, a swipe-refresh container, a ListView and its
 * empty-text view. The list and empty views use the platform ids android.R.id.list and
 * android.R.id.empty; the rest come from the app's R class. bind requires all four and fails with
 * the first missing one's name.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityTripSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView list;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final SwipeRefreshLayout tripSelectorSwipe;

  /**
   * Refers to the root view itself, so this field and getRoot return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout view1;

  private ActivityTripSelectorBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull ListView list, @NonNull Toolbar toolbar,
      @NonNull SwipeRefreshLayout tripSelectorSwipe, @NonNull LinearLayout view1) {
    this.rootView = rootView;
    this.empty = empty;
    this.list = list;
    this.toolbar = toolbar;
    this.tripSelectorSwipe = tripSelectorSwipe;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTripSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated against parent but not attached by the inflater. addView runs only when
   * attachToParent is true, and bind runs last in either case.
   */
  @NonNull
  public static ActivityTripSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_trip_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTripSelectorBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Platform ids resolve through android.R, so if one of them is missing, getResourceName
      // below yields a name in the android package.
      id = android.R.id.empty;
      TextView empty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.trip_selector_swipe;
      SwipeRefreshLayout tripSelectorSwipe = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (tripSelectorSwipe == null) {
        break missingId;
      }

      // There is no lookup for view1: the root is cast directly, so it can never be reported
      // missing. A root of another type throws ClassCastException here.
      LinearLayout view1 = (LinearLayout) rootView;

      return new ActivityTripSelectorBinding((LinearLayout) rootView, empty, list, toolbar,
          tripSelectorSwipe, view1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
