/*
 * Holds the list_item_notifications_date layout, whose root is itself the single TextView, so bind
 * needs no child lookups. The inflate overloads create the view and pass it to bind, which wraps
 * it in the holder.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;

public final class ListItemNotificationsDateBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * This refers to the same TextView as rootView, since the layout's root is this view.
   */
  @NonNull
  public final TextView notificationsItemTitle;

  private ListItemNotificationsDateBinding(@NonNull TextView rootView,
      @NonNull TextView notificationsItemTitle) {
    this.rootView = rootView;
    this.notificationsItemTitle = notificationsItemTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemNotificationsDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemNotificationsDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_notifications_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemNotificationsDateBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView". A root of any type other than TextView
    // fails at the cast below with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView notificationsItemTitle = (TextView) rootView;

    return new ListItemNotificationsDateBinding((TextView) rootView, notificationsItemTitle);
  }
}
