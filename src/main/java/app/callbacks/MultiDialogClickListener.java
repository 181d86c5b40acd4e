/*
 * Handles clicks for several unrelated dialogs in one class, with kind choosing the branch and
 * target carrying the object that branch casts and uses. Kind 0 opens the privacy policy screen
 * for a result, and kind 1 starts a background lookup of an information entry and then closes the
 * order screen. Kind 2 emails a receipt for the ticket on show, kind 3 deletes checkout rows, and
 * any other kind publishes the selected line names as a filter. Kind and target type must match or
 * the cast fails.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;

import java.util.HashSet;

import adapters.TicketCursorAdapter;
import adapters.TicketPagerAdapter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.main.BaseApplication;
import android.content.AsyncQueryHandler;
import app.stopmonitoring.LineSelectionDialog;
import model.CheckoutTable;
import no.ralmelin.android.activity.BaseActivity;
import no.ralmelin.android.activity.OrderActivity;
import no.ralmelin.android.activity.TicketsActivity;
import no.ralmelin.android.privacypolicy.PrivacyPolicyActivity;
import no.welvador.android.R;
import app.ordersummary.ResultMapper;
import tickets.TicketListFragment;

public final class MultiDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch; any value above 3 falls to the line selection case.
     */
    public final int kind;

    public final Object target;

    public MultiDialogClickListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // kind selects which dialog this click belongs to
        switch (kind) {
            case 0:
                final BaseActivity.PrivacyPolicyListener privacyListener = (BaseActivity.PrivacyPolicyListener) target;
                // Request code 8 identifies this launch when its result returns to the activity.
                privacyListener.activity.startActivityForResult(new Intent(privacyListener.activity, PrivacyPolicyActivity.class), 8);
                break;
            case 1:
                final OrderActivity activity = (OrderActivity) target;
                // The elements are passed through an ActionCallback wrapping ProblemReportFilter
                // and then flattened by ResultMapper, and only the first item that comes out
                // reaches OrderInformationCallback.
                final Observable<java.util.List<model.InformationElement>> information = activity.elementRepository.getElements().toObservable();
                final Observable<Object> problemReports = information.map(new ActionCallback(9, new ProblemReportFilter()));
                final Observable<Object> mappedReports = problemReports.flatMapIterable(new ResultMapper(5));
                // The lookup runs on the io scheduler and delivers on the main thread, where the
                // callback starts an activity.
                mappedReports.firstElement()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new OrderInformationCallback(activity));
                // Result 5 is set and the activity finishes at once, without waiting for the
                // lookup to deliver.
                activity.setResult(5);
                activity.finish();
                break;
            case 2:
                final TicketsActivity ticketsActivity = (TicketsActivity) target;
                final AutoCompleteTextView autocompleteTextView = (AutoCompleteTextView) ((AlertDialog) dialog).findViewById(R.id.de_autocomplete_email);
                final String email = autocompleteTextView.getText().toString().trim();
                // Only the positive button sends, and only with a non-blank address; an entry of
                // spaces trims to empty and is ignored.
                if (which == DialogInterface.BUTTON_POSITIVE && !email.isEmpty()) {
                    final TicketPagerAdapter ticketAdapter = ticketsActivity.adapter;
                    final int pos = ticketsActivity.viewPager.getCurrentItem();
                    final String serverName = ticketsActivity.eventBus.getServerName();
                    final Cursor cursor = ticketAdapter.cursor;
                    // The receipt is for the ticket at the pager's current position, read from the
                    // adapter cursor; a missing cursor, or one that cannot reach that row, sends
                    // nothing.
                    if (cursor != null && cursor.moveToPosition(pos) && !email.isEmpty()) {
                        final String ticketId = ticketAdapter.cursor.getString(ticketAdapter.ticketIdColumn);
                        final Context context = ticketAdapter.context;
                        final ProgressDialog progress = new ProgressDialog(context);
                        progress.setMessage(context.getString(R.string.dialog_send_receipt_progress));
                        progress.show();
                        final String customerId = ticketAdapter.session.customerId;
                        final TicketPagerAdapter.ReceiptCallback callback = new TicketPagerAdapter.ReceiptCallback(context, progress, serverName);
                        ticketAdapter.receiptService.sendReceipt(customerId, ticketId, email, callback);
                    }
                }
                break;
            case 3:
                final TicketListFragment ticketListFragment = (TicketListFragment) target;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final ContentResolver contentResolver = ticketListFragment.requireActivity().getContentResolver();
                    final AsyncQueryHandler queryHelper = new TicketCursorAdapter.DeleteHandler(contentResolver);
                    BaseApplication.instance.initDependencies();
                    // No selection or arguments are given, so the delete reaches the provider as
                    // the bare checkout content URI, and its completion goes to DeleteHandler.
                    queryHelper.startDelete(0, null, CheckoutTable.contentUri("no.welvador.android.provider"), null, null);
                }
                break;
            default:
                final LineSelectionDialog lineDialog = (LineSelectionDialog) target;
                // A copy of the selected names is posted, so later changes to the adapter's
                // selection do not alter the event.
                lineDialog.bus.post(new LineSelectionDialog.LineFilter(new HashSet<>(lineDialog.adapter.selectedNames)));
                break;
        }
    }
}
