package app.ordersummary;

import android.app.TimePickerDialog;
import android.view.View;

/**
 * The period details step's hour button (kind 0: pick the start hour) and product button
 * (kind 1: back to the ticket step to change the product).
 */
public final class TimeClickListener implements View.OnClickListener {

    public final PeriodDetailsFragment fragment;
    public final int kind;

    public TimeClickListener(PeriodDetailsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            // The picker uses 24-hour mode and opens at the current start.
            new TimePickerDialog(fragment.requireContext(), (picker, hour, minute) -> {
                // Only the time of day changes. Seconds and milliseconds become 0 and the day is
                // kept, so picking 14:05 gives 14:05:00.000 on the same date.
                fragment.validFrom = fragment.validFrom.withTime(hour, minute, 0, 0);
                fragment.refreshLabels();
            }, fragment.validFrom.getHourOfDay(), fragment.validFrom.getMinuteOfHour(), true).show();
        } else {
            // Any kind other than 0 goes here.
            fragment.postCloseEvent();
        }
    }
}
