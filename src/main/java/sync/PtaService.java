package sync;

import api.TicketingApi;

/** The sales API with the PTA it sells for, for the download queue's full PTA fetch. */
public final class PtaService {

    public final TicketingApi api;
    /**
     * The PTA whose full data the fetch asks api for.
     */
    public final String ptaName;

    public PtaService(TicketingApi api, String ptaName) {
        this.api = api;
        this.ptaName = ptaName;
    }
}
