package sync;

/** The key of an intent or bundle argument, and the kind of value it holds. */
public final class ArgKey {

    public final String key;
    /**
     * Only carried; getState reads every key as a Serializable whatever this type says.
     */
    public final int type;

    public ArgKey(String key, int type) {
        this.key = key;
        this.type = type;
    }
}
