package model;

/**
 * One contact channel of the PTA (an entry of GET ptas/{pta}/contacts): its type by
 * name (EMAIL, PHONE, FACEBOOK.ID, TWITTER.ID), the address, number or id, and whether the app
 * shows it.
 */
public final class ContactDetail {

    /**
     * type is an object carrying a name, as the server sends it, not a string.
     */
    public Type type;
    public String value;
    public boolean visible;

    public Type getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isVisible() {
        return visible;
    }

    public static final class Type {

        /**
         * Compare by this name: EMAIL, PHONE, FACEBOOK.ID or TWITTER.ID.
         */
        public String name;

        public String getName() {
            return name;
        }
    }
}
