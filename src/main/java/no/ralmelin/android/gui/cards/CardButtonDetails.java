/*
 * Variant of CardButton that inflates a details layout with a title and an edit_text view, adds
 * the cardTitle attribute, and hides the edit_text view while disabled. Both overrides run inside
 * CardButton's constructor, inflateLayout first and then applyAttributes.
 */
package no.ralmelin.android.gui.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import no.welvador.android.R;

public class CardButtonDetails extends CardButton {

  public CardButtonDetails(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Runs from the superclass constructor, so card_button_details must hold every id CardButton
   * looks up as well as the title and edit_text.
   */
  @Override public final void inflateLayout(final Context context) {
    inflate(context, R.layout.card_button_details, this);
  }

  @Override public final void applyAttributes(final AttributeSet attrs) {
    super.applyAttributes(attrs);
    // Obtains a second TypedArray because the superclass recycles its own.
    final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CardButton);
    final String title = ta.getString(R.styleable.CardButton_cardTitle);
    if (title != null && !title.isEmpty()) {
      final TextView titleTextView = (TextView) findViewById(android.R.id.title);
      titleTextView.setText(title);
    }

    ta.recycle();
  }

  public void setTitle(final CharSequence title) {
    ((TextView) findViewById(android.R.id.title)).setText(title);
  }

  @Override public void setEnabled(boolean enabled) {
    // INVISIBLE keeps the view's space, so the layout does not shift when the enabled state
    // changes.
    findViewById(R.id.edit_text).setVisibility(enabled ? VISIBLE : INVISIBLE);
    super.setEnabled(enabled);
  }
}
