/*
 * Binds the layer selector list item: a LinearLayout root with a checkmark image and a title text.
 * inflate builds list_item_layer_selector and passes it to bind. bind requires both children and
 * throws, naming the first missing ID, when either is absent.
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


public final class ListItemLayerSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageviewLayerSelectorCheckmark;

  @NonNull
  public final TextView textviewLayerSelectorTitle;

  /**
   * Private, so both fields are guaranteed non-null by bind.
   */
  private ListItemLayerSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageviewLayerSelectorCheckmark,
      @NonNull TextView textviewLayerSelectorTitle) {
    this.rootView = rootView;
    this.imageviewLayerSelectorCheckmark = imageviewLayerSelectorCheckmark;
    this.textviewLayerSelectorTitle = textviewLayerSelectorTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemLayerSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemLayerSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, which needs a non-null parent if attachToParent is
    // true.
    View root = inflater.inflate(R.layout.list_item_layer_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemLayerSelectorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the ID of the first missing one is reported.
    int id;
    missingId: {
      // The checkmark is checked first, so if both views are missing the message names
      // imageview_layer_selector_checkmark.
      id = R.id.imageview_layer_selector_checkmark;
      ImageView imageviewLayerSelectorCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (imageviewLayerSelectorCheckmark == null) {
        break missingId;
      }

      id = R.id.textview_layer_selector_title;
      TextView textviewLayerSelectorTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewLayerSelectorTitle == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; another type throws ClassCastException after both
      // lookups have succeeded.
      return new ListItemLayerSelectorBinding((LinearLayout) rootView,
          imageviewLayerSelectorCheckmark, textviewLayerSelectorTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
