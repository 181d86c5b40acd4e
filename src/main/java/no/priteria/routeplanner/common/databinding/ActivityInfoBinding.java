/*
 * Wraps the activity_info layout, whose root element is itself a WebView, and exposes that one
 * WebView both through getRoot and as the infoview field. bind does no child lookup, so it never
 * reports a missing view; it only checks for null and casts.
 */
package no.priteria.routeplanner.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import no.priteria.routeplanner.common.R;

public final class ActivityInfoBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView infoview;

  private ActivityInfoBinding(@NonNull WebView rootView, @NonNull WebView infoview) {
    this.rootView = rootView;
    this.infoview = infoview;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInfoBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // infoview and rootView refer to the same object; the cast throws ClassCastException if the
    // given view is not a WebView.
    WebView infoview = (WebView) rootView;

    return new ActivityInfoBinding((WebView) rootView, infoview);
  }
}
