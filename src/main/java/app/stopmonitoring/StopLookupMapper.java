package app.stopmonitoring;

import android.util.Pair;

import io.reactivex.functions.Function;

/**
 * Both kinds do the same thing: take a name and zone pair and look up the stop, still as a
 * deferred query.
 */
public final class StopLookupMapper implements Function {
    public final int kind;
    public final StopRepository owner;

    public StopLookupMapper(StopRepository owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                var pair = (Pair) obj;
                owner.getClass();
                String str = (String) pair.first;
                Integer num = (Integer) pair.second;
                return owner.findStopByName(str, num);
            default:
                var pair2 = (Pair) obj;
                owner.getClass();
                String str2 = (String) pair2.first;
                Integer num2 = (Integer) pair2.second;
                return owner.findStopByName(str2, num2);
        }
    }
}
