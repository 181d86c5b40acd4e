/*
 * Binds the list_item_notifications_navigation layout: a ConstraintLayout root with a divider, an
 * icon, a subtitle and a title. Both inflate overloads build the views and go through bind. bind
 * looks the four children up in a fixed order and constructs the holder only when all are found.
 * Every field is final and set once, so a holder keeps pointing at the tree it was bound to.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemNotificationsNavigationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView; bind passes the cast root for both arguments.
   */
  @NonNull
  public final ConstraintLayout notificationsChannelsButton;

  @NonNull
  public final View notificationsItemDivider;

  @NonNull
  public final ImageView notificationsItemIcon;

  @NonNull
  public final TextView notificationsItemSubtitle;

  @NonNull
  public final TextView notificationsItemTitle;

  private ListItemNotificationsNavigationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout notificationsChannelsButton,
      @NonNull View notificationsItemDivider, @NonNull ImageView notificationsItemIcon,
      @NonNull TextView notificationsItemSubtitle, @NonNull TextView notificationsItemTitle) {
    this.rootView = rootView;
    this.notificationsChannelsButton = notificationsChannelsButton;
    this.notificationsItemDivider = notificationsItemDivider;
    this.notificationsItemIcon = notificationsItemIcon;
    this.notificationsItemSubtitle = notificationsItemSubtitle;
    this.notificationsItemTitle = notificationsItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNotificationsNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    // With parentless inflation, the root gets no parent-derived layout params and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNotificationsNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Handing the parent to the inflater with attachToRoot false lets the inflater size the layout
    // params for that parent. Attaching happens only through the explicit addView, which requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.list_item_notifications_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNotificationsNavigationBinding bind(@NonNull View rootView) {
    ConstraintLayout notificationsChannelsButton = (ConstraintLayout) rootView;

    // id keeps the last looked-up view ID so the error names the missing view.
    int id;
    // The lookups run divider, icon, subtitle, title. The first absent view breaks out with id
    // holding its value, so with both icon and title missing only the icon is named.
    missingId: {
      id = R.id.notifications_item_divider;
      View notificationsItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemDivider == null) {
        break missingId;
      }

      id = R.id.notifications_item_icon;
      // The result is cast to ImageView, so a view with this id but of another type raises a
      // ClassCastException instead of the missing-view error.
      ImageView notificationsItemIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemIcon == null) {
        break missingId;
      }

      id = R.id.notifications_item_subtitle;
      TextView notificationsItemSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemSubtitle == null) {
        break missingId;
      }

      id = R.id.notifications_item_title;
      TextView notificationsItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemTitle == null) {
        break missingId;
      }

      return new ListItemNotificationsNavigationBinding((ConstraintLayout) rootView,
          notificationsChannelsButton, notificationsItemDivider, notificationsItemIcon,
          notificationsItemSubtitle, notificationsItemTitle);
    }
    // getResourceName expands the failing id into a package:type/entry name, for example one
    // ending in id/notifications_item_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
