package model;

import android.util.JsonReader;
import android.util.JsonToken;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import calendar.TicketGroup;
import org.joda.time.DateTime;

/** A product (traveller category) of a product group, with its price. */
public final class TicketCategory implements Serializable {

    @SerializedName("productId")
    public String id;
    public String name;
    @SerializedName("priceAmount")
    public Price price;
    /** The product class (1 STR_SINGLE, 2 STR_PERIOD) of the product's group. */
    public int productClass;
    /** Whether the product is included automatically with the group's other products (AUTO_INCLUDE). */
    public boolean isIncluded;
    /** The payment method the product was listed for; a group's products are listed once per method. */
    public PaymentMethod paymentMethod;
    /** A period product's price for each period duration it sells (its "periodPrices"); null for others. */
    public java.util.Map<Integer, Price> periodPrices;

    /**
     * The price of one ticket of this category at a time of the product's sale calendar, for an
     * order of quantity tickets; the server lists one price per product, so that is it.
     */
    public Price getPrice(TicketGroup calendar, DateTime time, int quantity) {
        // Calendar, time and quantity do not change the result: a new Price is built from this
        // category's price, which must be set (the parser always sets it).
        return new Price(price.currency.getCurrencyCode(), price.amount.doubleValue(), price.vat.doubleValue());
    }

    /** Tickets of one category in an order: the category's id, how many and its name. */
    public static final class Ticket implements Serializable {

        public final String id;
        public int count;
        public final String name;

        public Ticket(String id, int count, String name) {
            this.id = id;
            this.count = count;
            this.name = name;
        }

        /** Merges the tickets of the same category into the first of them, adding up the counts. */
        public static void merge(List<Ticket> tickets) {
            // Keeps the order of first appearance and changes the first ticket's count in place,
            // e.g. [A×1, B×2, A×3] becomes [A×4, B×2]; an empty list is left as it is.
            for (int i = 0; i < tickets.size(); i++) {
                Ticket first = tickets.get(i);
                // Only elements after i are removed, so the outer index stays valid.
                for (Iterator<Ticket> it = tickets.listIterator(i + 1); it.hasNext(); ) {
                    Ticket other = it.next();
                    if (other.id.equals(first.id)) {
                        first.count += other.count;
                        it.remove();
                    }
                }
            }
        }
    }

    /** Reads the products of one group, PTA, payment method and product medium. */
    public static final class Parser implements ListParser<TicketCategory> {
        public final String ptaId;
        public final PaymentMethod paymentMethod;
        public final TicketSettings medium;

        public Parser(String ptaId, PaymentMethod paymentMethod, TicketSettings medium) {
            this.ptaId = ptaId;
            this.paymentMethod = paymentMethod;
            this.medium = medium;
        }

        @Override
        public ArrayList<TicketCategory> parseList(JsonReader reader) throws IOException {
            ArrayList<TicketCategory> categories = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                TicketCategory category = new TicketCategory();
                category.paymentMethod = paymentMethod;
                // Defaults used when a key is absent or null: amount 0, VAT 0 and currency NOK.
                double amount = 0;
                double vatPercentage = 0;
                String currency = "NOK";
                java.util.Map<Integer, Double> periodAmounts = null;
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    // A JSON null for any key is skipped, so that field keeps its default.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else if (key.equals("productId")) {
                        category.id = reader.nextString();
                    } else if (key.equals("name")) {
                        category.name = reader.nextString();
                    } else if (key.equals("priceAmount")) {
                        amount = reader.nextDouble();
                    } else if (key.equals("currency")) {
                        currency = reader.nextString();
                    } else if (key.equals("vatPercentage")) {
                        vatPercentage = reader.nextDouble();
                    } else if (key.equals("productClass")) {
                        category.productClass = reader.nextInt();
                    } else if (key.equals("periodPrices")) {
                        // A TreeMap orders periods by ascending duration; a repeated duration
                        // keeps its last price.
                        periodAmounts = new java.util.TreeMap<>();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            // An entry without a duration is stored under 0.
                            int duration = 0;
                            double periodAmount = 0;
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String field = reader.nextName();
                                if (field.equals("duration")) {
                                    duration = reader.nextInt();
                                } else if (field.equals("priceAmount")) {
                                    periodAmount = reader.nextDouble();
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                            periodAmounts.put(duration, periodAmount);
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                // Prices are built only after the whole object is read, as currency and
                // vatPercentage may come after the amounts; e.g. 125 at 25% gives 125 * 25 / 125 =
                // 25 VAT.
                reader.endObject();
                // the VAT part of a price that includes it
                category.price = new Price(currency, amount, amount * vatPercentage / (100 + vatPercentage));
                if (periodAmounts != null) {
                    category.periodPrices = new java.util.TreeMap<>();
                    for (java.util.Map.Entry<Integer, Double> period : periodAmounts.entrySet()) {
                        double value = period.getValue();
                        // Period prices use the product's currency and VAT rate.
                        category.periodPrices.put(period.getKey(),
                                new Price(currency, value, value * vatPercentage / (100 + vatPercentage)));
                    }
                }
                categories.add(category);
            }
            reader.endArray();
            return categories;
        }
    }
}
