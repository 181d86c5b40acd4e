package profile;

import api.MobileNumber;

/** A customer's mobile profile, as the sales server returns it. */
public final class MobileProfile {

    public int mobileProfileId;
    public String customerId;
    public MobileNumber mobileNumber;
    public String firstName;
    public String lastName;
    public String email;
    public boolean sendReceipt;
    public boolean privacyPolicyAccepted;
    public String status;

    /** Whether the profile belongs to a customer account. */
    public boolean isLoggedIn() {
        // Only customerId decides this; a null customerId counts as not logged in.
        return customerId != null;
    }
}
