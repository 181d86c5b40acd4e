package tickets;

import callbacks.ErrorCallback;
import net.jalvovia.ApiClient;
import no.ralmelin.android.activity.OrderActivity;
import payment.TicketDownloader;
import prefs.DatasetPreferences;

/**
 * The payment flow's listener for one purchase: it passes each outcome to the order
 * screen and, once the ticket is there, asks the server to e-mail the receipt to the address the
 * customer gave (the flow's email), if any.
 */
public final class PurchaseCallback extends TicketDownloader.ResultListener {
    public final OrderActivity activity;
    public final String reference;
    public final ApiClient client;
    public final DatasetPreferences datasetPreferences;

    public PurchaseCallback(OrderActivity activity, String reference, ApiClient client, DatasetPreferences datasetPreferences) {
        this.activity = activity;
        this.reference = reference;
        this.client = client;
        this.datasetPreferences = datasetPreferences;
    }

    @Override
    public void onError(Throwable error) {
        activity.resultCallback.onError(error);
    }

    @Override
    public void onProgress(String progress) {
        activity.resultCallback.onProgress(progress);
    }

    @Override
    public void onResult(String orderId) {
        // Read at result time, so the address is whatever the flow holds when the ticket arrives,
        // not when the purchase began.
        String email = activity.paymentFlow.email;
        if (email != null && !email.isEmpty()) {
            // The receipt is fire-and-forget: a failure is only logged and never reaches the order
            // screen.
            client.sendReceiptEmail(reference, orderId, email, new ErrorCallback() {
                @Override
                public void onError(Throwable error) {
                    OrderActivity.log.warn("Receipt not sent", error);
                }

                @Override
                public void onResult(Object result) {
                }
            });
        }
        // Reported whether or not a receipt was asked for, without waiting for the e-mail call to
        // finish.
        activity.resultCallback.onResult(orderId);
    }
}
