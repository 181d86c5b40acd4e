/*
 * Inflates the activity_direction_selector layout and binds a ListView, a FrameLayout and a
 * Toolbar found below its LinearLayout root. inflate attaches the root to a parent only when asked
 * and then delegates to bind. bind performs the three lookups in order and stops at the first
 * absent ID.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;

public final class ActivityDirectionSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView directionSelectorList;

  /**
   * The binding only keeps a reference to this FrameLayout and places nothing inside it.
   */
  @NonNull
  public final FrameLayout directionSelectorMapContainer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityDirectionSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull ListView directionSelectorList,
      @NonNull FrameLayout directionSelectorMapContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.directionSelectorList = directionSelectorList;
    this.directionSelectorMapContainer = directionSelectorMapContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDirectionSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDirectionSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_direction_selector, parent, false);
    // Requires a non-null parent whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDirectionSelectorBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    // Worked case: in a layout without direction_selector_map_container, the ListView lookup
    // succeeds, the second lookup returns null, the message names
    // direction_selector_map_container, and toolbar is never searched.
    missingId: {
      id = R.id.direction_selector_list;
      ListView directionSelectorList = ViewBindings.findChildViewById(rootView, id);
      if (directionSelectorList == null) {
        break missingId;
      }

      id = R.id.direction_selector_map_container;
      FrameLayout directionSelectorMapContainer = ViewBindings.findChildViewById(rootView, id);
      if (directionSelectorMapContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // bind never checks the root's type; a root other than LinearLayout makes this cast throw
      // ClassCastException after all three children were found.
      return new ActivityDirectionSelectorBinding((LinearLayout) rootView, directionSelectorList,
          directionSelectorMapContainer, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
