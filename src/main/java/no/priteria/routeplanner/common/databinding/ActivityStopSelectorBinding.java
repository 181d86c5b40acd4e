/*
 * Exposes the views of a stop-selection screen built on a linear root: a toolbar, an image view,
 * two buttons and an autocomplete text field. Either inflate method produces the root and passes
 * it to bind. bind resolves the five children in order and throws naming the first id it cannot
 * find; otherwise the binding holds all five.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityStopSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageButton;

  @NonNull
  public final Button selectorLocation;

  @NonNull
  public final Button selectorMap;

  @NonNull
  public final AutoCompleteTextView selectorTextsearch;

  @NonNull
  public final Toolbar toolbar;

  private ActivityStopSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageButton, @NonNull Button selectorLocation,
      @NonNull Button selectorMap, @NonNull AutoCompleteTextView selectorTextsearch,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.imageButton = imageButton;
    this.selectorLocation = selectorLocation;
    this.selectorMap = selectorMap;
    this.selectorTextsearch = selectorTextsearch;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStopSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout params during inflation. The view is attached only afterwards and only
   * when attachToParent is true, so passing true with a null parent is not allowed.
   */
  @NonNull
  public static ActivityStopSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_stop_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStopSelectorBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Each lookup assigns id before searching, so on a break id still holds the failing view's id.
    // The final cast of rootView to LinearLayout throws ClassCastException if the root has another
    // type.
    missingId: {
      id = R.id.imageButton;
      ImageView imageButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.selector_location;
      Button selectorLocation = (Button) ViewBindings.findChildViewById(rootView, id);
      if (selectorLocation == null) {
        break missingId;
      }

      id = R.id.selector_map;
      Button selectorMap = (Button) ViewBindings.findChildViewById(rootView, id);
      if (selectorMap == null) {
        break missingId;
      }

      // A view with this id but of another class raises ClassCastException here, not the
      // missing-view error below.
      id = R.id.selector_textsearch;
      AutoCompleteTextView selectorTextsearch = (AutoCompleteTextView) ViewBindings.findChildViewById(rootView, id);
      if (selectorTextsearch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityStopSelectorBinding((LinearLayout) rootView, imageButton, selectorLocation,
          selectorMap, selectorTextsearch, toolbar);
    }
    // If selector_map is absent, imageButton and selectorLocation are found first, the break
    // leaves id at R.id.selector_map, and the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
