package picker;

import model.TravelTime;
import no.ralmelin.android.activity.TravelPlannerActivity;

/** Takes a travel time chosen in the time dialog into the planner and its time button. */
public class TravelTimeListener {

    public void onTravelTimeSet(TravelPlannerActivity activity, TravelTime travelTime) {
        // A null travelTime is stored as it is. There is no check here.
        activity.travelTime = travelTime;
        activity.updateTimeButton();
    }
}
