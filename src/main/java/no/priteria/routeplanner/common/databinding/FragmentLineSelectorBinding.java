/*
 * Binds the fragment_line_selector layout, a LinearLayout root with a ListView and a TextView
 * whose ID marks it as the stop name. Both inflate overloads end in bind, which resolves the two
 * children by ID and builds the binding only when both exist.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class FragmentLineSelectorBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ListView lineSelectorList;

  public final TextView lineSelectorStopName;

  /**
   * Private; only bind constructs it, after both lookups returned non-null views.
   */
  private FragmentLineSelectorBinding(LinearLayout rootView, ListView lineSelectorList,
      TextView lineSelectorStopName) {
    this.rootView = rootView;
    this.lineSelectorList = lineSelectorList;
    this.lineSelectorStopName = lineSelectorStopName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLineSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLineSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation, but attaching waits for the addView
    // below; attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_line_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLineSelectorBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    // If line_selector_list is absent, id keeps that value and line_selector_stop_name is never
    // searched.
    missingId: {
      id = R.id.line_selector_list;
      ListView lineSelectorList = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (lineSelectorList == null) {
        break missingId;
      }

      id = R.id.line_selector_stop_name;
      TextView lineSelectorStopName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lineSelectorStopName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both children are found; a root of another
      // type throws ClassCastException here.
      return new FragmentLineSelectorBinding((LinearLayout) rootView, lineSelectorList,
          lineSelectorStopName);
    }
    // Converts the numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
