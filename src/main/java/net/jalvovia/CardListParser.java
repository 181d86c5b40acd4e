/*
 * Parses a JSON array of card objects into TicketSettings, one per object, in array order. Each
 * object is read key by key: the four known keys fill locals that start at -1 or null, and a key
 * whose value is JSON null, or any unknown key, is skipped. A missing or null field therefore
 * keeps its default; for example {"productMediumId":5,"mediumType":null,"x":1} yields
 * TicketSettings(5, null, null, null).
 */
package net.jalvovia;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.TicketSettings;

import prefs.DatasetPreferences;

/**
 * Parses a list of cards.
 */
public final class CardListParser extends ApiClient.JsonResponseParser<List<TicketSettings>> {

    public CardListParser(DatasetPreferences context) {
        super(context);
    }

    @Override public final List<TicketSettings> parseJson(JsonReader reader) throws IOException {

        final List<TicketSettings> result = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            // Reset for every object, so no value carries over from the previous card.
            int productMediumId = -1;
            String mediumType = null;
            String cardType = null;
            String cardApplication = null;

            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                // Null values are skipped before the name is matched, because nextInt or
                // nextString would throw on a JSON null.
                if (reader.peek() == JsonToken.NULL) {
                    TicketSettings.LOG.debug("Skipping name/value pair with null value: {}:null", name);
                    reader.skipValue();
                    continue;
                }

                if (name.equals("productMediumId")) {
                    // nextInt throws if the value cannot be read as an int, and that aborts the
                    // whole parse.
                    productMediumId = reader.nextInt();
                } else if (name.equals("mediumType")) {
                    mediumType = reader.nextString();
                } else if (name.equals("cardType")) {
                    cardType = reader.nextString();
                } else if (name.equals("cardApplication")) {
                    cardApplication = reader.nextString();

                } else {
                    // Ignore all other fields.
                    TicketSettings.LOG.debug("Skipping unwanted name/value pair: {}", name);
                    reader.skipValue();
                }
            }

            reader.endObject();
            result.add(new TicketSettings(productMediumId, mediumType, cardType, cardApplication));
        }

        reader.endArray();

        ApiClient.LOG.debug("Successfully parsed {} entries.", result.size());
        return result;
    }
}
