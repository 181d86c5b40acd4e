/*
 * Binds the no-departures layout: a LinearLayout root and one TextView found by id. The root
 * appears twice, as the value of getRoot and as the public field viewNoDepartures, and both are
 * the same object. bind checks the text view before building the binding, so a missing one fails
 * at bind time rather than on first use.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import no.priteria.routeplanner.common.R;

public final class ViewNoDeparturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView noDepartureText;

  /**
   * Not looked up by id: it is rootView cast to LinearLayout, since the child lookup searches only
   * below the root.
   */
  @NonNull
  public final LinearLayout viewNoDepartures;

  private ViewNoDeparturesBinding(@NonNull LinearLayout rootView, @NonNull TextView noDepartureText,
      @NonNull LinearLayout viewNoDepartures) {
    this.rootView = rootView;
    this.noDepartureText = noDepartureText;
    this.viewNoDepartures = viewNoDepartures;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNoDeparturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNoDeparturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_no_departures, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNoDeparturesBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.no_departure_text;
      TextView noDepartureText = ViewBindings.findChildViewById(rootView, id);
      if (noDepartureText == null) {
        break missingId;
      }

      // A failed cast here throws ClassCastException, not the missing-view error below.
      LinearLayout viewNoDepartures = (LinearLayout) rootView;

      return new ViewNoDeparturesBinding((LinearLayout) rootView, noDepartureText,
          viewNoDepartures);
    }
    // Reached only after the break, with id equal to R.id.no_departure_text, the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
