/*
 * Offers the two travel time modes, with the current mode from the arguments preselected. On
 * Choose it opens a time picker that starts at the current time of day. The picked hour and
 * minute, the current date and the chosen mode become a new TravelTime that is passed to the
 * listener.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;


import model.TravelTime;
import no.priteria.routeplanner.common.fragment.TimePickerFragment;
import no.priteria.routeplanner.model.RoutePlannerInfo;
import no.ralmelin.android.activity.TravelPlannerActivity;
import no.welvador.android.R;
import org.joda.time.LocalTime;
import picker.TravelTimeListener;

/**
 * The planner's travel time: arrive by or leave at (argument EXTRA_TRAVEL_TIME_STATE
 * gives the current one), then the time of day in a TimePickerFragment; the result goes to the
 * listener.
 */
public class TravelTimeDialog extends DialogFragment {
    /**
     * Read when Choose is clicked, so it must be set before then.
     */
    public TravelTimeListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TravelTime current = (TravelTime) requireArguments().getSerializable("EXTRA_TRAVEL_TIME_STATE");
        // Any mode other than 0 selects the second item. The one-element array lets the click
        // lambda change the choice.
        int[] mode = {current.mode == 0 ? 0 : 1};
        return new AlertDialog.Builder(requireActivity())
                .setSingleChoiceItems(R.array.travel_time_modes, mode[0], (dialog, which) -> mode[0] = which)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.choose, (dialog, which) -> {
                    // The activity and the listener are captured at click time because the
                    // picker's callback runs after this dialog has closed.
                    TravelPlannerActivity activity = (TravelPlannerActivity) requireActivity();
                    TravelTimeListener callback = listener;
                    // The picker starts at today's date with the current travel time.
                    new TimePickerFragment(new RoutePlannerInfo(current.time.toDateTimeToday().toCalendar(null)),
                            (picker, hour, minute) -> callback.onTravelTimeSet(activity,
                                    new TravelTime(new LocalTime(hour, minute), current.date, mode[0])))
                            .show(activity.getSupportFragmentManager(), TimePickerFragment.class.getSimpleName());
                })
                .create();
    }
}
