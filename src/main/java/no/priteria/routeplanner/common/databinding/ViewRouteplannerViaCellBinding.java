/*
 * Binds a LinearLayout root holding two included cells, each with the cell layout's content and
 * title. For each include, bind finds its root by id and hands it to
 * ViewRouteplannerCellBinding.bind, so the public fields are nested bindings rather than raw
 * views. Lookups run delay first, then point, and the delay cell is fully bound before the point
 * cell is looked up.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import no.priteria.routeplanner.common.R;

public final class ViewRouteplannerViaCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding: reach its views as routeplannerViaDelay.title or routeplannerViaDelay.content,
   * and its root through getRoot.
   */
  @NonNull
  public final ViewRouteplannerCellBinding routeplannerViaDelay;

  @NonNull
  public final ViewRouteplannerCellBinding routeplannerViaPoint;

  private ViewRouteplannerViaCellBinding(@NonNull LinearLayout rootView,
      @NonNull ViewRouteplannerCellBinding routeplannerViaDelay,
      @NonNull ViewRouteplannerCellBinding routeplannerViaPoint) {
    this.rootView = rootView;
    this.routeplannerViaDelay = routeplannerViaDelay;
    this.routeplannerViaPoint = routeplannerViaPoint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRouteplannerViaCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRouteplannerViaCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_routeplanner_via_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRouteplannerViaCellBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.routeplanner_via_delay;
      // Fetched as a plain View because only the nested bind needs its concrete type.
      View routeplannerViaDelay = ViewBindings.findChildViewById(rootView, id);
      if (routeplannerViaDelay == null) {
        break missingId;
      }
      // Errors from the nested bind are not caught by the label: a missing title inside the delay
      // cell throws with the title id, not with routeplanner_via_delay.
      ViewRouteplannerCellBinding binding_routeplannerViaDelay = ViewRouteplannerCellBinding.bind(routeplannerViaDelay);

      id = R.id.routeplanner_via_point;
      View routeplannerViaPoint = ViewBindings.findChildViewById(rootView, id);
      if (routeplannerViaPoint == null) {
        break missingId;
      }
      ViewRouteplannerCellBinding binding_routeplannerViaPoint = ViewRouteplannerCellBinding.bind(routeplannerViaPoint);

      return new ViewRouteplannerViaCellBinding((LinearLayout) rootView,
          binding_routeplannerViaDelay, binding_routeplannerViaPoint);
    }
    // Reached only when an include root itself is absent; id then names routeplanner_via_delay or
    // routeplanner_via_point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
