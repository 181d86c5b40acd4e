/*
 * Builds an SQL selection that limits PTAStopTable.stopId to ids taken from a map of stop id to
 * arrival stop ids, such as the one ArrivalStopsMapper returns. The mode decides whether the map's
 * values or its keys are selected.
 */
package app.main2;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Function;
import no.ralmelin.android.activity.BusStopActivity;

// Turns a map of stop id to arrival stop ids into a selection on the stop table.
public final class StopIdFilter implements Function<Object, Object> {

    public final BusStopActivity.StopType mode;
    public final Integer filterId;

    public StopIdFilter(BusStopActivity.StopType mode, Integer filterId) {
        this.mode = mode;
        this.filterId = filterId;
    }

    @Override
    public Object apply(Object input) {
        HashMap<Integer, List<Integer>> arrivalStops = (HashMap<Integer, List<Integer>>) input;
        List<Integer> ids;
        switch (mode) {
            // ALL collects the arrival lists of every entry, or only of the entry keyed by
            // filterId; {1:[5,6], 2:[7]} with filterId 1 gives "IN (5,6)", and an id listed under
            // several stops appears more than once.
            case ALL:
                ids = new ArrayList<>();
                for (Map.Entry<Integer, List<Integer>> entry : arrivalStops.entrySet()) {
                    if (filterId == null)
                        ids.addAll(entry.getValue());
                    else if (filterId.equals(entry.getKey()))
                        ids.addAll(entry.getValue());
                }
                break;
            default:
                ids = new ArrayList<>();
                // Other modes keep keys: with no filterId each stop that has at least one arrival,
                // otherwise each stop whose list holds filterId, so {1:[5,6], 2:[7]} with filterId
                // 7 gives "IN (2)".
                for (Map.Entry<Integer, List<Integer>> entry : arrivalStops.entrySet()) {
                    if (filterId == null && !entry.getValue().isEmpty()) {
                        ids.add(entry.getKey());
                    }
                    else if (entry.getValue().contains(filterId))
                        ids.add(entry.getKey());
                }
                break;
        }
        // With no matching ids the join is empty and the text reads "PTAStopTable.stopId IN ()".
        return "PTAStopTable.stopId IN (" + Joiner.on(",").join(ids) + ")";
    }

}
