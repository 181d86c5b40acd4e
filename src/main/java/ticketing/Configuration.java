package ticketing;

import java.util.Map;

/** The PTA's texts (such as the terms of sale, "termsOfSales"), by their ids. */
public final class Configuration {

    /**
     * Looked up by id, e.g. texts.get("termsOfSales"); an unknown id gives null.
     */
    public final Map<String, String> texts;

    public Configuration(Map<String, String> texts) {
        this.texts = texts;
    }
}
