package no.priteria.routeplanner.common.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import no.priteria.routeplanner.model.RoutePlannerInfo;

/**
 * Handle setting a new time for departure and arrival
 */
@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment {

    private RoutePlannerInfo routePlannerInfo;
    private TimePickerDialog.OnTimeSetListener listener;

    /**
     * The fragment manager's, when it restores the dialog after the process was killed: the
     * caller's time and listener are gone, so it shows the time now and sets nothing.
     */
    public TimePickerFragment() {
        this(new RoutePlannerInfo(Calendar.getInstance()), null);
    }

    public TimePickerFragment(RoutePlannerInfo routePlannerInfo, TimePickerDialog.OnTimeSetListener listener) {
        this.routePlannerInfo = routePlannerInfo;
        this.listener = listener;
        // The instance is retained because the constructor arguments cannot be recreated from a
        // bundle. This is also why the ValidFragment lint check is suppressed.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TimePickerDialog picker =
                new TimePickerDialog(getActivity(), listener, routePlannerInfo.getCalendar().get(Calendar.HOUR_OF_DAY), routePlannerInfo.getCalendar().get(Calendar.MINUTE), true);
        return picker;
    }

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }
    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the retained dialog from being dismissed when its
        // view is destroyed on rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
