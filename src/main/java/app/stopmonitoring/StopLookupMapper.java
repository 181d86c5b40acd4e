/*
 * Turns a name and zone id pair into the Single lookup from StopRepository.findStopByName, for use
 * in a flatMap. Both kinds perform the same lookup.
 */
package app.stopmonitoring;

import android.util.Pair;

import io.reactivex.functions.Function;

public final class StopLookupMapper implements Function {
    public final int kind;
    public final StopRepository owner;

    public StopLookupMapper(StopRepository owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object nameAndZone) {
        switch (kind) {
            case 0:
                var pair = (Pair) nameAndZone;
                String name = (String) pair.first;
                Integer zoneId = (Integer) pair.second;
                return owner.findStopByName(name, zoneId);
            default:
                var otherPair = (Pair) nameAndZone;
                String otherName = (String) otherPair.first;
                Integer otherZoneId = (Integer) otherPair.second;
                return owner.findStopByName(otherName, otherZoneId);
        }
    }
}
