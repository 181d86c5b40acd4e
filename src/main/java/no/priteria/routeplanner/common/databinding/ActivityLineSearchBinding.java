/*
 * Inflates the activity_line_search layout and binds six descendants to public final fields next
 * to its LinearLayout root: text views, an ImageView, an AutoCompleteTextView, a RecyclerView and
 * a Toolbar. bind looks them up in field order and throws on the first one missing. Both inflate
 * overloads lead into bind, so every returned binding has all six fields set.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;

public final class ActivityLineSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final TextView helpText;

  /**
   * Typed ImageView in both the field and the lookup, so the element with ID imageButton must be
   * an ImageView or a subclass.
   */
  @NonNull
  public final ImageView imageButton;

  @NonNull
  public final AutoCompleteTextView lineSearchView;

  @NonNull
  public final RecyclerView selectedLines;

  @NonNull
  public final Toolbar toolbar;

  private ActivityLineSearchBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyView,
      @NonNull TextView helpText, @NonNull ImageView imageButton,
      @NonNull AutoCompleteTextView lineSearchView, @NonNull RecyclerView selectedLines,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.helpText = helpText;
    this.imageButton = imageButton;
    this.lineSearchView = lineSearchView;
    this.selectedLines = selectedLines;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLineSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLineSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater apply the root's XML width and height using
    // the parent's layout parameter type while still returning the unattached root for bind.
    View root = inflater.inflate(R.layout.activity_line_search, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here, so a parent is
      // required in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLineSearchBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    // Worked case: for a layout that has empty_view and help_text but no imageButton, the third
    // lookup fails, id is R.id.imageButton, and line_search_view, selected_lines and toolbar are
    // never searched.
    missingId: {
      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.help_text;
      TextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      id = R.id.imageButton;
      ImageView imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.line_search_view;
      AutoCompleteTextView lineSearchView = ViewBindings.findChildViewById(rootView, id);
      if (lineSearchView == null) {
        break missingId;
      }

      id = R.id.selected_lines;
      RecyclerView selectedLines = ViewBindings.findChildViewById(rootView, id);
      if (selectedLines == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // emptyView and helpText are both TextView, so swapping them here would compile yet cross
      // the two fields; the order must follow the constructor.
      return new ActivityLineSearchBinding((LinearLayout) rootView, emptyView, helpText,
          imageButton, lineSearchView, selectedLines, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
