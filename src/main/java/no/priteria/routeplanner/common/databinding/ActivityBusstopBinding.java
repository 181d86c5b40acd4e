/*
 * Inflates the activity_busstop layout and gathers nine descendant views of mixed types into
 * public final fields beside its LinearLayout root. Instances are created only through bind, which
 * the inflate overloads call after inflating and which callers may use directly on an existing
 * tree. bind either fills every field or throws, so no field is ever null on a returned instance.
 * The fields are set once in the private constructor, and the binding keeps no other state.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;

public final class ActivityBusstopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout busstopButtons;

  @NonNull
  public final SwipeRefreshLayout busstopSwipe;

  @NonNull
  public final Button buttonUseDeparture;

  @NonNull
  public final Button buttonUseDestination;

  @NonNull
  public final LinearLayout layoutMoreDepartures;

  /**
   * Declared as a Button, and bind assigns the view found for text_more_departures to it, so that
   * layout element must be a Button or a subclass or the assignment throws ClassCastException.
   */
  @NonNull
  public final Button textMoreDepartures;

  @NonNull
  public final TextView textRouteplanner;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout viewNextDeparture;

  private ActivityBusstopBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout busstopButtons, @NonNull SwipeRefreshLayout busstopSwipe,
      @NonNull Button buttonUseDeparture, @NonNull Button buttonUseDestination,
      @NonNull LinearLayout layoutMoreDepartures, @NonNull Button textMoreDepartures,
      @NonNull TextView textRouteplanner, @NonNull Toolbar toolbar,
      @NonNull LinearLayout viewNextDeparture) {
    this.rootView = rootView;
    this.busstopButtons = busstopButtons;
    this.busstopSwipe = busstopSwipe;
    this.buttonUseDeparture = buttonUseDeparture;
    this.buttonUseDestination = buttonUseDestination;
    this.layoutMoreDepartures = layoutMoreDepartures;
    this.textMoreDepartures = textMoreDepartures;
    this.textRouteplanner = textRouteplanner;
    this.toolbar = toolbar;
    this.viewNextDeparture = viewNextDeparture;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBusstopBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the returned root belongs to no hierarchy, and the
    // caller must add getRoot() somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBusstopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_busstop, parent, false);
    // A true attachToParent requires a non-null parent, because addView is then called on it; the
    // root is appended as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBusstopBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    // Worked case: if busstop_buttons and busstop_swipe are found but button_use_departure is not,
    // id still holds R.id.button_use_departure at the break, the remaining six lookups are
    // skipped, and the exception names that ID.
    missingId: {
      id = R.id.busstop_buttons;
      RelativeLayout busstopButtons = ViewBindings.findChildViewById(rootView, id);
      if (busstopButtons == null) {
        break missingId;
      }

      id = R.id.busstop_swipe;
      SwipeRefreshLayout busstopSwipe = ViewBindings.findChildViewById(rootView, id);
      if (busstopSwipe == null) {
        break missingId;
      }

      id = R.id.button_use_departure;
      Button buttonUseDeparture = ViewBindings.findChildViewById(rootView, id);
      if (buttonUseDeparture == null) {
        break missingId;
      }

      id = R.id.button_use_destination;
      Button buttonUseDestination = ViewBindings.findChildViewById(rootView, id);
      if (buttonUseDestination == null) {
        break missingId;
      }

      id = R.id.layout_more_departures;
      LinearLayout layoutMoreDepartures = ViewBindings.findChildViewById(rootView, id);
      if (layoutMoreDepartures == null) {
        break missingId;
      }

      id = R.id.text_more_departures;
      Button textMoreDepartures = ViewBindings.findChildViewById(rootView, id);
      if (textMoreDepartures == null) {
        break missingId;
      }

      id = R.id.text_routeplanner;
      TextView textRouteplanner = ViewBindings.findChildViewById(rootView, id);
      if (textRouteplanner == null) {
        break missingId;
      }

      // R.id.toolbar is the same ID the other bindings here look up, but each search runs only
      // within the given rootView's tree, so layouts do not interfere.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_next_departure;
      LinearLayout viewNextDeparture = ViewBindings.findChildViewById(rootView, id);
      if (viewNextDeparture == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only after all nine lookups succeed; a root of any other
      // type throws ClassCastException here instead of the missing-view error.
      return new ActivityBusstopBinding((LinearLayout) rootView, busstopButtons, busstopSwipe,
          buttonUseDeparture, buttonUseDestination, layoutMoreDepartures, textMoreDepartures,
          textRouteplanner, toolbar, viewNextDeparture);
    }
    // getResourceName turns the numeric ID left in id into its package:type/entry name, so the
    // message shows a readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
