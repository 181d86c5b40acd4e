package calendar;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.DateTime;

/** A period of a sale calendar with the weekdays it sells on. */
public final class SalePeriod implements java.io.Serializable {

    public final String name;
    public final DateTime startDate;
    public final DateTime endDate;
    /**
     * The JSON name is dayConstraints, so the field can be renamed freely, but dropping the
     * annotation breaks parsing.
     */
    @SerializedName("dayConstraints")
    public final List<SaleDay> days;

    public SalePeriod(String name, DateTime startDate, DateTime endDate, List<SaleDay> days) {
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.days = days;
    }
}
