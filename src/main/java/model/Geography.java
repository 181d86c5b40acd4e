package model;

import java.io.Serializable;

/** Where a checkout's ticket is valid, its from and to zone ids (null when not zone-bound). */
public final class Geography implements Serializable {

    public final Integer fromZone;
    public final Integer toZone;

    /**
     * Boxed, so a ticket not bound to zones can keep both null.
     */
    public Geography(Integer fromZone, Integer toZone) {
        this.fromZone = fromZone;
        this.toZone = toZone;
    }
}
