/*
 * Departure and arrival stop or zone types, which Gson reads and writes as strings equal to the
 * constant names.
 */
package ticketing;

import com.google.gson.annotations.SerializedName;

public enum TripPointType {

    @SerializedName("DEPARTURE_STOP")
    DEPARTURE_STOP,

    @SerializedName("DEPARTURE_ZONE")
    DEPARTURE_ZONE,

    @SerializedName("ARRIVAL_STOP")
    ARRIVAL_STOP,

    @SerializedName("ARRIVAL_ZONE")
    ARRIVAL_ZONE


}
