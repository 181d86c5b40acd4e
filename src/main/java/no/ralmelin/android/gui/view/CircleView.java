/*
 * Round text badge whose background tint animates between a grey disabled colour and a settable
 * enabled colour, with the text colour chosen for contrast. setEnabled picks the text colour. It
 * then either applies the tint at once when the state does not change, or runs one of two 150 ms
 * colour animators whose updates reach the background through ColorUpdateListener.
 * setBackgroundColor rebuilds both animators for the new colour. The view starts disabled.
 */
package no.ralmelin.android.gui.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Array;

import no.welvador.android.R;

import a0.Colors;

import tb.ColorAnimator;
import tb.FontUtils;

public class CircleView extends AppCompatTextView {

  public static final int DEFAULT_VALUE = 0;

  /**
   * Enabled tint; it starts as the same grey as disabledColor, so enabling animates grey to grey
   * until setBackgroundColor is called.
   */
  public int backgroundColor;
  public int textColor;
  public int invertedTextColor;
  public ColorAnimator disableAnimator;
  public ColorAnimator enableAnimator;
  public final int disabledColor;
  public final int disabledTextColor;

  public CircleView(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.textViewStyle);

    // Calls the superclass directly, so no animator or text colour logic runs before the fields
    // below exist.
    super.setEnabled(false);
    setGravity(Gravity.CENTER);
    setBackgroundResource(R.drawable.circle);

    Resources resources = getResources();
    disabledColor = resources.getColor(R.color.md_grey_400);
    disabledTextColor = resources.getColor(R.color.md_grey_700);
    backgroundColor = resources.getColor(R.color.md_grey_400);
    textColor = resources.getColor(R.color.text_primary);
    invertedTextColor = resources.getColor(R.color.text_primary_inverted);

    enableAnimator = createColorAnimator(disabledColor, backgroundColor);
    disableAnimator = createColorAnimator(backgroundColor, disabledColor);
    FontUtils.setFont(this, R.font.roboto_regular);

  }

  /**
   * Both branches build a two-colour animator; older platforms box the ints for ArgbEvaluator
   * because ofArgb needs API 21.
   */
  public final ColorAnimator createColorAnimator(int startColor, int endColor) {
    int[] colors = new int[] { startColor, endColor };
    ColorAnimator animator;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      animator = new ColorAnimator(ValueAnimator.ofArgb(colors));
    } else {
      // Box the colors for the evaluator-based animator on older platforms
      ArgbEvaluator evaluator = new ArgbEvaluator();
      int length = Array.getLength(colors);
      Object[] values = new Object[length];
      for (int i = 0; i < length; i++) {
        values[i] = Array.get(colors, i);
      }
      animator = new ColorAnimator(ValueAnimator.ofObject(evaluator, values));
    }
    ColorAnimator.UpdateListener updateListener = new ColorAnimator.UpdateListener(animator, new ColorUpdateListener());
    ValueAnimator valueAnimator = animator.animator;
    valueAnimator.addUpdateListener(updateListener);
    valueAnimator.setDuration(150L);
    return animator;
  }

  /**
   * Overrides the View method, so this sets the tint and not the background drawable. When the
   * view is enabled, setEnabled(true) sees no state change and applies the new tint at once
   * without animating.
   */
  @Override public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
    enableAnimator = createColorAnimator(disabledColor, backgroundColor);
    disableAnimator = createColorAnimator(this.backgroundColor, disabledColor);

    if (isEnabled()) {
      setEnabled(true);
    }
  }

  public void setDiameter(int diameter) {
    setWidth(diameter);
    setHeight(diameter);
  }

  @Override public void setEnabled(boolean enabled) {
    if (enabled) {
      double textLuminance = Colors.luminance(textColor);
      double backgroundLuminance = Colors.luminance(backgroundColor);
      // Example: luminances 255 and 0 give (255 + 12.75) / (0 + 12.75) = 21, above 4.5, so
      // textColor is kept; 100 and 80 give 112.75 / 92.75 ≈ 1.22, so the inverted colour is used.
      double contrast = textLuminance > backgroundLuminance
          ? (textLuminance + 12.75) / (backgroundLuminance + 12.75)
          : (backgroundLuminance + 12.75) / (textLuminance + 12.75);
      if (contrast > 4.5) {
        setTextColor(textColor);
      } else {
        setTextColor(invertedTextColor);
      }
    } else {
      setTextColor(disabledTextColor);
    }

    // Compared before super.setEnabled below updates the state; moving that call up would make
    // every change look like no change.
    if (enabled == isEnabled()) {
      // Don't allow animation if the view state has not changed (setEnabled(false) on an already disabled view).
      if (enabled) {
        getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
      } else {
        getBackground().setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
      }
    } else {
      if (enabled) {
        enableAnimator.animator.start();
      } else {
        disableAnimator.animator.start();
      }
    }

    super.setEnabled(enabled);
  }

  public final class ColorUpdateListener implements ColorAnimator.Listener {
    @Override
    public void onColorChanged(int color) {
      // SRC_ATOP tints only the drawable's painted pixels, which keeps the circle shape.
      getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
  }
}
