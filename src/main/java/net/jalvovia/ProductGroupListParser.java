/*
 * Parses a JSON array of product groups through PaymentMethod.read, dropping the entries it
 * rejects, and stores the response's ETag in the static PaymentMethod.eTag.
 */
package net.jalvovia;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.PaymentMethod;

import prefs.DatasetPreferences;

/**
 * Parses a list of product groups.
 */
public final class ProductGroupListParser extends ApiClient.JsonResponseParser<List<PaymentMethod>> {

    public ProductGroupListParser(DatasetPreferences context) {
        super(context);
    }

    @Override public List<PaymentMethod> parseJson(JsonReader reader) throws IOException {
        final List<PaymentMethod> productGroups = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            try {
                // An IllegalArgumentException from read drops only that entry; the returned list
                // holds only the accepted groups.
                productGroups.add(PaymentMethod.read(reader));
            } catch (IllegalArgumentException e) {
                // Log and ignore unknown/unsupported product group.
                PaymentMethod.LOG.warn("Ignoring unsupported product group", e);
            }
        }

        reader.endArray();

        // Written only after the whole array has been read, so a parse that throws leaves the
        // previous ETag in place.
        PaymentMethod.eTag = ApiClient.findHeaderValue(headers, "ETag");

        ApiClient.LOG.debug("Successfully parsed {} product groups. ETag is {}", productGroups.size(),
            PaymentMethod.eTag);

        return productGroups;
    }
}
