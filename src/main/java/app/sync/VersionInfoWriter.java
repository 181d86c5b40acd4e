/*
 * Writes the server's Versions fields under seven fixed preference keys and signals completion at
 * once, as an RxJava Function from Versions to Completable.
 */
package app.sync;

import io.reactivex.Completable;
import io.reactivex.functions.Function;
import model.Versions;

// Stores the server's version details in the shared preferences.
public final class VersionInfoWriter implements Function<Versions, Completable> {

    public final VersionStore store;

    public VersionInfoWriter(final VersionStore store) {
        super();
        this.store = store;
    }

    @Override
    public final Completable apply(final Versions versionInfo) {
        // apply() saves to disk in the background, so the Completable can complete before the
        // write is persisted, though reads of the same preferences see the new values at once.
        store.settings.preferences.edit()
                .putString("SalesServiceVersion", versionInfo.salesServiceVersion)
                .putString("SvnRevision", versionInfo.svnRevision)
                .putString("SvnBranch", versionInfo.svnBranch)
                .putString("BuildTime", versionInfo.buildTime)
                .putString("BuildJavaVersion", versionInfo.buildJavaVersion)
                .putString("BuildJavaVendor", versionInfo.buildJavaVendor)
                .putString("BuildOS", versionInfo.buildOs)
                .apply();
        return Completable.complete();
    }

}
