package profile;

import api.MobileNumber;

/** Body of POST ptas/{pta}/mobileProfiles; the server then sends a verification code by SMS. */
public final class CreateMobileProfileRequest {

    public MobileNumber mobileNumber;
    public String password;
    /**
     * A primitive, so it is sent as false unless set.
     */
    public boolean privacyPolicyAccepted;
    public String firstName;
    public String lastName;
    public String email;
}
