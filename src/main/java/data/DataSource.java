package data;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;

import io.reactivex.Single;
import model.Itinerary;
import no.priteria.routeplanner.model.DefaultValues;
import no.priteria.routeplanner.model.GeometryResult;
import no.welvador.android.R;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import app.json.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The journey server's client (the planner's trips, the agencies' stop mappings, route
 * geometry and the planner's default values). Its address is the resource journey_base_url,
 * overridden by the string "journey_base_url" in the default SharedPreferences.
 */
public interface DataSource {

    /** The agency's stop mappings as CSV lines "n,resRobotId,mappedId". */
    @GET("agencies/{agencyId}/mappings")
    Single<Response<ResponseBody>> getAgencyMapping(@Path("agencyId") String agencyId);

    /** Trips between two stops (their resRobot ids); arrival picks trips that arrive by the time. */
    @GET("trips")
    Single<Itinerary> getTrips(@Query("from") int from, @Query("to") int to, @Query("date") String date,
            @Query("time") String time, @Query("arrival") boolean arrival, @Query("types") String transportTypes);

    /** The paths of the given geometry ids (comma separated). */
    @GET("geometry")
    Single<GeometryResult> getGeometry(@Query("ids") String geometryIds);

    @GET("defaults")
    Single<DefaultValues> getDefaultValues();

    static DataSource create(Context context) {
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("journey_base_url", context.getString(R.string.journey_base_url));
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(DataSource.class);
    }
}
