/*
 * Binds the note layout: a LinearLayout root with an info icon, a warning icon and a text view.
 * bind sets the root field first, then looks up the three children in order (info icon, text, warn
 * icon), stops at the first absent one and reports its resource name. Callers get one binding
 * whose fields all refer into the view tree returned by getRoot.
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

public final class ViewNoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind assigns it from the cast root, not from an id lookup.
   */
  @NonNull
  public final LinearLayout tripPointTransportationTypeContainer;

  @NonNull
  public final ImageView viewNoteInfoIcon;

  @NonNull
  public final TextView viewNoteText;

  @NonNull
  public final ImageView viewNoteWarnIcon;

  private ViewNoteBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout tripPointTransportationTypeContainer,
      @NonNull ImageView viewNoteInfoIcon, @NonNull TextView viewNoteText,
      @NonNull ImageView viewNoteWarnIcon) {
    this.rootView = rootView;
    this.tripPointTransportationTypeContainer = tripPointTransportationTypeContainer;
    this.viewNoteInfoIcon = viewNoteInfoIcon;
    this.viewNoteText = viewNoteText;
    this.viewNoteWarnIcon = viewNoteWarnIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout params; with the one-argument form it is null, so the root
   * is inflated detached.
   */
  @NonNull
  public static ViewNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNoteBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of the wrong type throws ClassCastException
      // even when all children exist.
      LinearLayout tripPointTransportationTypeContainer = (LinearLayout) rootView;

      id = R.id.view_note_info_icon;
      ImageView viewNoteInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewNoteInfoIcon == null) {
        break missingId;
      }

      id = R.id.view_note_text;
      TextView viewNoteText = ViewBindings.findChildViewById(rootView, id);
      if (viewNoteText == null) {
        break missingId;
      }

      id = R.id.view_note_warn_icon;
      ImageView viewNoteWarnIcon = ViewBindings.findChildViewById(rootView, id);
      if (viewNoteWarnIcon == null) {
        break missingId;
      }

      return new ViewNoteBinding((LinearLayout) rootView,
          tripPointTransportationTypeContainer, viewNoteInfoIcon, viewNoteText, viewNoteWarnIcon);
    }
    // For example, if view_note_text is absent the checks stop at that step with id =
    // R.id.view_note_text, and view_note_warn_icon is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
