/*
 * Holds typed references to the views of the dialog_date_time_picker layout: a radio group with
 * departure and arrival radio buttons, a switch, a date picker and a time picker. Callers either
 * inflate the layout through one of the inflate overloads or pass an already inflated root to
 * bind, and both routes end in bind. bind looks up every child by ID and fails fast if any one is
 * absent. The fields are final and set once in the private constructor, so a binding keeps
 * pointing at the view tree it was built from.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class DialogDateTimePickerBinding implements ViewBinding {
  /**
   * Kept as a plain View with no cast, so the layout's root may be any view type.
   */
  private final View rootView;

  public final RadioGroup dateDepartureArrival;

  public final RadioButton datetimeArrival;

  public final Switch datetimeDateIsNow;

  public final DatePicker datetimeDatePicker;

  public final RadioButton datetimeDeparture;

  public final TimePicker datetimeTimePicker;

  /**
   * Private so that instances come only from bind, which has already checked every view argument
   * for null.
   */
  private DialogDateTimePickerBinding(View rootView, RadioGroup dateDepartureArrival,
      RadioButton datetimeArrival, Switch datetimeDateIsNow, DatePicker datetimeDatePicker,
      RadioButton datetimeDeparture, TimePicker datetimeTimePicker) {
    this.rootView = rootView;
    this.dateDepartureArrival = dateDepartureArrival;
    this.datetimeArrival = datetimeArrival;
    this.datetimeDateIsNow = datetimeDateIsNow;
    this.datetimeDatePicker = datetimeDatePicker;
    this.datetimeDeparture = datetimeDeparture;
    this.datetimeTimePicker = datetimeTimePicker;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDateTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a container; the overload
    // below handles the parent case.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDateTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params from it, but attachment is
    // false here and done by hand below, so inflate returns the inflated root rather than the
    // parent. A true attachToParent requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_date_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDateTimePickerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    // The labelled block lets any failed lookup jump straight past the constructor call, and id
    // holds the ID last tried. For example, if datetime_arrival is absent, id equals
    // R.id.datetime_arrival at the break, the switch and both pickers are never looked up, and the
    // message names that ID.
    missingId: {
      id = R.id.date_departure_arrival;
      // A view found under this ID but of another type throws ClassCastException here, not the
      // missing-view error below.
      RadioGroup dateDepartureArrival = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (dateDepartureArrival == null) {
        break missingId;
      }

      id = R.id.datetime_arrival;
      RadioButton datetimeArrival = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (datetimeArrival == null) {
        break missingId;
      }

      id = R.id.datetime_date_is_now;
      Switch datetimeDateIsNow = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (datetimeDateIsNow == null) {
        break missingId;
      }

      id = R.id.datetime_date_picker;
      DatePicker datetimeDatePicker = (DatePicker) ViewBindings.findChildViewById(rootView, id);
      if (datetimeDatePicker == null) {
        break missingId;
      }

      id = R.id.datetime_departure;
      RadioButton datetimeDeparture = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (datetimeDeparture == null) {
        break missingId;
      }

      id = R.id.datetime_time_picker;
      TimePicker datetimeTimePicker = (TimePicker) ViewBindings.findChildViewById(rootView, id);
      if (datetimeTimePicker == null) {
        break missingId;
      }

      return new DialogDateTimePickerBinding(rootView, dateDepartureArrival, datetimeArrival,
          datetimeDateIsNow, datetimeDatePicker, datetimeDeparture, datetimeTimePicker);
    }
    // Reached only through a break; getResourceName turns the integer ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
