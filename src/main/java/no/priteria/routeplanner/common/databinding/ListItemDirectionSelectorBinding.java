/*
 * Binds the direction selector list item: a RelativeLayout root with three required TextViews for
 * station lines, station number and station title. inflate creates list_item_direction_selector
 * and delegates to bind. bind can also be called directly on a view that is already inflated. bind
 * checks the three IDs in a fixed order and throws on the first that is missing, so a returned
 * binding always holds all three views.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class ListItemDirectionSelectorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView directionSelectorStationLines;

  @NonNull
  public final TextView directionSelectorStationNumber;

  @NonNull
  public final TextView directionSelectorStationTitle;

  /**
   * Private, so the non-null fields are guaranteed by the checks in bind.
   */
  private ListItemDirectionSelectorBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView directionSelectorStationLines,
      @NonNull TextView directionSelectorStationNumber,
      @NonNull TextView directionSelectorStationTitle) {
    this.rootView = rootView;
    this.directionSelectorStationLines = directionSelectorStationLines;
    this.directionSelectorStationNumber = directionSelectorStationNumber;
    this.directionSelectorStationTitle = directionSelectorStationTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDirectionSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays detached until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDirectionSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_direction_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDirectionSelectorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      // The lookup order decides only which ID is reported. If both the lines view and the title
      // view are missing, the message names direction_selector_station_lines, because the block
      // stops at the first null.
      id = R.id.direction_selector_station_lines;
      TextView directionSelectorStationLines = ViewBindings.findChildViewById(rootView, id);
      if (directionSelectorStationLines == null) {
        break missingId;
      }

      id = R.id.direction_selector_station_number;
      TextView directionSelectorStationNumber = ViewBindings.findChildViewById(rootView, id);
      if (directionSelectorStationNumber == null) {
        break missingId;
      }

      id = R.id.direction_selector_station_title;
      TextView directionSelectorStationTitle = ViewBindings.findChildViewById(rootView, id);
      if (directionSelectorStationTitle == null) {
        break missingId;
      }

      // Assumes the layout root is a RelativeLayout; a different root type throws
      // ClassCastException here.
      return new ListItemDirectionSelectorBinding((RelativeLayout) rootView,
          directionSelectorStationLines, directionSelectorStationNumber,
          directionSelectorStationTitle);
    }
    // getResourceName turns the integer ID into its package:type/name form so the exception
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
