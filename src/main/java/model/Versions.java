package model;

/**
 * The client versions the sales server supports (GET versions), and the server's own
 * build details that VersionInfoWriter stores.
 */
public final class Versions {

    /**
     * Version fields are kept as text; the build fields describe the server, not the client.
     */
    public String minimumVersion;
    public String recommendedVersion;
    public String latestVersion;
    public String storeUrl;
    public String salesServiceVersion;
    public String svnRevision;
    public String svnBranch;
    public String buildTime;
    public String buildJavaVersion;
    public String buildJavaVendor;
    public String buildOs;
}
