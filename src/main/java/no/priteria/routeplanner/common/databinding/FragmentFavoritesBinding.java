/*
 * Binds the fragment_favorites layout: a ConstraintLayout root with a RecyclerView and a TextView
 * whose ID marks it as the empty-state view. Instances come from inflate or bind. Every reference
 * is checked for null before construction, so callers can use the fields without their own null
 * checks.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class FragmentFavoritesBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView emptyView;

  public final RecyclerView favoritesRecyclerView;

  /**
   * Private; bind is the only caller and passes only views that were found.
   */
  private FragmentFavoritesBinding(ConstraintLayout rootView, TextView emptyView,
      RecyclerView favoritesRecyclerView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.favoritesRecyclerView = favoritesRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false keeps the root detached until the explicit addView below;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoritesBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    // empty_view is searched first, then favorites_recycler_view. The first null breaks out with
    // id still naming that view, and the message reports it.
    missingId: {
      id = R.id.empty_view;
      TextView emptyView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.favorites_recycler_view;
      RecyclerView favoritesRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (favoritesRecyclerView == null) {
        break missingId;
      }

      // The root cast happens only after both children are found, so a missing child is reported
      // before a wrong root type, which would throw ClassCastException here.
      return new FragmentFavoritesBinding((ConstraintLayout) rootView, emptyView,
          favoritesRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException carrying the resource name of the ID that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
