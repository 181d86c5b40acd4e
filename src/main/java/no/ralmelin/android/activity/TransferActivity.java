package no.ralmelin.android.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.inject.Inject;

import app.callbacks.DownloadConfirmClickListener;
import app.sync.TicketSync;
import dagger.android.AndroidInjection;
import no.ralmelin.android.service.DownloadIntentService;
import no.welvador.android.R;
import status.StatusReporter;

/**
 * Brings the customer's valid tickets that are not on this phone (a profile taken over
 * from another phone) onto it, if he says so: the download queue counts them
 * (CHECK_TICKET_TO_TRANSFER), this asks (DownloadConfirmClickListener) and the queue downloads them
 * (TICKET_TRANSFER). With none to bring, once they are in, or refused, it closes.
 */
public final class TransferActivity extends AppCompatActivity {
    private static final String CHECK = "no.ralmelin.android.CHECK_TICKET_TO_TRANSFER";
    private static final String TRANSFER = "no.ralmelin.android.TICKET_TRANSFER";

    @Inject public TicketSync ticketCache;
    public AlertDialog transferDialog;

    public final BroadcastReceiver progress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The check and the transfer report through the same receiver; the action tells them
            // apart.
            int state = intent.getIntExtra(StatusReporter.EXTRA_STATE, 0);
            // Done, failed, or the queue idle without asking (the check runs only for an active
            // profile): nothing more to do here.
            if (state == StatusReporter.STATE_FAILED
                    || state == 1 && (TRANSFER.equals(intent.getAction()) || ticketCache.transferCount == 0)
                    || state == 3 && transferDialog == null) {
                finish();
            } else if (state == 1) {
                // The one listener serves both buttons.
                DownloadConfirmClickListener listener = new DownloadConfirmClickListener(TransferActivity.this, context);
                // Kept: once set, state 3 no longer closes the screen.
                transferDialog = new AlertDialog.Builder(TransferActivity.this)
                        .setMessage(getString(R.string.transfer_question, ticketCache.transferCount))
                        .setPositiveButton(R.string.transfer_download, listener)
                        .setNegativeButton(R.string.cancel, listener)
                        .setCancelable(false)
                        .create();
                // Refused: nothing is left to bring.
                transferDialog.setOnDismissListener(dialog -> {
                    // While the count is still non-zero the screen stays, and a later finishing
                    // broadcast closes it.
                    if (ticketCache.transferCount == 0) {
                        finish();
                    }
                });
                transferDialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate, so ticketCache is set before any broadcast can reach the
        // receiver.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        IntentFilter filter = new IntentFilter(CHECK);
        filter.addAction(TRANSFER);
        filter.addAction(DownloadIntentService.ACTION_INTERNAL_ERROR);
        // Registered before the check is sent, so its first report cannot be missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(progress, filter);
        DownloadIntentService.sendActionIntent(this, CHECK);
    }

    @Override
    protected void onDestroy() {
        // The receiver stays live while stopped, so a report in the background can still ask or
        // close.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progress);
        super.onDestroy();
    }
}
