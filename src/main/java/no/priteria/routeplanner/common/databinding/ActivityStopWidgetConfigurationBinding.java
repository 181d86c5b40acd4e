/*
 * Holds the views of a widget configuration screen: a linear root with a toolbar, a recycler list,
 * a relative-layout empty view and a title text. bind resolves the four children in order, from
 * the root produced by inflate or passed in. If any child is absent, it throws with the first
 * missing id's resource name.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityStopWidgetConfigurationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up like the others, so it must exist in the layout even when the list has content. bind
   * does not set its visibility.
   */
  @NonNull
  public final RelativeLayout emptyView;

  @NonNull
  public final RecyclerView favoritesRecyclerView;

  @NonNull
  public final TextView noFavsTitle;

  @NonNull
  public final Toolbar toolbar;

  private ActivityStopWidgetConfigurationBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout emptyView, @NonNull RecyclerView favoritesRecyclerView,
      @NonNull TextView noFavsTitle, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.favoritesRecyclerView = favoritesRecyclerView;
    this.noFavsTitle = noFavsTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStopWidgetConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The steps are inflate first, optionally attach, then bind. Because bind runs after addView,
   * the returned fields already belong to the attached hierarchy.
   */
  @NonNull
  public static ActivityStopWidgetConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_stop_widget_configuration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStopWidgetConfigurationBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Lookups follow field order. If both no_favs_title and toolbar were missing, id would be
    // R.id.no_favs_title when the block breaks, and only that name reaches the message.
    missingId: {
      id = R.id.empty_view;
      RelativeLayout emptyView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.favorites_recycler_view;
      RecyclerView favoritesRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (favoritesRecyclerView == null) {
        break missingId;
      }

      id = R.id.no_favs_title;
      TextView noFavsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noFavsTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null, which is what lets every field be
      // marked @NonNull.
      return new ActivityStopWidgetConfigurationBinding((LinearLayout) rootView, emptyView,
          favoritesRecyclerView, noFavsTitle, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
