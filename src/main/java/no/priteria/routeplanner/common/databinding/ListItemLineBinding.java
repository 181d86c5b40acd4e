/*
 * Wraps the list_item_line layout, whose root is a RelativeLayout, and exposes its two icons and
 * two text views as typed final fields. Both inflate overloads create the view tree and hand it to
 * bind. bind can also be called directly on a tree inflated elsewhere. It looks each child up by
 * id and builds the holder through the private constructor, so a holder only exists once every
 * required view has been found.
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

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemLineBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root and passes it for both
   * arguments.
   */
  @NonNull
  public final RelativeLayout favoriteItemRelativeLayout;

  @NonNull
  public final ImageView iconDelete;

  @NonNull
  public final ImageView iconTrafficType;

  @NonNull
  public final TextView lineDestinations;

  @NonNull
  public final TextView lineName;

  private ListItemLineBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout favoriteItemRelativeLayout, @NonNull ImageView iconDelete,
      @NonNull ImageView iconTrafficType, @NonNull TextView lineDestinations,
      @NonNull TextView lineName) {
    this.rootView = rootView;
    this.favoriteItemRelativeLayout = favoriteItemRelativeLayout;
    this.iconDelete = iconDelete;
    this.iconTrafficType = iconTrafficType;
    this.lineDestinations = lineDestinations;
    this.lineName = lineName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLineBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when attaching is off, so the inflater can build layout params for
    // the parent's type. Attaching is left to the next step. attachToParent true needs a non-null
    // parent because addView is called on it.
    View root = inflater.inflate(R.layout.list_item_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLineBinding bind(@NonNull View rootView) {
    RelativeLayout favoriteItemRelativeLayout = (RelativeLayout) rootView;

    // id keeps the last looked-up view ID so the error names the missing view.
    int id;
    // The lookups run in order. The first one that finds nothing breaks out with id still holding
    // that view's id. For example, if icon_delete and line_name are both absent, only icon_delete
    // is reported.
    missingId: {
      id = R.id.icon_delete;
      ImageView iconDelete = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconDelete == null) {
        break missingId;
      }

      id = R.id.icon_traffic_type;
      ImageView iconTrafficType = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconTrafficType == null) {
        break missingId;
      }

      id = R.id.line_destinations;
      TextView lineDestinations = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lineDestinations == null) {
        break missingId;
      }

      id = R.id.line_name;
      TextView lineName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lineName == null) {
        break missingId;
      }

      return new ListItemLineBinding((RelativeLayout) rootView, favoriteItemRelativeLayout,
          iconDelete, iconTrafficType, lineDestinations, lineName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
