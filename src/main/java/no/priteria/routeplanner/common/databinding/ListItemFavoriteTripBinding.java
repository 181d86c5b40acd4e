/*
 * Binds the favourite trip list row: a RelativeLayout root with station name and departure time
 * texts, three icons, and a LinearLayout for trip symbols. inflate builds list_item_favorite_trip
 * and delegates to bind, which checks seven child IDs in sequence. The root is also exposed as
 * favoriteItemRelativeLayout. An instance exists only after all seven children have been found.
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


public final class ListItemFavoriteTripBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView arrivalStationName;

  @NonNull
  public final TextView departureStationName;

  @NonNull
  public final TextView departureTimeText;

  /**
   * Same view as rootView; bind assigns it by casting the root, not by searching for a child.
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
  public final LinearLayout tripSymbolLayout;

  /**
   * Private, so every binding comes from bind and holds only non-null views.
   */
  private ListItemFavoriteTripBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView arrivalStationName, @NonNull TextView departureStationName,
      @NonNull TextView departureTimeText, @NonNull RelativeLayout favoriteItemRelativeLayout,
      @NonNull ImageView iconDelete, @NonNull ImageView iconImageView,
      @NonNull ImageView iconReorder, @NonNull LinearLayout tripSymbolLayout) {
    this.rootView = rootView;
    this.arrivalStationName = arrivalStationName;
    this.departureStationName = departureStationName;
    this.departureTimeText = departureTimeText;
    this.favoriteItemRelativeLayout = favoriteItemRelativeLayout;
    this.iconDelete = iconDelete;
    this.iconImageView = iconImageView;
    this.iconReorder = iconReorder;
    this.tripSymbolLayout = tripSymbolLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemFavoriteTripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemFavoriteTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so a root is never attached twice. With attachToParent
    // true, addView runs on parent, which must then be non-null.
    View root = inflater.inflate(R.layout.list_item_favorite_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemFavoriteTripBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      // The order of checks sets which ID is reported. If arrival_station_name and icon_reorder
      // are both missing, only arrival_station_name appears in the exception.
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

      id = R.id.departure_time_text;
      TextView departureTimeText = ViewBindings.findChildViewById(rootView, id);
      if (departureTimeText == null) {
        break missingId;
      }

      // The root cast sits after the three text lookups. If the root is not a RelativeLayout and a
      // text view is also missing, the missing-view exception is thrown first; otherwise
      // ClassCastException is thrown here.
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

      id = R.id.trip_symbol_layout;
      // tripSymbolLayout must be a LinearLayout in the layout. The lookup's generic return type is
      // checked only when assigned, so a different view type surfaces as ClassCastException rather
      // than a missing ID.
      LinearLayout tripSymbolLayout = ViewBindings.findChildViewById(rootView, id);
      if (tripSymbolLayout == null) {
        break missingId;
      }

      // rootView appears twice in this call, as the private root and as
      // favoriteItemRelativeLayout.
      return new ListItemFavoriteTripBinding((RelativeLayout) rootView, arrivalStationName,
          departureStationName, departureTimeText, favoriteItemRelativeLayout, iconDelete,
          iconImageView, iconReorder, tripSymbolLayout);
    }
    // id still holds the ID that failed, which getResourceName turns into a readable
    // package:id/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
