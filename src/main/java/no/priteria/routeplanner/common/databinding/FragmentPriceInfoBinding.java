/*
 * Binds the fragment_price_info layout, a NestedScrollView root with a WebView and two TextViews.
 * bind finds all three by ID, casts each to its declared type, and throws a NullPointerException
 * naming the first absent ID.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.priteria.routeplanner.common.R;


public final class FragmentPriceInfoBinding implements ViewBinding {
  /**
   * Typed NestedScrollView; bind casts the given root to it after the child lookups succeed.
   */
  private final NestedScrollView rootView;

  public final TextView nopriceInfoView;

  /**
   * Typed WebView, so a view of another type under price_info_view fails with ClassCastException
   * in bind.
   */
  public final WebView priceInfoView;

  public final TextView priceNoteView;

  private FragmentPriceInfoBinding(NestedScrollView rootView, TextView nopriceInfoView,
      WebView priceInfoView, TextView priceNoteView) {
    this.rootView = rootView;
    this.nopriceInfoView = nopriceInfoView;
    this.priceInfoView = priceInfoView;
    this.priceNoteView = priceNoteView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPriceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPriceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attachment is done by the addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_price_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPriceInfoBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below when a required view is missing.
    int id;
    // Order is noprice_info_view, price_info_view, then price_note_view. If only the WebView is
    // missing, the first lookup succeeds, the break leaves id at R.id.price_info_view, and
    // price_note_view is never searched.
    missingId: {
      id = R.id.noprice_info_view;
      TextView nopriceInfoView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nopriceInfoView == null) {
        break missingId;
      }

      id = R.id.price_info_view;
      WebView priceInfoView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (priceInfoView == null) {
        break missingId;
      }

      id = R.id.price_note_view;
      TextView priceNoteView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (priceNoteView == null) {
        break missingId;
      }

      // The root cast comes only after all three children are found.
      return new FragmentPriceInfoBinding((NestedScrollView) rootView, nopriceInfoView,
          priceInfoView, priceNoteView);
    }
    // Reached only through a break, so id is the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
