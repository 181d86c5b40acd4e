package app.sync;

import app.model.VersionInfo;
import e7.Function;
import j7.d_2;

// Stores the server's version details in the shared preferences.
public final class VersionInfoWriter implements Function<VersionInfo, Object> {

    public final VersionStore store;

    public VersionInfoWriter(final VersionStore store) {
        super();
        this.store = store;
    }

    @Override
    public final Object apply(final VersionInfo versionInfo) {
        // All seven keys go through one editor and land together. apply() updates memory at once
        // and writes to disk in the background, and a null value removes its key.
        store.settings.preferences.edit()
                .putString("SalesServiceVersion", versionInfo.getSalesServiceVersion())
                .putString("SvnRevision", versionInfo.getSvnRevision())
                .putString("SvnBranch", versionInfo.getSvnBranch())
                .putString("BuildTime", versionInfo.getBuildTime())
                .putString("BuildJavaVersion", versionInfo.getBuildJavaVersion())
                .putString("BuildJavaVendor", versionInfo.getBuildJavaVendor())
                .putString("BuildOS", versionInfo.getBuildOs())
                .apply();
        return d_2.g;
    }

}
