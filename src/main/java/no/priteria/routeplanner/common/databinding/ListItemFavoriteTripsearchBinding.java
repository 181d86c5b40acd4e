/*
 * Binds the saved trip search list row: a RelativeLayout root with departure and arrival station
 * names, delete, image and reorder icons, and a LinearLayout for search options. inflate creates
 * list_item_favorite_tripsearch and hands the root to bind. bind requires six child IDs in a fixed
 * order and also stores the root as favoriteItemRelativeLayout.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class ListItemFavoriteTripsearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView arrivalStationName;

  @NonNull
  public final TextView departureStationName;

  /**
   * Refers to the same view as rootView, because bind casts the root instead of looking up a
   * child.
   */
  @NonNull
  public final RelativeLayout favoriteItemRelativeLayout;

  @NonNull
  public final ImageView iconDelete;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final ImageView iconReorder;

  @NonNull
  public final LinearLayout searchOptionsLayout;

  /**
   * Private, so each instance has passed the six presence checks in bind.
   */
  private ListItemFavoriteTripsearchBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView arrivalStationName, @NonNull TextView departureStationName,
      @NonNull RelativeLayout favoriteItemRelativeLayout, @NonNull ImageView iconDelete,
      @NonNull ImageView iconImageView, @NonNull ImageView iconReorder,
      @NonNull LinearLayout searchOptionsLayout) {
    this.rootView = rootView;
    this.arrivalStationName = arrivalStationName;
    this.departureStationName = departureStationName;
    this.favoriteItemRelativeLayout = favoriteItemRelativeLayout;
    this.iconDelete = iconDelete;
    this.iconImageView = iconImageView;
    this.iconReorder = iconReorder;
    this.searchOptionsLayout = searchOptionsLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemFavoriteTripsearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemFavoriteTripsearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the explicit addView below does the attaching, so parent must not
    // be null in that case.
    View root = inflater.inflate(R.layout.list_item_favorite_tripsearch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemFavoriteTripsearchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      // Checks run in declaration order and stop at the first null. If arrival_station_name is
      // missing, the later IDs are never looked up.
      id = R.id.arrival_station_name;
      TextView arrivalStationName = ViewBindings.findChildViewById(rootView, id);
      if (arrivalStationName == null) {
        break missingId;
      }

      id = R.id.departure_station_name;
      TextView departureStationName = ViewBindings.findChildViewById(rootView, id);
      if (departureStationName == null) {
        break missingId;
      }

      // The root cast follows the two station lookups. A non-RelativeLayout root fails here with
      // ClassCastException, unless one of those two station views is already missing and has been
      // reported first.
      RelativeLayout favoriteItemRelativeLayout = (RelativeLayout) rootView;

      id = R.id.icon_delete;
      ImageView iconDelete = ViewBindings.findChildViewById(rootView, id);
      if (iconDelete == null) {
        break missingId;
      }

      id = R.id.icon_image_view;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.icon_reorder;
      ImageView iconReorder = ViewBindings.findChildViewById(rootView, id);
      if (iconReorder == null) {
        break missingId;
      }

      id = R.id.search_options_layout;
      // The found view is assigned as a LinearLayout. A view of another type under this ID fails
      // the assignment with ClassCastException instead of breaking out.
      LinearLayout searchOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchOptionsLayout == null) {
        break missingId;
      }

      // rootView is passed as both the private root and favoriteItemRelativeLayout.
      return new ListItemFavoriteTripsearchBinding((RelativeLayout) rootView, arrivalStationName,
          departureStationName, favoriteItemRelativeLayout, iconDelete, iconImageView, iconReorder,
          searchOptionsLayout);
    }
    // Builds the message from the ID of the lookup that returned null, which is the value id held
    // when the break occurred.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
