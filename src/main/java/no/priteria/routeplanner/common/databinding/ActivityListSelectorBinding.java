/*
 * Inflates the activity_list_selector layout and binds its LinearLayout root, which also fills the
 * activityLineSelector field, plus a FrameLayout and a Toolbar found by ID. bind checks only the
 * two children it looks up, because the root is taken as it is rather than searched for. A binding
 * therefore fails only when one of those two children is absent or the root is not a LinearLayout.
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

public final class ActivityListSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind casts the root rather than searching for a
   * child.
   */
  @NonNull
  public final LinearLayout activityLineSelector;

  @NonNull
  public final FrameLayout fragmentLineSelector;

  @NonNull
  public final Toolbar toolbar;

  private ActivityListSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityLineSelector, @NonNull FrameLayout fragmentLineSelector,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.activityLineSelector = activityLineSelector;
    this.fragmentLineSelector = fragmentLineSelector;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_list_selector, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListSelectorBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      // Taken from the root directly; a root that is not a LinearLayout throws ClassCastException
      // here, before any lookup, rather than producing the missing-view message.
      LinearLayout activityLineSelector = (LinearLayout) rootView;

      id = R.id.fragment_line_selector;
      FrameLayout fragmentLineSelector = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLineSelector == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityListSelectorBinding((LinearLayout) rootView, activityLineSelector,
          fragmentLineSelector, toolbar);
    }
    // id can only be fragment_line_selector or toolbar at this point, since the root assignment
    // never breaks out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
