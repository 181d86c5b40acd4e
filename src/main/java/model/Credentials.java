package model;

/** A customer's credentials, sent as X-Fara-Username and X-Fara-Pwd. */
public final class Credentials {

    public final String username;
    public final String password;

    /**
     * Immutable; a changed password needs a new Credentials.
     */
    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
