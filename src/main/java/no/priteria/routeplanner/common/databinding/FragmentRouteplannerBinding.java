/*
 * Binds the fragment_routeplanner layout, a ScrollView root holding from and to text fields, a
 * search button, five cell views and a via-content view. Six of its fields are themselves
 * bindings. Each of those views is found by ID and then handed to ViewRouteplannerCellBinding.bind
 * or ViewRouteplannerViaCellBinding.bind, so one call yields a tree of bindings. All lookups
 * happen in bind in a fixed order, and the first missing view stops the whole build with an
 * exception naming its ID.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class FragmentRouteplannerBinding implements ViewBinding {
  private final ScrollView rootView;

  public final Button buttonRouteplannerSearch;

  /**
   * Same object as the root; bind assigns rootView directly rather than searching for it.
   */
  public final ScrollView fragmentRouteplanner;

  /**
   * Wraps the view found under routeplanner_date. The five ViewRouteplannerCellBinding fields
   * share one binding type but are built from different IDs.
   */
  public final ViewRouteplannerCellBinding routeplannerDate;

  public final ViewRouteplannerCellBinding routeplannerLines;

  public final ViewRouteplannerCellBinding routeplannerTransferTime;

  public final ViewRouteplannerCellBinding routeplannerTransportTypes;

  public final ViewRouteplannerCellBinding routeplannerVia;

  public final EditText textRouteplannerFrom;

  public final EditText textRouteplannerTo;

  /**
   * Built by a different binding type than the five cells, from the view under
   * view_routeplanner_via_content.
   */
  public final ViewRouteplannerViaCellBinding viewRouteplannerViaContent;

  /**
   * Private; bind passes the nested bindings it built, never the raw cell views.
   */
  private FragmentRouteplannerBinding(ScrollView rootView, Button buttonRouteplannerSearch,
      ScrollView fragmentRouteplanner, ViewRouteplannerCellBinding routeplannerDate,
      ViewRouteplannerCellBinding routeplannerLines,
      ViewRouteplannerCellBinding routeplannerTransferTime,
      ViewRouteplannerCellBinding routeplannerTransportTypes,
      ViewRouteplannerCellBinding routeplannerVia, EditText textRouteplannerFrom,
      EditText textRouteplannerTo, ViewRouteplannerViaCellBinding viewRouteplannerViaContent) {
    this.rootView = rootView;
    this.buttonRouteplannerSearch = buttonRouteplannerSearch;
    this.fragmentRouteplanner = fragmentRouteplanner;
    this.routeplannerDate = routeplannerDate;
    this.routeplannerLines = routeplannerLines;
    this.routeplannerTransferTime = routeplannerTransferTime;
    this.routeplannerTransportTypes = routeplannerTransportTypes;
    this.routeplannerVia = routeplannerVia;
    this.textRouteplannerFrom = textRouteplannerFrom;
    this.textRouteplannerTo = textRouteplannerTo;
    this.viewRouteplannerViaContent = viewRouteplannerViaContent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteplannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteplannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attachment waits for the addView below;
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_routeplanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteplannerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    // If routeplanner_lines is missing, the date cell has already been found and bound, but that
    // binding is discarded. id is R.id.routeplanner_lines at the break, and nothing after it is
    // looked up.
    missingId: {
      id = R.id.button_routeplanner_search;
      Button buttonRouteplannerSearch = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonRouteplannerSearch == null) {
        break missingId;
      }

      // Casting here, right after the button lookup, means a non-ScrollView root throws
      // ClassCastException before any cell is searched.
      ScrollView fragmentRouteplanner = (ScrollView) rootView;

      id = R.id.routeplanner_date;
      // Kept as a plain View with no cast, because only the nested bind below needs it.
      View routeplannerDate = ViewBindings.findChildViewById(rootView, id);
      if (routeplannerDate == null) {
        break missingId;
      }
      // The nested bind runs only after the null check, so it always receives a found view. Any
      // exception it throws leaves this method directly rather than through the missingId block.
      ViewRouteplannerCellBinding binding_routeplannerDate = ViewRouteplannerCellBinding.bind(routeplannerDate);

      id = R.id.routeplanner_lines;
      View routeplannerLines = ViewBindings.findChildViewById(rootView, id);
      if (routeplannerLines == null) {
        break missingId;
      }
      ViewRouteplannerCellBinding binding_routeplannerLines = ViewRouteplannerCellBinding.bind(routeplannerLines);

      id = R.id.routeplanner_transfer_time;
      View routeplannerTransferTime = ViewBindings.findChildViewById(rootView, id);
      if (routeplannerTransferTime == null) {
        break missingId;
      }
      ViewRouteplannerCellBinding binding_routeplannerTransferTime = ViewRouteplannerCellBinding.bind(routeplannerTransferTime);

      id = R.id.routeplanner_transport_types;
      View routeplannerTransportTypes = ViewBindings.findChildViewById(rootView, id);
      if (routeplannerTransportTypes == null) {
        break missingId;
      }
      ViewRouteplannerCellBinding binding_routeplannerTransportTypes = ViewRouteplannerCellBinding.bind(routeplannerTransportTypes);

      id = R.id.routeplanner_via;
      View routeplannerVia = ViewBindings.findChildViewById(rootView, id);
      if (routeplannerVia == null) {
        break missingId;
      }
      // The via cell uses the same binding type as the date, lines, transfer time and transport
      // type cells.
      ViewRouteplannerCellBinding binding_routeplannerVia = ViewRouteplannerCellBinding.bind(routeplannerVia);

      id = R.id.text_routeplanner_from;
      EditText textRouteplannerFrom = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (textRouteplannerFrom == null) {
        break missingId;
      }

      id = R.id.text_routeplanner_to;
      EditText textRouteplannerTo = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (textRouteplannerTo == null) {
        break missingId;
      }

      id = R.id.view_routeplanner_via_content;
      View viewRouteplannerViaContent = ViewBindings.findChildViewById(rootView, id);
      if (viewRouteplannerViaContent == null) {
        break missingId;
      }
      // The via-content view goes to ViewRouteplannerViaCellBinding, not to the cell binding used
      // for the five cells above.
      ViewRouteplannerViaCellBinding binding_viewRouteplannerViaContent = ViewRouteplannerViaCellBinding.bind(viewRouteplannerViaContent);

      // rootView is passed both as the root and, through fragmentRouteplanner, as a named field.
      return new FragmentRouteplannerBinding((ScrollView) rootView, buttonRouteplannerSearch,
          fragmentRouteplanner, binding_routeplannerDate, binding_routeplannerLines,
          binding_routeplannerTransferTime, binding_routeplannerTransportTypes,
          binding_routeplannerVia, textRouteplannerFrom, textRouteplannerTo,
          binding_viewRouteplannerViaContent);
    }
    // Reached only through a break; id names the first view in the lookup order that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
