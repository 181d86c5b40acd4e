package profile;

import api.MobileNumber;

/** Body of the rebind PUT on ptas/{pta}/mobileProfiles; the server sends a new verification code. */
public final class RebindMobileProfileRequest {

    public MobileNumber mobileNumber;
    /**
     * Boxed, unlike the create request, so it can be left null.
     */
    public Boolean privacyPolicyAccepted;
    public String password;
}
