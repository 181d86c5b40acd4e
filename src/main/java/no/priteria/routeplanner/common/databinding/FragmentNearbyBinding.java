/*
 * Binds the fragment_nearby layout, whose FrameLayout root contains a TextView, a ListView and a
 * SwipeRefreshLayout. The list and empty views use the platform IDs android.R.id.list and
 * android.R.id.empty rather than app IDs. The root is exposed twice, through getRoot and the
 * fragmentNearby field. bind checks the three children in order and throws on the first one
 * missing.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class FragmentNearbyBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final TextView empty;

  /**
   * Same object as rootView; bind assigns the root itself here without any lookup.
   */
  public final FrameLayout fragmentNearby;

  public final ListView list;

  public final SwipeRefreshLayout nearbySwipe;

  private FragmentNearbyBinding(FrameLayout rootView, TextView empty, FrameLayout fragmentNearby,
      ListView list, SwipeRefreshLayout nearbySwipe) {
    this.rootView = rootView;
    this.empty = empty;
    this.fragmentNearby = fragmentNearby;
    this.list = list;
    this.nearbySwipe = nearbySwipe;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNearbyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNearbyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_nearby, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNearbyBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    missingId: {
      // A platform ID, so the lookup succeeds only if a child carries the framework's empty ID,
      // not an app-defined one.
      id = android.R.id.empty;
      TextView empty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // The root is cast here, before the list and swipe lookups, so a non-FrameLayout root throws
      // ClassCastException even if those children are also missing.
      FrameLayout fragmentNearby = (FrameLayout) rootView;

      // Also a platform ID; if it is missing, id is android.R.id.list and the error names the
      // framework resource.
      id = android.R.id.list;
      ListView list = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.nearby_swipe;
      SwipeRefreshLayout nearbySwipe = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (nearbySwipe == null) {
        break missingId;
      }

      return new FragmentNearbyBinding((FrameLayout) rootView, empty, fragmentNearby, list,
          nearbySwipe);
    }
    // Reached only through a break; id is whichever of the three IDs was tried last.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
