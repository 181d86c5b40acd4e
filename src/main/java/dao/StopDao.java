package dao;

import departures.DepartureResponse;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The departures server's API (at the setting departures_base_url): the coming
 * departures at a stop, by the stop's id in the given PTA's stop table.
 */
public interface StopDao {

    /**
     * Retrofit URL-encodes both path values, so a table name with a slash stays one segment.
     */
    @GET("departures/{stopTable}/{stopId}")
    Observable<DepartureResponse> queryStop(@Path("stopTable") String stopTable, @Path("stopId") int stopId);
}
