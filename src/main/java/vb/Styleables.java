package vb;

import no.welvador.android.R;

/**
 * The attribute arrays the app's views read by index. CARD_BUTTON_STYLE: 0 background,
 * 1 clickable, 2 textImage, 3 text, 4 textCentered, 5 textColor, 6 drawable, 7 textAppearance,
 * 8 title, 9 contentDescription.
 */
public final class Styleables {

    public static final int[] CARD_BUTTON_STYLE = R.styleable.CardButton;

    private Styleables() {
    }
}
