/*
 * Text view that fills one of two string templates with place names and shows the result after
 * markup parsing. Three entry points take a route selection, raw name and detail strings, or a
 * geography snapshot. Each picks which values are present, formats shortTextRes or longTextRes,
 * and returns whether any text was set. On a false result the current text is left unchanged.
 */
package no.ralmelin.android.gui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import model.RouteSelection;

import no.welvador.android.R;

import e.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tb.FontUtils;
import tb.Markup;

import za.GeographySnapshot;

public final class DynamicDescriptionView extends AppCompatTextView {

  public static final Logger LOG = LoggerFactory.getLogger(DynamicDescriptionView.class);

  /**
   * shortTextRes takes two format arguments and longTextRes takes four.
   */
  public int shortTextRes;
  public int longTextRes;

  public DynamicDescriptionView(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.textViewStyle);

    FontUtils.setFont(this, R.font.roboto_light);
    shortTextRes = R.string.view_dynamic_description_short;
    longTextRes = R.string.view_dynamic_description_long;
  }

  private void setDynamicDescription(CharSequence text) {
    // In right-to-left layouts each newline becomes a space and each carriage return is dropped,
    // which keeps the text on one line.
    if (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
      text = TextUtils.replace(text, new String[] { "\n", "\r" }, new CharSequence[] { " ", "" });
    }

    setText(text);
  }

  /**
   * A stop name is preferred over a zone name at each end; if either end has neither, nothing is
   * set and false is returned.
   */
  public boolean setDescriptionFromRange(final RouteSelection selection) {
    if (selection == null) {
      return false;
    }

    String selectedFrom = null;
    String selectedTo = null;

    final RouteSelection.Place departureStop = selection.getDepartureStop();
    final RouteSelection.Place departureZone = selection.getDepartureZone();
    if (departureStop != null) {
      selectedFrom = departureStop.getName();
    } else if (departureZone != null) {
      selectedFrom = departureZone.getName();
    } else {
      return false;
    }

    final RouteSelection.Place arrivalStop = selection.getArrivalStop();
    final RouteSelection.Place arrivalZone = selection.getArrivalZone();
    if (arrivalStop != null) {
      selectedTo = arrivalStop.getName();
    } else if (arrivalZone != null) {
      selectedTo = arrivalZone.getName();
    } else {
      return false;
    }

    // False here only if a place returned a null name.
    if (selectedFrom != null && selectedTo != null) {
      setDynamicDescription(Markup.parse(getContext().getString(shortTextRes, selectedFrom, selectedTo)));
      return true;
    }

    return false;
  }

  /**
   * Uses name and detail when both are non-empty; otherwise the alternative pair, then name with
   * alternativeDetail. Example: name A, an empty detail, an empty alternativeName and
   * alternativeDetail X give A and X; with no usable pair it returns false.
   */
  public boolean setDescriptionFromNames(
          final String name, final String detail, final String alternativeName,
          final String alternativeDetail) {

    String selectedName = null;
    String selectedDetail = null;

    if (name == null || name.isEmpty() || detail == null || detail.isEmpty()) {
      if (alternativeName != null && !alternativeName.isEmpty() && alternativeDetail != null && !alternativeDetail.isEmpty()) {
        selectedName = alternativeName;
        selectedDetail = alternativeDetail;
      } else if (name != null && !name.isEmpty() && alternativeDetail != null && !alternativeDetail.isEmpty()) {
        selectedName = name;
        selectedDetail = alternativeDetail;
      }
    } else {
      selectedName = name;
      selectedDetail = detail;
    }

    if (selectedName != null) {
      setDynamicDescription(Markup.parse(getContext().getString(shortTextRes, selectedName, selectedDetail)));
      return true;
    }

    return false;
  }

  public boolean bindDescription(final GeographySnapshot snapshot) {
    if (snapshot == null) {
      return false;
    }

    // Null fields become empty strings so the emptiness checks below need no null checks.
    String name = snapshot.name;
    String alternativeName = snapshot.otherName;
    String detail = snapshot.detail;
    String alternativeDetail = snapshot.otherDetail;

    if (name == null) {
      name = "";
    }

    if (alternativeName == null) {
      alternativeName = "";
    }

    if (detail == null) {
      detail = "";
    }

    if (alternativeDetail == null) {
      alternativeDetail = "";
    }

    // When both names are present, the long template gets both names, with each detail passed
    // through Strings.join between the bracket pieces.
    if (!name.isEmpty() && !alternativeName.isEmpty()) {
      setDynamicDescription(Markup.parse(getContext().getString(longTextRes, name,
          Strings.join(" (", detail, ")"), alternativeName, Strings.join(" (", alternativeDetail, ")"))));
      return true;
    }

    // Without both names, two non-empty details fill the short template instead; otherwise nothing
    // is set.
    if (!detail.isEmpty() && !alternativeDetail.isEmpty()) {
      setDynamicDescription(Markup.parse(getContext().getString(shortTextRes, detail, alternativeDetail)));
      return true;
    }

    return false;
  }
}
