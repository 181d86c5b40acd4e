package app.ui;

import android.view.View;

/** A click listener whose clicks handleClick takes. */
public abstract class ClickListener implements View.OnClickListener {
    /**
     * final, so subclasses handle clicks only through handleClick.
     */
    @Override
    public final void onClick(View view) {
        handleClick(view);
    }

    public abstract void handleClick(View view);
}
