/*
 * Binds the list_item_notifications_spacer layout, which has no children to look up. The root
 * ConstraintLayout is the only view the holder exposes. The inflate overloads create the view and
 * pass it to bind, which checks the root and wraps it.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;

public final class ListItemNotificationsSpacerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root and passes it twice.
   */
  @NonNull
  public final ConstraintLayout notificationsChannelsButton;

  private ListItemNotificationsSpacerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout notificationsChannelsButton) {
    this.rootView = rootView;
    this.notificationsChannelsButton = notificationsChannelsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNotificationsSpacerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNotificationsSpacerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it afterwards.
    View root = inflater.inflate(R.layout.list_item_notifications_spacer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNotificationsSpacerBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView". A root that is not a ConstraintLayout
    // fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ConstraintLayout notificationsChannelsButton = (ConstraintLayout) rootView;

    return new ListItemNotificationsSpacerBinding((ConstraintLayout) rootView,
        notificationsChannelsButton);
  }
}
