package app.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Turns the app's JSON model objects (such as a sale calendar, calendar.TicketGroup)
 * into text and back, with Joda times as ISO strings, as the sales server sends them.
 */
public final class ObjectSerializer {

    /** Gson that reads and writes Joda DateTime ("2024-01-01T00:00:00+01:00") and LocalTime ("22:00"). */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, type, context) ->
                    DateTime.parse(json.getAsString()))
            .registerTypeAdapter(DateTime.class, (JsonSerializer<DateTime>) (time, type, context) ->
                    new JsonPrimitive(time.toString()))
            .registerTypeAdapter(LocalTime.class, (JsonDeserializer<LocalTime>) (json, type, context) ->
                    LocalTime.parse(json.getAsString()))
            .registerTypeAdapter(LocalTime.class, (JsonSerializer<LocalTime>) (time, type, context) ->
                    new JsonPrimitive(time.toString()))
            .create();

    /**
     * The Joda adapters write ISO text. For example, a LocalTime read from "22:00" is written back
     * as "22:00:00.000", and a DateTime keeps its offset.
     */
    public String serialize(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Unparsable JSON or time text fails with an exception, not with a null field.
     */
    public <T> T deserialize(Class<T> type, String text) {
        return GSON.fromJson(text, type);
    }
}
