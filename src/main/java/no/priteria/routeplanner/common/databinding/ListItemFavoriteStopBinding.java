/*
 * Binds the favourite stop list row: a RelativeLayout root with three icons (delete, image and
 * reorder) and two text views. inflate creates list_item_favorite_stop and passes its root to
 * bind. bind requires all five children and exposes the root twice: through getRoot and as
 * favoriteItemRelativeLayout.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class ListItemFavoriteStopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView. bind assigns the root here instead of searching for a child, so this
   * field cannot be missing.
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
  public final TextView linesStopsText;

  @NonNull
  public final TextView stopTitleText;

  /**
   * Private, so every instance has passed bind's checks for all five child views.
   */
  private ListItemFavoriteStopBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout favoriteItemRelativeLayout, @NonNull ImageView iconDelete,
      @NonNull ImageView iconImageView, @NonNull ImageView iconReorder,
      @NonNull TextView linesStopsText, @NonNull TextView stopTitleText) {
    this.rootView = rootView;
    this.favoriteItemRelativeLayout = favoriteItemRelativeLayout;
    this.iconDelete = iconDelete;
    this.iconImageView = iconImageView;
    this.iconReorder = iconReorder;
    this.linesStopsText = linesStopsText;
    this.stopTitleText = stopTitleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemFavoriteStopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemFavoriteStopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater create layout parameters, but attaching happens only
    // through addView, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_favorite_stop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemFavoriteStopBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      // The root is taken before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException before any missing ID can be reported. id is not yet assigned here, but
      // each break below follows an assignment, so id is always set when the block is left.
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

      id = R.id.lines_stops_text;
      TextView linesStopsText = ViewBindings.findChildViewById(rootView, id);
      if (linesStopsText == null) {
        break missingId;
      }

      id = R.id.stop_title_text;
      TextView stopTitleText = ViewBindings.findChildViewById(rootView, id);
      if (stopTitleText == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as favoriteItemRelativeLayout,
      // so both refer to the same view.
      return new ListItemFavoriteStopBinding((RelativeLayout) rootView, favoriteItemRelativeLayout,
          iconDelete, iconImageView, iconReorder, linesStopsText, stopTitleText);
    }
    // id holds the last ID tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
