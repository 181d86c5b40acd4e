/*
 * Holds typed references to a LinearLayout root and its two children, a ProgressBar and a
 * TextView, from the more-trips layout. inflate turns the layout into views and hands the root to
 * bind. bind finds each child by id in declaration order and only then calls the private
 * constructor, so a binding that is returned never lacks a child.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import no.priteria.routeplanner.common.R;

public final class ViewMoreTripsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar loadMoreResultsSpinner;

  @NonNull
  public final TextView loadMoreResultsText;

  private ViewMoreTripsBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar loadMoreResultsSpinner, @NonNull TextView loadMoreResultsText) {
    this.rootView = rootView;
    this.loadMoreResultsSpinner = loadMoreResultsSpinner;
    this.loadMoreResultsText = loadMoreResultsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMoreTripsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, since the root is added to it after
   * inflation.
   */
  @NonNull
  public static ViewMoreTripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_more_trips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException carrying the name that Resources.getResourceName gives for the
   * missing id; for example, when only the text view is absent the message names
   * load_more_results_text, because id still holds the last id tried. A root that is not a
   * LinearLayout throws ClassCastException instead.
   */
  @NonNull
  public static ViewMoreTripsBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.load_more_results_spinner;
      ProgressBar loadMoreResultsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreResultsSpinner == null) {
        break missingId;
      }

      id = R.id.load_more_results_text;
      TextView loadMoreResultsText = ViewBindings.findChildViewById(rootView, id);
      if (loadMoreResultsText == null) {
        break missingId;
      }

      return new ViewMoreTripsBinding((LinearLayout) rootView, loadMoreResultsSpinner,
          loadMoreResultsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
