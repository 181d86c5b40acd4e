/*
 * Binds a bottom-sheet layout on a constraint root that shows booking details: online and phone
 * booking buttons, icons, a close image, several texts and a spacer view. Both inflate overloads
 * end in bind. bind looks up all ten children by id in field order and builds the binding only
 * when each is found. The first absent id is turned into its resource name in the thrown
 * NullPointerException.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BottomSheetBookingDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bookOnlineButton;

  @NonNull
  public final ImageView bookOnlineButtonIcon;

  @NonNull
  public final Button bookPhoneButton;

  @NonNull
  public final TextView bookingTimeText;

  @NonNull
  public final ImageView closeBottomSheet;

  @NonNull
  public final View containerStretcher;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView performerText;

  /**
   * Declared as a TextView, and bind casts the view with this id to TextView, so this field is not
   * the androidx Toolbar type used by the activity bindings.
   */
  @NonNull
  public final TextView toolbar;

  private BottomSheetBookingDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button bookOnlineButton, @NonNull ImageView bookOnlineButtonIcon,
      @NonNull Button bookPhoneButton, @NonNull TextView bookingTimeText,
      @NonNull ImageView closeBottomSheet, @NonNull View containerStretcher,
      @NonNull ImageView icon, @NonNull TextView label, @NonNull TextView performerText,
      @NonNull TextView toolbar) {
    this.rootView = rootView;
    this.bookOnlineButton = bookOnlineButton;
    this.bookOnlineButtonIcon = bookOnlineButtonIcon;
    this.bookPhoneButton = bookPhoneButton;
    this.bookingTimeText = bookingTimeText;
    this.closeBottomSheet = closeBottomSheet;
    this.containerStretcher = containerStretcher;
    this.icon = icon;
    this.label = label;
    this.performerText = performerText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetBookingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation uses parent only for layout params, and attachment happens afterwards when
   * attachToParent is true. A null parent is therefore valid only with false.
   */
  @NonNull
  public static BottomSheetBookingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_booking_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetBookingDetailsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Ten lookups run in sequence, each setting id first. If bookOnlineButtonIcon is missing,
    // bookOnlineButton has already been found, id equals R.id.bookOnlineButtonIcon at the break,
    // and later views such as label are never searched.
    missingId: {
      id = R.id.bookOnlineButton;
      // Each cast assumes the layout's class. A view found with the right id but the wrong type
      // throws ClassCastException instead of reaching the missing-view message.
      Button bookOnlineButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bookOnlineButton == null) {
        break missingId;
      }

      id = R.id.bookOnlineButtonIcon;
      ImageView bookOnlineButtonIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bookOnlineButtonIcon == null) {
        break missingId;
      }

      id = R.id.bookPhoneButton;
      Button bookPhoneButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (bookPhoneButton == null) {
        break missingId;
      }

      id = R.id.bookingTimeText;
      TextView bookingTimeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bookingTimeText == null) {
        break missingId;
      }

      id = R.id.closeBottomSheet;
      ImageView closeBottomSheet = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeBottomSheet == null) {
        break missingId;
      }

      id = R.id.containerStretcher;
      // No cast here, so a view of any class with this id satisfies the lookup; only null counts
      // as missing.
      View containerStretcher = ViewBindings.findChildViewById(rootView, id);
      if (containerStretcher == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.performerText;
      TextView performerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (performerText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      TextView toolbar = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reachable only after all ten lookups returned non-null. The root must be a
      // ConstraintLayout, or this cast throws.
      return new BottomSheetBookingDetailsBinding((ConstraintLayout) rootView, bookOnlineButton,
          bookOnlineButtonIcon, bookPhoneButton, bookingTimeText, closeBottomSheet,
          containerStretcher, icon, label, performerText, toolbar);
    }
    // Reached only through a break, so id holds the one lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
