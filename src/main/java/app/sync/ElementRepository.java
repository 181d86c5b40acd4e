/*
 * Wraps one TicketingApi call: getElements asks the sales server for the information elements of
 * the PTA id fixed at construction and returns that Single unchanged.
 */
package app.sync;

import java.util.List;

import api.TicketingApi;
import io.reactivex.Single;
import model.InformationElement;

/** The PTA's information elements, fetched from the sales server. */
public final class ElementRepository {

    public final TicketingApi api;
    public final String ptaId;

    public ElementRepository(TicketingApi api, String ptaId) {
        this.api = api;
        this.ptaId = ptaId;
    }

    public Single<List<InformationElement>> getElements() {
        return api.getInformationElements(ptaId);
    }
}
