/*
 * RelativeLayout that holds a checked flag, exposes it as the checked drawable state and pushes it
 * to its direct Checkable children. setChecked and toggle change the flag, refresh the drawable
 * state and update the children.
 */
package no.ralmelin.android.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

  public static final int[] CHECKED_STATE_SET = {
          android.R.attr.state_checked
  };
  public boolean checked = false;

  public CheckableRelativeLayout(Context context) {
    super(context);
  }

  public CheckableRelativeLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  @Override
  public final boolean isChecked() {
    return checked;
  }

  @Override
  public final int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved for the checked state that mergeDrawableStates writes in.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override
  public void setChecked(boolean checked) {
    this.checked = checked;
    // Runs after the field is set because onCreateDrawableState reads isChecked.
    refreshDrawableState();
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      // Only direct children are visited; deeper views change only if a child passes the value on
      // itself.
      final View view = getChildAt(i);
      if (view instanceof Checkable) {
        ((Checkable) view).setChecked(checked);
      }
    }
  }

  @Override
  public final void toggle() {
    setChecked(!this.checked);
  }
}
