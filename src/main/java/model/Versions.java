package model;

/** Own piece: the client versions the sales server supports (GET versions). */
public final class Versions {

    public String minimumVersion;
    public String recommendedVersion;
    public String latestVersion;
    public String storeUrl;
}
