/*
 * Handles the period details step's clicks: kind 0 opens a date picker that moves validFrom to the
 * chosen day and refreshes the labels, and any other kind completes the step.
 */
package app.ordersummary;

import android.app.DatePickerDialog;
import android.view.View;

/**
 * The period details step's day button (kind 0: pick the start day) and confirm button
 * (kind 1: complete the step).
 */
public final class DateTimeClickListener implements View.OnClickListener {

    public final PeriodDetailsFragment fragment;
    public final int kind;

    public DateTimeClickListener(PeriodDetailsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            new DatePickerDialog(fragment.requireContext(), (picker, year, month, day) -> {
                // The picker counts months from 0 and DateTime from 1, e.g. picker month 2 becomes
                // 3, March; withDate keeps the time of day.
                fragment.validFrom = fragment.validFrom.withDate(year, month + 1, day);
                fragment.refreshLabels();
            }, fragment.validFrom.getYear(), fragment.validFrom.getMonthOfYear() - 1,
                    fragment.validFrom.getDayOfMonth()).show();
        } else {
            fragment.complete();
        }
    }
}
