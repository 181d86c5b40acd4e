/*
 * Binds the dialog_via_point_delay layout, whose LinearLayout root holds a number picker and a
 * submit button. Both inflate overloads build the layout and delegate to bind, which finds the two
 * children by ID and throws if either is missing.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class DialogViaPointDelayBinding implements ViewBinding {
  /**
   * Typed as LinearLayout; bind casts the given root to it, so a root of another type fails with
   * ClassCastException.
   */
  private final LinearLayout rootView;

  public final NumberPicker routeplannerViaDelayPicker;

  public final Button routeplannerViaDelaySubmit;

  private DialogViaPointDelayBinding(LinearLayout rootView,
      NumberPicker routeplannerViaDelayPicker, Button routeplannerViaDelaySubmit) {
    this.rootView = rootView;
    this.routeplannerViaDelayPicker = routeplannerViaDelayPicker;
    this.routeplannerViaDelaySubmit = routeplannerViaDelaySubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogViaPointDelayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogViaPointDelayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the attach step below stays explicit; a true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_via_point_delay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogViaPointDelayBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    // Lookups run in order, picker first. If the picker is missing, the button is never searched
    // and id still holds the picker's ID for the message.
    missingId: {
      id = R.id.routeplanner_via_delay_picker;
      NumberPicker routeplannerViaDelayPicker = (NumberPicker) ViewBindings.findChildViewById(rootView, id);
      if (routeplannerViaDelayPicker == null) {
        break missingId;
      }

      id = R.id.routeplanner_via_delay_submit;
      Button routeplannerViaDelaySubmit = (Button) ViewBindings.findChildViewById(rootView, id);
      if (routeplannerViaDelaySubmit == null) {
        break missingId;
      }

      // The root cast comes only after both children are found, so a missing child is reported
      // before a wrong root type.
      return new DialogViaPointDelayBinding((LinearLayout) rootView, routeplannerViaDelayPicker,
          routeplannerViaDelaySubmit);
    }
    // Reached only through a break, so id is the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
