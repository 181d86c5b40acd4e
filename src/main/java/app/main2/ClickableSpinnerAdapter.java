/*
 * Adds a row-click hook, onRowClick, to a SpinnerAdapter.
 */
package app.main2;

import android.widget.SpinnerAdapter;

public interface ClickableSpinnerAdapter extends SpinnerAdapter {

    void onRowClick();
}
