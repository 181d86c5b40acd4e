package model;

/** Body of the push registration (POST ptas/{pta}/gcm). */
public final class RegistrationBody {

    public String token;
    public String deviceId;

    /**
     * Stores both values as given, without checks.
     */
    public RegistrationBody(String token, String deviceId) {
        this.token = token;
        this.deviceId = deviceId;
    }
}
