/*
 * Inflates the activity_map layout and binds a FrameLayout and a Toolbar found by ID, with the
 * LinearLayout root exposed both through getRoot and as the view1 field. bind searches for the two
 * children in order, then reuses the root for view1, so a binding exists only when both lookups
 * succeed.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;

public final class ActivityMapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout activityMapFragment;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The same object as rootView; bind assigns the root here rather than searching for it.
   */
  @NonNull
  public final LinearLayout view1;

  private ActivityMapBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout activityMapFragment, @NonNull Toolbar toolbar,
      @NonNull LinearLayout view1) {
    this.rootView = rootView;
    this.activityMapFragment = activityMapFragment;
    this.toolbar = toolbar;
    this.view1 = view1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_map, parent, false);
    // A true attachToParent with a null parent makes this call throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    // Worked case: if activity_map_fragment is present but toolbar is missing, id holds
    // R.id.toolbar at the break and the exception names the toolbar ID.
    missingId: {
      id = R.id.activity_map_fragment;
      FrameLayout activityMapFragment = ViewBindings.findChildViewById(rootView, id);
      if (activityMapFragment == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast comes after both lookups, so a root that is not a LinearLayout throws
      // ClassCastException only once both children were found.
      LinearLayout view1 = (LinearLayout) rootView;

      return new ActivityMapBinding((LinearLayout) rootView, activityMapFragment, toolbar,
          view1);
    }
    // id is either activity_map_fragment or toolbar here; view1 can never be the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
