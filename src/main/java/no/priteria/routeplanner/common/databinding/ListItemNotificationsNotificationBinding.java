/*
 * Binds the list_item_notifications_notification layout: a ConstraintLayout root with a bottom
 * label, a divider, a subtitle, a title and a time label. The inflate overloads produce the tree
 * and pass it to bind, which resolves the five children in order. Only after all five are found
 * does bind build the holder. Any missing child stops the process with a NullPointerException
 * naming that child's resource, so callers never receive a holder with an unset field.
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

public final class ListItemNotificationsNotificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the root itself, cast and stored a second time, so it and getRoot() return the same
   * view.
   */
  @NonNull
  public final ConstraintLayout notificationsChannelsButton;

  @NonNull
  public final TextView notificationsItemBottomLabel;

  @NonNull
  public final View notificationsItemDivider;

  @NonNull
  public final TextView notificationsItemSubtitle;

  @NonNull
  public final TextView notificationsItemTitle;

  @NonNull
  public final TextView notificationsTimeLabel;

  private ListItemNotificationsNotificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout notificationsChannelsButton,
      @NonNull TextView notificationsItemBottomLabel, @NonNull View notificationsItemDivider,
      @NonNull TextView notificationsItemSubtitle, @NonNull TextView notificationsItemTitle,
      @NonNull TextView notificationsTimeLabel) {
    this.rootView = rootView;
    this.notificationsChannelsButton = notificationsChannelsButton;
    this.notificationsItemBottomLabel = notificationsItemBottomLabel;
    this.notificationsItemDivider = notificationsItemDivider;
    this.notificationsItemSubtitle = notificationsItemSubtitle;
    this.notificationsItemTitle = notificationsItemTitle;
    this.notificationsTimeLabel = notificationsTimeLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNotificationsNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent, so it has no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNotificationsNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, as addView is called on it. Passing the parent
    // regardless gives the root layout params of the parent's type.
    View root = inflater.inflate(R.layout.list_item_notifications_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNotificationsNotificationBinding bind(@NonNull View rootView) {
    ConstraintLayout notificationsChannelsButton = (ConstraintLayout) rootView;

    // id keeps the last looked-up view ID so the error names the missing view.
    int id;
    // The lookup order is bottom label, divider, subtitle, title, time label. The first view that
    // is absent breaks out with id left at its value. For example, if the divider and the time
    // label are both missing, the error names only the divider.
    missingId: {
      id = R.id.notifications_item_bottom_label;
      TextView notificationsItemBottomLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemBottomLabel == null) {
        break missingId;
      }

      id = R.id.notifications_item_divider;
      // The divider is taken as a plain View with no cast, so it accepts any view type carrying
      // this id.
      View notificationsItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemDivider == null) {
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

      id = R.id.notifications_time_label;
      TextView notificationsTimeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationsTimeLabel == null) {
        break missingId;
      }

      return new ListItemNotificationsNotificationBinding((ConstraintLayout) rootView,
          notificationsChannelsButton, notificationsItemBottomLabel, notificationsItemDivider,
          notificationsItemSubtitle, notificationsItemTitle, notificationsTimeLabel);
    }
    // This is reached only through a break. The message gets the full resource name of the id that
    // failed, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
