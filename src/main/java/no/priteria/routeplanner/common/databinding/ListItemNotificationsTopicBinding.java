/*
 * Binds the list_item_notifications_topic layout: a ConstraintLayout root with a divider, a
 * subscription switch, a subtitle and a title. Both inflate overloads build the tree and pass it
 * to bind. bind resolves the four children in order and constructs the holder only once all are
 * present. A missing child stops binding with a NullPointerException naming its resource, so a
 * holder never has an unset field.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListItemNotificationsTopicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is an alias of rootView, since bind passes the cast root for both arguments.
   */
  @NonNull
  public final ConstraintLayout notificationsChannelsButton;

  @NonNull
  public final View notificationsItemDivider;

  /**
   * This is typed as SwitchCompat, so the layout's view with this id has to be a SwitchCompat or a
   * subclass of it, or bind fails at the cast.
   */
  @NonNull
  public final SwitchCompat notificationsItemSubscriptionsSwitch;

  @NonNull
  public final TextView notificationsItemSubtitle;

  @NonNull
  public final TextView notificationsItemTitle;

  private ListItemNotificationsTopicBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout notificationsChannelsButton,
      @NonNull View notificationsItemDivider,
      @NonNull SwitchCompat notificationsItemSubscriptionsSwitch,
      @NonNull TextView notificationsItemSubtitle, @NonNull TextView notificationsItemTitle) {
    this.rootView = rootView;
    this.notificationsChannelsButton = notificationsChannelsButton;
    this.notificationsItemDivider = notificationsItemDivider;
    this.notificationsItemSubscriptionsSwitch = notificationsItemSubscriptionsSwitch;
    this.notificationsItemSubtitle = notificationsItemSubtitle;
    this.notificationsItemTitle = notificationsItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNotificationsTopicBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNotificationsTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only for layout params. Attaching happens through
    // addView, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_notifications_topic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNotificationsTopicBinding bind(@NonNull View rootView) {
    ConstraintLayout notificationsChannelsButton = (ConstraintLayout) rootView;

    // id keeps the last looked-up view ID so the error names the missing view.
    int id;
    // The lookup order is divider, switch, subtitle, title. The first absent view breaks out with
    // id holding its value. For example, with the switch and the title both missing, the error
    // names the switch.
    missingId: {
      id = R.id.notifications_item_divider;
      View notificationsItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemDivider == null) {
        break missingId;
      }

      id = R.id.notifications_item_subscriptions_switch;
      // A view with this id of a type other than SwitchCompat throws a ClassCastException here
      // instead of reaching the missing-view path.
      SwitchCompat notificationsItemSubscriptionsSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemSubscriptionsSwitch == null) {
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

      return new ListItemNotificationsTopicBinding((ConstraintLayout) rootView,
          notificationsChannelsButton, notificationsItemDivider, notificationsItemSubscriptionsSwitch,
          notificationsItemSubtitle, notificationsItemTitle);
    }
    // The message carries the failing id's full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
