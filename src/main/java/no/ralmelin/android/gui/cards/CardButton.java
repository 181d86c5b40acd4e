/*
 * Card-styled button view built from an inflated layout whose views are found by fixed ids: a
 * content TextView, an icon ImageView, a widget_frame background holder and an info button.
 * Construction inflates first and then applies the attributes when they are given. Subclasses can
 * swap the layout by overriding inflateLayout and extend attribute handling through
 * applyAttributes. Later setters change the same content view at runtime.
 */
package no.ralmelin.android.gui.cards;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import no.welvador.android.R;

/**
 * A card-style button whose content, icon, background and colours are set from the
 * CardButton attributes.
 */
public class CardButton extends FrameLayout {

  public CardButton(Context context) {
    super(context);
    // Without attributes the button is always clickable; the attribute constructor instead sets
    // clickability from cardClickable, default true.
    inflateLayout(context);
    setClickable(true);
  }

  /**
   * When attrs is null nothing is applied, not even clickability.
   */
  public CardButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateLayout(context);

    if (attrs != null) {
      applyAttributes(attrs);
    }
  }

  /**
   * Runs from the constructor, so an override runs before the subclass's own fields are
   * initialised; any replacement layout must still contain the ids the other methods look up.
   */
  public void inflateLayout(Context context) {
    inflate(context, R.layout.card_button, this);
  }

  public void applyAttributes(AttributeSet attrs) {
    TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CardButton);
    // Resource attributes default to 0, meaning unset; each block further down skips its work when
    // its id is 0.
    int drawable = ta.getResourceId(R.styleable.CardButton_cardDrawable, 0);
    int textColor = ta.getResourceId(R.styleable.CardButton_cardTextColor, 0);
    int background = ta.getResourceId(R.styleable.CardButton_cardBackground, 0);
    int textImage = ta.getResourceId(R.styleable.CardButton_cardTextImage, 0);
    // 0 keeps the layout's appearance, and 1 to 3 pick small, medium or large; any other value
    // matches no case and changes nothing.
    int textAppearance = ta.getInt(R.styleable.CardButton_cardTextAppearance, 0);
    String text = ta.getString(R.styleable.CardButton_cardText);
    boolean clickable = ta.getBoolean(R.styleable.CardButton_cardClickable, true);
    boolean textCentered = ta.getBoolean(R.styleable.CardButton_cardTextCentered, false);

    setClickable(clickable);
    final TextView content = (TextView) findViewById(android.R.id.content);

    // A missing or empty cardText leaves the layout's own text in place.
    if (text != null && !text.isEmpty()) {
      TextView contentText = (TextView) findViewById(android.R.id.content);
      contentText.setText(text);
    }

    switch (textAppearance) {
      case 0: {
        break;
      }

      case 1: {
        TextViewCompat.setTextAppearance((TextView) findViewById(android.R.id.content),
          android.R.style.TextAppearance_Small);
        break;
      }

      case 2: {
        TextViewCompat.setTextAppearance((TextView) findViewById(android.R.id.content),
          android.R.style.TextAppearance_Medium);
        break;
      }

      case 3: {
        TextViewCompat.setTextAppearance((TextView) findViewById(android.R.id.content),
          android.R.style.TextAppearance_Large);
        break;
      }
    }

    // The drawable block runs after this one and sets CENTER_VERTICAL, so when both attributes are
    // set the centering is replaced.
    if (textCentered) {
      content.setGravity(Gravity.CENTER);
    }

    //Set text drawable
    if (drawable != 0) {
      ((TextView) findViewById(android.R.id.content)).setCompoundDrawablesWithIntrinsicBounds(
        drawable, 0, 0, 0);
      Resources res = getResources();
      int padding = res.getDimensionPixelSize(R.dimen.padding_medium);
      ((TextView) findViewById(android.R.id.content)).setCompoundDrawablePadding(padding);
      ((TextView) findViewById(android.R.id.content)).setGravity(Gravity.CENTER_VERTICAL);
    }

    //Set text image overlay
    if (textImage != 0) {
      // The icon is made visible only when an image is given; otherwise its visibility stays as
      // the layout sets it.
      findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
      ((ImageView) findViewById(android.R.id.icon)).setImageResource(textImage);
    }

    //Set background
    if (background != 0) {
      // The background is set on the widget_frame child, not on this view.
      findViewById(android.R.id.widget_frame).setBackgroundResource(background);
    }

    if (textColor != 0) {
      // Resolved as a colour state list, so any per-state colours defined in the resource take
      // effect.
      ColorStateList textColorStateList = getResources().getColorStateList(textColor);
      ((TextView) findViewById(android.R.id.content)).setTextColor(textColorStateList);
    }

    // Read before the recycle below, since the TypedArray must not be used after it is recycled.
    String contentDescription = ta.getString(R.styleable.CardButton_cardContentDescription);
    if (contentDescription != null) {
      findViewById(android.R.id.content).setContentDescription(contentDescription);
    }

    ta.recycle();
  }

  /**
   * Repeats the cardDrawable attribute steps; passing 0 removes the left drawable but still sets
   * the padding and vertical centering.
   */
  public void setTextImage(int drawable) {
    ((TextView) findViewById(android.R.id.content)).setCompoundDrawablesWithIntrinsicBounds(
      drawable, 0, 0, 0);
    Resources res = getResources();
    int padding = res.getDimensionPixelSize(R.dimen.padding_medium);
    ((TextView) findViewById(android.R.id.content)).setCompoundDrawablePadding(padding);
    ((TextView) findViewById(android.R.id.content)).setGravity(Gravity.CENTER_VERTICAL);
  }

  public void setText(CharSequence text) {
    ((TextView) findViewById(android.R.id.content)).setText(text);
  }

  /**
   * Showing the button and wiring it happen together, so the button becomes visible when it gets a
   * listener.
   */
  public void setInfoButtonListener(View.OnClickListener listener) {
    findViewById(R.id.card_button_info_button).setVisibility(View.VISIBLE);
    findViewById(R.id.card_button_info_button).setOnClickListener(listener);
  }
}
