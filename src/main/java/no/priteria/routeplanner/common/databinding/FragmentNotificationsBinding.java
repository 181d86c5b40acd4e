/*
 * Binds the fragment_notifications layout: a ConstraintLayout root with a CardView, three
 * TextViews whose IDs mark them as a dismissable message's text, action and dismiss button, a
 * RecyclerView, a TextView for when there are no messages, and a FrameLayout named progress.
 * inflate creates the tree and passes its root to bind. bind checks seven children in a fixed
 * order and stops at the first missing one. The binding keeps the root and all seven references as
 * final fields.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class FragmentNotificationsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Declared as TextView rather than Button, so any TextView under this ID binds, and a Button
   * would still cast because it extends TextView.
   */
  public final TextView messagesDismissableActionButton;

  public final CardView messagesDismissableContainer;

  /**
   * Like the action button, typed only as TextView; click handling is up to the code using this
   * binding.
   */
  public final TextView messagesDismissableDismissButton;

  public final TextView messagesDismissableText;

  public final RecyclerView messagesRecycler;

  public final TextView noMessagesView;

  /**
   * A FrameLayout under the ID progress; bind checks only that it exists and is a FrameLayout, not
   * what it contains.
   */
  public final FrameLayout progress;

  /**
   * Private, reached only from bind once all seven views are known to be non-null.
   */
  private FragmentNotificationsBinding(ConstraintLayout rootView,
      TextView messagesDismissableActionButton, CardView messagesDismissableContainer,
      TextView messagesDismissableDismissButton, TextView messagesDismissableText,
      RecyclerView messagesRecycler, TextView noMessagesView, FrameLayout progress) {
    this.rootView = rootView;
    this.messagesDismissableActionButton = messagesDismissableActionButton;
    this.messagesDismissableContainer = messagesDismissableContainer;
    this.messagesDismissableDismissButton = messagesDismissableDismissButton;
    this.messagesDismissableText = messagesDismissableText;
    this.messagesRecycler = messagesRecycler;
    this.noMessagesView = noMessagesView;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching waits for the explicit addView below;
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationsBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    // Lookups go action button, container, dismiss button, text, recycler, no-messages view, then
    // progress. If only progress is absent, six lookups succeed and are discarded, id equals
    // R.id.progress at the break, and the message names it.
    missingId: {
      id = R.id.messages_dismissable_action_button;
      TextView messagesDismissableActionButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messagesDismissableActionButton == null) {
        break missingId;
      }

      id = R.id.messages_dismissable_container;
      // A view under this ID that is not a CardView throws ClassCastException here instead of the
      // missing-view error.
      CardView messagesDismissableContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (messagesDismissableContainer == null) {
        break missingId;
      }

      id = R.id.messages_dismissable_dismiss_button;
      TextView messagesDismissableDismissButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messagesDismissableDismissButton == null) {
        break missingId;
      }

      id = R.id.messages_dismissable_text;
      TextView messagesDismissableText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messagesDismissableText == null) {
        break missingId;
      }

      id = R.id.messages_recycler;
      RecyclerView messagesRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (messagesRecycler == null) {
        break missingId;
      }

      id = R.id.no_messages_view;
      TextView noMessagesView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noMessagesView == null) {
        break missingId;
      }

      id = R.id.progress;
      FrameLayout progress = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root cast comes last, after all seven children are found, so a missing child is always
      // reported before a wrong root type.
      return new FragmentNotificationsBinding((ConstraintLayout) rootView,
          messagesDismissableActionButton, messagesDismissableContainer,
          messagesDismissableDismissButton, messagesDismissableText, messagesRecycler,
          noMessagesView, progress);
    }
    // Reached only through a break; getResourceName gives the readable name of the failed ID for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
