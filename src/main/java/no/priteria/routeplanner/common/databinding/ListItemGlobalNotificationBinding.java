/*
 * Binds the global notification list item: a LinearLayout root with a text view and two images, a
 * note image and a warning image. inflate creates list_item_global_notification and passes the
 * root to bind. bind throws if any of the three children cannot be found.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class ListItemGlobalNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView globalNotificationsText;

  @NonNull
  public final ImageView imageNote;

  @NonNull
  public final ImageView imageWarning;

  /**
   * Private, so each instance has passed bind's checks.
   */
  private ListItemGlobalNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView globalNotificationsText, @NonNull ImageView imageNote,
      @NonNull ImageView imageWarning) {
    this.rootView = rootView;
    this.globalNotificationsText = globalNotificationsText;
    this.imageNote = imageNote;
    this.imageWarning = imageWarning;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemGlobalNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemGlobalNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view. Attaching is done only by addView, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_global_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemGlobalNotificationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      // If several views are missing, the exception names only the first in this order: the text
      // view, then image_note, then image_warning.
      id = R.id.global_notifications_text;
      TextView globalNotificationsText = ViewBindings.findChildViewById(rootView, id);
      if (globalNotificationsText == null) {
        break missingId;
      }

      id = R.id.image_note;
      ImageView imageNote = ViewBindings.findChildViewById(rootView, id);
      if (imageNote == null) {
        break missingId;
      }

      id = R.id.image_warning;
      ImageView imageWarning = ViewBindings.findChildViewById(rootView, id);
      if (imageWarning == null) {
        break missingId;
      }

      // Assumes a LinearLayout root; another root type throws ClassCastException here, after all
      // three lookups have succeeded.
      return new ListItemGlobalNotificationBinding((LinearLayout) rootView,
          globalNotificationsText, imageNote, imageWarning);
    }
    // id still holds the ID of the failed lookup, so getResourceName yields its package:id/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
