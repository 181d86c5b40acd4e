/*
 * Binds the list_item_notifications_notification_payload layout: a ConstraintLayout root with a
 * divider, a subtitle and a title. Either inflate overload builds the tree and delegates to bind.
 * bind checks the three children in order and only then calls the private constructor. A missing
 * child turns into a NullPointerException whose message carries that child's resource name.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemNotificationsNotificationPayloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is an alias of rootView, since bind passes the same cast root for both.
   */
  @NonNull
  public final ConstraintLayout notificationsChannelsButton;

  @NonNull
  public final View notificationsItemDivider;

  @NonNull
  public final TextView notificationsItemSubtitle;

  @NonNull
  public final TextView notificationsItemTitle;

  private ListItemNotificationsNotificationPayloadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout notificationsChannelsButton,
      @NonNull View notificationsItemDivider, @NonNull TextView notificationsItemSubtitle,
      @NonNull TextView notificationsItemTitle) {
    this.rootView = rootView;
    this.notificationsChannelsButton = notificationsChannelsButton;
    this.notificationsItemDivider = notificationsItemDivider;
    this.notificationsItemSubtitle = notificationsItemSubtitle;
    this.notificationsItemTitle = notificationsItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNotificationsNotificationPayloadBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the root detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNotificationsNotificationPayloadBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is supplied with attachToRoot false so the inflater can create matching layout
    // params. Attaching is done separately and needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.list_item_notifications_notification_payload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNotificationsNotificationPayloadBinding bind(@NonNull View rootView) {
    ConstraintLayout notificationsChannelsButton = (ConstraintLayout) rootView;

    // id keeps the last looked-up view ID so the error names the missing view.
    int id;
    // The lookups run divider, subtitle, title. The first absent view breaks out with id still set
    // to it, so a missing subtitle is reported even if the title is missing too.
    missingId: {
      id = R.id.notifications_item_divider;
      // The divider stays an untyped View, so a view of any type with this id satisfies the check.
      View notificationsItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemDivider == null) {
        break missingId;
      }

      id = R.id.notifications_item_subtitle;
      // A view with this id that is not a TextView fails with a ClassCastException rather than the
      // missing-view error.
      TextView notificationsItemSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemSubtitle == null) {
        break missingId;
      }

      id = R.id.notifications_item_title;
      TextView notificationsItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemTitle == null) {
        break missingId;
      }

      return new ListItemNotificationsNotificationPayloadBinding((ConstraintLayout) rootView,
          notificationsChannelsButton, notificationsItemDivider, notificationsItemSubtitle,
          notificationsItemTitle);
    }
    // getResourceName turns the failing id into a package:type/entry string, for example one
    // ending in id/notifications_item_divider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
