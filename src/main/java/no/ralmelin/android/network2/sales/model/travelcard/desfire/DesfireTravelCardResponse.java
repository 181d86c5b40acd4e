package no.ralmelin.android.network2.sales.model.travelcard.desfire;

/** Own piece: reply of POST desfireTravelCardContent/. Its fields are not known from the app's code, and the sales server stand-in does not serve this call. */
public final class DesfireTravelCardResponse {

}
