package bundleentries;

import java.io.Serializable;

import sync.ArgKey;

/** One saved-state entry, its key and its value. */
public final class BundleEntry {

    public final ArgKey key;
    public final Serializable value;

    /**
     * Neither argument is checked; a null key or value is kept as given.
     */
    public BundleEntry(ArgKey key, Serializable value) {
        this.key = key;
        this.value = value;
    }
}
