/*
 * Binds an activity layout made of a linear root, a toolbar and a frame container. bind requires
 * both children and reports the first missing one by resource name.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityTripBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A FrameLayout found by id. This class only looks it up and places nothing inside it.
   */
  @NonNull
  public final FrameLayout fragmentTrip;

  @NonNull
  public final Toolbar toolbar;

  private ActivityTripBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout fragmentTrip,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.fragmentTrip = fragmentTrip;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false, parent may be null and the root is returned unattached. With true,
   * parent must be non-null because addView is called on it.
   */
  @NonNull
  public static ActivityTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTripBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // If fragment_trip is found but toolbar is not, id is R.id.toolbar at the break, and the
    // thrown NullPointerException names it.
    missingId: {
      id = R.id.fragment_trip;
      FrameLayout fragmentTrip = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentTrip == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityTripBinding((LinearLayout) rootView, fragmentTrip, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
