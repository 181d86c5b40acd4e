/*
 * Ticket kinds, single or period and each predefined or dynamic, mapped by Gson to JSON strings
 * equal to the constant names.
 */
package ticketing;

import com.google.gson.annotations.SerializedName;

public enum TicketKind {

    @SerializedName("SINGLE_PREDEFINED")
    SINGLE_PREDEFINED,

    @SerializedName("SINGLE_DYNAMIC")
    SINGLE_DYNAMIC,

    @SerializedName("PERIOD_PREDEFINED")
    PERIOD_PREDEFINED,

    @SerializedName("PERIOD_DYNAMIC")
    PERIOD_DYNAMIC

}
