/*
 * Inflates the activity_global_notifications layout and holds its LinearLayout root together with
 * a ListView and a Toolbar found by ID. Instances come only from bind, reached directly or through
 * either inflate overload, and exist only when both children were found.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;

public final class ActivityGlobalNotificationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView globalNotificationsList;

  @NonNull
  public final Toolbar toolbar;

  private ActivityGlobalNotificationsBinding(@NonNull LinearLayout rootView,
      @NonNull ListView globalNotificationsList, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.globalNotificationsList = globalNotificationsList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGlobalNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated with no parent and is not attached, so the caller must add getRoot() to
    // a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGlobalNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_global_notifications, parent, false);
    if (attachToParent) {
      // parent must be non-null here, because attachToParent being true leads straight to this
      // addView call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGlobalNotificationsBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    // Worked case: if global_notifications_list is present but toolbar is not, id equals
    // R.id.toolbar at the break and the exception message names the toolbar ID.
    missingId: {
      id = R.id.global_notifications_list;
      ListView globalNotificationsList = ViewBindings.findChildViewById(rootView, id);
      if (globalNotificationsList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityGlobalNotificationsBinding((LinearLayout) rootView,
          globalNotificationsList, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
