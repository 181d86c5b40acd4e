package ticketing;

/**
 * Each constant's annotation carries its own name, so the serialized string matches the enum name
 * exactly.
 */
public enum TripPointType {

    @q6.b_2("DEPARTURE_STOP")
    DEPARTURE_STOP,

    @q6.b_2("DEPARTURE_ZONE")
    DEPARTURE_ZONE,

    @q6.b_2("ARRIVAL_STOP")
    ARRIVAL_STOP,

    @q6.b_2("ARRIVAL_ZONE")
    ARRIVAL_ZONE


}
