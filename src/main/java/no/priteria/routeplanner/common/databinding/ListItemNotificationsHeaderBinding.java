/*
 * Binds the list_item_notifications_header layout, a ConstraintLayout that holds a divider view
 * and a title text view. The inflate overloads produce the view tree and route it through bind.
 * bind checks that both children exist before calling the private constructor. A missing child
 * ends in a NullPointerException that names its resource.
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

public final class ListItemNotificationsHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is an alias of rootView, because bind casts the root itself and passes it as both
   * arguments.
   */
  @NonNull
  public final ConstraintLayout notificationsChannelsButton;

  @NonNull
  public final View notificationsItemDivider;

  @NonNull
  public final TextView notificationsItemTitle;

  private ListItemNotificationsHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout notificationsChannelsButton,
      @NonNull View notificationsItemDivider, @NonNull TextView notificationsItemTitle) {
    this.rootView = rootView;
    this.notificationsChannelsButton = notificationsChannelsButton;
    this.notificationsItemDivider = notificationsItemDivider;
    this.notificationsItemTitle = notificationsItemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNotificationsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNotificationsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is then called on it. The parent
    // is passed here either way, so the layout params match its type.
    View root = inflater.inflate(R.layout.list_item_notifications_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNotificationsHeaderBinding bind(@NonNull View rootView) {
    ConstraintLayout notificationsChannelsButton = (ConstraintLayout) rootView;

    // id keeps the last looked-up view ID so the error names the missing view.
    int id;
    missingId: {
      id = R.id.notifications_item_divider;
      // The divider is kept as a plain View, so a view of any type with this id passes.
      View notificationsItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemDivider == null) {
        break missingId;
      }

      id = R.id.notifications_item_title;
      TextView notificationsItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (notificationsItemTitle == null) {
        break missingId;
      }

      return new ListItemNotificationsHeaderBinding((ConstraintLayout) rootView,
          notificationsChannelsButton, notificationsItemDivider, notificationsItemTitle);
    }
    // This is reached only via break. getResourceName turns id into a package:type/entry string
    // for the message, for example one ending in id/notifications_item_title when only the title
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
