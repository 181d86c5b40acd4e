/*
 * Binds the stop-details departures layout: a LinearLayout root with fifteen descendants, among
 * them departure time and destination text, a transportation-type image and an occupancy image,
 * four row-and-text pairs, a note separator and a ViewStub. bind looks up all fifteen by id in
 * field order, which is alphabetical, and builds the binding only when every one is found. The
 * constructor is private, so bind is the single way to create the binding, and both inflate
 * methods end in it. Callers read the public fields directly, and all of them refer into the tree
 * under getRoot.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import no.priteria.routeplanner.common.R;

public final class ViewStopDetailsDeparturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * When inflated, a ViewStub replaces itself in its parent with the inflated layout; this field
   * keeps pointing at the stub, so views from that layout must be taken from what ViewStub.inflate
   * returns, since this binding has no fields for them.
   */
  @NonNull
  public final ViewStub bookingStub;

  @NonNull
  public final TextView departureStopName;

  /**
   * Each row and its text are separate lookups under the root, so bind succeeds whether or not the
   * text sits inside the row.
   */
  @NonNull
  public final LinearLayout deviationRow;

  @NonNull
  public final TextView deviationText;

  @NonNull
  public final LinearLayout fromDeviationRow;

  @NonNull
  public final TextView fromDeviationText;

  @NonNull
  public final LinearLayout fromNoteRow;

  @NonNull
  public final TextView fromNoteText;

  @NonNull
  public final ImageView imageTransportationType;

  @NonNull
  public final ImageView imageviewOccupancyIndicator;

  @NonNull
  public final LinearLayout noteRow;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView textDepartureTime;

  @NonNull
  public final TextView textRouteDestination;

  /**
   * Plain View type, so any widget with this id satisfies the lookup.
   */
  @NonNull
  public final View viewNoteSeparator;

  private ViewStopDetailsDeparturesBinding(@NonNull LinearLayout rootView,
      @NonNull ViewStub bookingStub, @NonNull TextView departureStopName,
      @NonNull LinearLayout deviationRow, @NonNull TextView deviationText,
      @NonNull LinearLayout fromDeviationRow, @NonNull TextView fromDeviationText,
      @NonNull LinearLayout fromNoteRow, @NonNull TextView fromNoteText,
      @NonNull ImageView imageTransportationType, @NonNull ImageView imageviewOccupancyIndicator,
      @NonNull LinearLayout noteRow, @NonNull TextView noteText, @NonNull TextView textDepartureTime,
      @NonNull TextView textRouteDestination, @NonNull View viewNoteSeparator) {
    this.rootView = rootView;
    this.bookingStub = bookingStub;
    this.departureStopName = departureStopName;
    this.deviationRow = deviationRow;
    this.deviationText = deviationText;
    this.fromDeviationRow = fromDeviationRow;
    this.fromDeviationText = fromDeviationText;
    this.fromNoteRow = fromNoteRow;
    this.fromNoteText = fromNoteText;
    this.imageTransportationType = imageTransportationType;
    this.imageviewOccupancyIndicator = imageviewOccupancyIndicator;
    this.noteRow = noteRow;
    this.noteText = noteText;
    this.textDepartureTime = textDepartureTime;
    this.textRouteDestination = textRouteDestination;
    this.viewNoteSeparator = viewNoteSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStopDetailsDeparturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStopDetailsDeparturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent for layout params but does not attach; the add below makes the root
    // a child of the parent only when asked, and bind then works on the same root either way.
    View root = inflater.inflate(R.layout.view_stop_details_departures, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each assignment from the generic lookup casts to the declared type, so a view of the wrong
   * type under an id, such as an ImageView under deviation_text, throws ClassCastException instead
   * of the missing-view error.
   */
  @NonNull
  public static ViewStopDetailsDeparturesBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Checked first, so the stub must still be in the tree; binding a root after the stub has
      // been inflated fails here unless the inflated view ends up with the booking_stub id.
      id = R.id.booking_stub;
      ViewStub bookingStub = ViewBindings.findChildViewById(rootView, id);
      if (bookingStub == null) {
        break missingId;
      }

      id = R.id.departure_stop_name;
      TextView departureStopName = ViewBindings.findChildViewById(rootView, id);
      if (departureStopName == null) {
        break missingId;
      }

      id = R.id.deviation_row;
      LinearLayout deviationRow = ViewBindings.findChildViewById(rootView, id);
      if (deviationRow == null) {
        break missingId;
      }

      id = R.id.deviation_text;
      TextView deviationText = ViewBindings.findChildViewById(rootView, id);
      if (deviationText == null) {
        break missingId;
      }

      id = R.id.from_deviation_row;
      LinearLayout fromDeviationRow = ViewBindings.findChildViewById(rootView, id);
      if (fromDeviationRow == null) {
        break missingId;
      }

      id = R.id.from_deviation_text;
      TextView fromDeviationText = ViewBindings.findChildViewById(rootView, id);
      if (fromDeviationText == null) {
        break missingId;
      }

      id = R.id.from_note_row;
      LinearLayout fromNoteRow = ViewBindings.findChildViewById(rootView, id);
      if (fromNoteRow == null) {
        break missingId;
      }

      id = R.id.from_note_text;
      TextView fromNoteText = ViewBindings.findChildViewById(rootView, id);
      if (fromNoteText == null) {
        break missingId;
      }

      id = R.id.image_transportation_type;
      ImageView imageTransportationType = ViewBindings.findChildViewById(rootView, id);
      if (imageTransportationType == null) {
        break missingId;
      }

      id = R.id.imageview_occupancy_indicator;
      ImageView imageviewOccupancyIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imageviewOccupancyIndicator == null) {
        break missingId;
      }

      id = R.id.note_row;
      LinearLayout noteRow = ViewBindings.findChildViewById(rootView, id);
      if (noteRow == null) {
        break missingId;
      }

      id = R.id.note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.text_departure_time;
      TextView textDepartureTime = ViewBindings.findChildViewById(rootView, id);
      if (textDepartureTime == null) {
        break missingId;
      }

      id = R.id.text_route_destination;
      TextView textRouteDestination = ViewBindings.findChildViewById(rootView, id);
      if (textRouteDestination == null) {
        break missingId;
      }

      id = R.id.view_note_separator;
      View viewNoteSeparator = ViewBindings.findChildViewById(rootView, id);
      if (viewNoteSeparator == null) {
        break missingId;
      }

      return new ViewStopDetailsDeparturesBinding((LinearLayout) rootView, bookingStub,
          departureStopName, deviationRow, deviationText, fromDeviationRow, fromDeviationText,
          fromNoteRow, fromNoteText, imageTransportationType, imageviewOccupancyIndicator, noteRow,
          noteText, textDepartureTime, textRouteDestination, viewNoteSeparator);
    }
    // With fifteen checks, only the first absent id is named; for example, if note_row and
    // note_text are both missing the message names note_row, and later ids such as
    // text_departure_time are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
