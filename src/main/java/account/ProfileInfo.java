package account;

/**
 * The stored mobile profile's credentials: its id, the account (the customer id, sent
 * as X-Fara-Username), the key (the session password, sent as X-Fara-Pwd) and the device id.
 */
public final class ProfileInfo {

    public final String profileId;
    public final String account;
    public final String key;
    public final String deviceId;

    /**
     * All four values are stored as given; nothing here checks them for null.
     */
    public ProfileInfo(String profileId, String account, String key, String deviceId) {
        this.profileId = profileId;
        this.account = account;
        this.key = key;
        this.deviceId = deviceId;
    }
}
