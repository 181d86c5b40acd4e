/*
 * Inflates the activity_analytics_info layout and holds typed references to its LinearLayout root
 * and its single SwitchCompat child, which is found by ID. Both inflate overloads end in bind, and
 * bind is also the entry point when the view tree already exists. A binding is returned only when
 * the required child is present, so callers can read the public field without a null check.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;

public final class ActivityAnalyticsInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat switch1;

  private ActivityAnalyticsInfoBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat switch1) {
    this.rootView = rootView;
    this.switch1 = switch1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAnalyticsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent, so the root's XML layout parameters are not
    // resolved against any container and the root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAnalyticsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater returns the inflated root itself rather than the parent, which
    // bind needs; a non-null parent still supplies the layout parameters, and attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.activity_analytics_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAnalyticsInfoBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.switch1;
      SwitchCompat switch1 = ViewBindings.findChildViewById(rootView, id);
      if (switch1 == null) {
        break missingId;
      }

      return new ActivityAnalyticsInfoBinding((LinearLayout) rootView, switch1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
