package model;

import android.util.JsonReader;
import android.util.JsonToken;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;

/** Own piece: a product (traveller category) of a product group, with its price. */
public final class TicketCategory {

    @SerializedName("productId")
    public int id;
    public String name;
    @SerializedName("priceAmount")
    public double price;
    /** The product class (1 STR_SINGLE, 2 STR_PERIOD) of the product's group. */
    public int productClass;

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
                reader.beginObject();
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else if (key.equals("productId")) {
                        category.id = reader.nextInt();
                    } else if (key.equals("name")) {
                        category.name = reader.nextString();
                    } else if (key.equals("priceAmount")) {
                        category.price = reader.nextDouble();
                    } else if (key.equals("productClass")) {
                        category.productClass = reader.nextInt();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                categories.add(category);
            }
            reader.endArray();
            return categories;
        }
    }
}
