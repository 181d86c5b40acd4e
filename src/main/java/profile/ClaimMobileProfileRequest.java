package profile;

import api.MobileNumber;

/** Body of the claim PUT on ptas/{pta}/mobileProfiles, with the SMS verification code. */
public final class ClaimMobileProfileRequest {

    public MobileNumber mobileNumber;
    /**
     * The code from the SMS that the create or rebind request triggered.
     */
    public String verificationCode;
    public String password;
}
