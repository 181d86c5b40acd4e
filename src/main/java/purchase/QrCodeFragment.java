/*
 * Downloads and shows a QR ticket image. Each onStart registers on the bus, checks the arguments
 * and, for the QR medium only, requests the code on the IO scheduler: by pickup URL when one is
 * given, otherwise by travel document id. The response is posted on the bus and drawn by onQrCode,
 * while a failure shows an error dialog whose result closes the fragment. Because the bus is
 * unregistered in onStop, results and dialog events reach this fragment only while it is started.
 */
package purchase;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import alerts.AlertDialogFragment;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

import javax.inject.Inject;

import dialogs.DialogFactory;

import model.ProductMedium;
import model.QrTicketResponse;

import no.welvador.android.R;

import app.sync.TicketSync;

import sync.ArgKey;

import util.Preconditions;

public final class QrCodeFragment extends PurchaseBaseFragment {

    public static final ArgKey productMediumArg = new ArgKey("arg_product_medium", 2);
    public static final ArgKey travelDocumentIdArg = new ArgKey("arg_travel_document_id", 2);
    public static final ArgKey pickupUrlArg = new ArgKey("arg_pickup_url", 2);

    @Inject public TicketSync qrService;

    @Override
    public final void onStart() {
        super.onStart();
        bus.register(this);

        // onStart runs again each time the fragment returns to the foreground, so every restart
        // issues a fresh request, and each later success adds another image.
        ProductMedium productMedium = (ProductMedium) getArgument(productMediumArg);
        String travelDocumentId = (String) getArgument(travelDocumentIdArg);
        String pickupUrl = (String) getArgument(pickupUrlArg);

        // Either identifier is enough, but the medium is always required.
        if (productMedium == null || (travelDocumentId == null && pickupUrl == null)) {
            Preconditions.logError(new IllegalArgumentException("Missing arguments"));
            closeFragment();
            return;
        }

        switch (productMedium) {
            case QR:
                // The display size is passed as the single size and as both width and height,
                // giving a square image.
                int size = getResources().getDimensionPixelSize(R.dimen.qr_code_display_size);
                Single<QrTicketResponse> requester = pickupUrl == null
                        ? qrService.getQrCode(travelDocumentId, size, null)
                        : qrService.api.getQrSingleTicketByUrl(pickupUrl, null, Boolean.TRUE, "png", size, size, "Low", TicketSync.QR_OPTIONS);
                DisposableSingleObserver observer = new DisposableSingleObserver() {
                    @Override
                    public final void onSuccess(Object value) {
                        QrTicketResponse result = (QrTicketResponse) value;
                        bus.post(result);
                    }

                    @Override
                    public final void onError(Throwable failure) {
                        // The progress bar is hidden before the dialog appears so the spinner does
                        // not keep running behind it.
                        progressBar.setVisibility(View.INVISIBLE);

                        // Display error dialog
                        DialogFactory.error(new String[]{appInfo.getContactDetails()}, R.string.status_download_failed)
                                .show(getChildFragmentManager(), "dialog_error");

                        // Forward to error handler
                        Preconditions.logError(failure);
                    }
                };
                requester
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
                disposables.add(observer);
                break;

            default:
                // Media other than QR are not drawn here; the medium's name is logged and the
                // screen closes.
                Preconditions.logError(new UnsupportedOperationException(productMedium.name()));
                closeFragment();
                break;
        }
    }

    @Override
    public final void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    /** Shows the downloaded QR code, if it is this fragment's travel document's, in place of the progress. */
    @com.squareup.otto.Subscribe
    public void onQrCode(QrTicketResponse code) {
        // Responses posted on the shared bus are filtered by travel document id. With no id
        // argument, as in the pickup-URL case, any response is accepted.
        Object travelDocumentId = getArgument(travelDocumentIdArg);
        if (travelDocumentId != null && !travelDocumentId.equals(code.travelDocumentId)) {
            return;
        }
        // The image arrives as Base64 text of PNG bytes. decodeByteArray returns null for data it
        // cannot decode, which leaves the view empty.
        byte[] png = Base64.decode(code.qrCodeImage, Base64.DEFAULT);
        ImageView image = new ImageView(requireContext());
        image.setId(R.id.qr_code_image);
        image.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        progressBar.setVisibility(View.GONE);
        // The image goes into the content container, where it takes the place of the progress bar,
        // which is now GONE.
        containerView.addView(image);
    }

    @com.squareup.otto.Subscribe
    public void onDialogEvent(AlertDialogFragment.DialogResult event) {
        String tag = event.dialog.getTag();
        if (tag == null) {
            return;
        }

        switch (tag) {
            // ERROR DIALOGS
            case "dialog_error":
                // Return to previous screen on error OK click
                closeFragment();
                break;

        }
    }

}
