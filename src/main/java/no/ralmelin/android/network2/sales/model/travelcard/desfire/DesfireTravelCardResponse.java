package no.ralmelin.android.network2.sales.model.travelcard.desfire;

import no.ralmelin.android.network2.sales.model.travelcard.TravelCard;

/** Reply of POST desfireTravelCardContent/: the travel card that the sales server read from the sent content. */
public final class DesfireTravelCardResponse extends TravelCard {

}
