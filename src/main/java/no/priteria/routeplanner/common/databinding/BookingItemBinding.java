/*
 * Wraps a single booking row layout: a linear root holding an icon, a text and a chevron image.
 * The root doubles as the bookingRow field. bind resolves the three children by id and fails
 * naming the first one that is absent.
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

import no.priteria.routeplanner.common.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BookingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bookingChevron;

  @NonNull
  public final ImageView bookingIcon;

  /**
   * Same object as rootView and getRoot, assigned by casting rather than by a lookup.
   */
  @NonNull
  public final LinearLayout bookingRow;

  @NonNull
  public final TextView bookingText;

  private BookingItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView bookingChevron,
      @NonNull ImageView bookingIcon, @NonNull LinearLayout bookingRow, @NonNull TextView bookingText) {
    this.rootView = rootView;
    this.bookingChevron = bookingChevron;
    this.bookingIcon = bookingIcon;
    this.bookingRow = bookingRow;
    this.bookingText = bookingText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater derive layout params for the row without attaching it.
   * attachToParent true then adds the row and needs a non-null parent.
   */
  @NonNull
  public static BookingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.booking_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookingItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.booking_chevron;
      ImageView bookingChevron = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bookingChevron == null) {
        break missingId;
      }

      id = R.id.booking_icon;
      ImageView bookingIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bookingIcon == null) {
        break missingId;
      }

      // This step sits between lookups but never breaks, so bookingRow is never the missing view.
      // Only the chevron, icon and text ids can end up in the message.
      LinearLayout bookingRow = (LinearLayout) rootView;

      id = R.id.booking_text;
      TextView bookingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bookingText == null) {
        break missingId;
      }

      return new BookingItemBinding((LinearLayout) rootView, bookingChevron, bookingIcon,
          bookingRow, bookingText);
    }
    // With booking_icon absent, the chevron lookup succeeds, id is left at R.id.booking_icon, and
    // the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
