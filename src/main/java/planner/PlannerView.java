package planner;

import app.main2.ItineraryAdapter;

/** The planner's results view; its item handler is the one that the results' adapter keeps. */
public interface PlannerView {

    /**
     * Empty: it adds nothing to ItineraryAdapter.ItemListener.
     */
    interface ItemHandler extends ItineraryAdapter.ItemListener {
    }
}
