/*
 * An IntentService that runs queued download and sync actions one at a time. onStartCommand runs
 * on the main thread as each start arrives: it normalizes the action, turns an already queued
 * action into ACTION_NONE and pushes one entry onto pendingActions. onHandleIntent later runs each
 * intent on the worker thread in arrival order, dispatches it and removes one entry. When the
 * deque empties, the batch ends. While a batch runs, the preference
 * "DownloadIntentServiceOccupancy" is true; ProductDownloadService reads it to postpone itself.
 * The StatusReporter gets state 2 and 3 around a batch, 0 and 1 around each action, and errors
 * through handleException.
 */
package no.ralmelin.android.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import dagger.android.DaggerIntentService;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import flags.PendingFlags;

import prefs.DatasetPreferences;

import datasets.DatasetAction;
import no.ralmelin.android.dataset.DatasetIntentService;
import no.welvador.android.R;

import app.main2.ProductDatasetDownloader;
import app.main2.PtaSyncManager;

import net.jalvovia.ApiClient;

import java.util.concurrent.LinkedBlockingDeque;

import io.reactivex.Completable;
import io.reactivex.Single;

import account.ProfileInfo;
import model.PtaInfo;
import model.Versions;

import api.TicketingApi;

import no.ralmelin.android.storage.ProductGroupRepository;

import status.StatusReporter;

import app.sync.AccountCleaner;
import app.sync.ProfileStore;
import sync.PtaService;
import app.sync.VersionStore;
import app.sync.TicketSync;
import app.sync.VersionInfoWriter;

/**
 * Runs queued download and sync actions one at a time and reports their
 * progress through a {@link StatusReporter}.
 */
public final class DownloadIntentService extends DaggerIntentService {

    // "no.ralmelin.android.UPDATE_TICKETS";
    static final String ACTION_UPDATE_TICKET = "no.ralmelin.android.UPDATE_TICKETS";

    /**
     * A request for ACTION_UPDATE_PRODUCT or ACTION_UPDATE_BASE is queued under one key, the two
     * strings joined. Either request runs both updates, and a repeat of either is deduplicated
     * against the other.
     */
    public static final String ACTION_UPDATE_PRODUCT = "no.ralmelin.android.DATA_SET_PRODUCT";

    // "no.ralmelin.android.DATA_SET_BASE";
    public static final String ACTION_UPDATE_BASE = "no.ralmelin.android.DATA_SET_BASE";

    /**
     * Used as the tag for batch-wide states and for a missing or unknown action.
     */
    public static final String ACTION_INTERNAL_ERROR =
            "no.ralmelin.android.INTERNAL_ACTION";

    static final String ACTION_TRANSFER_TICKETS =
            "no.ralmelin.android.TICKET_TRANSFER";

    // "no.ralmelin.android.MOBILE_PROFILE";
    private static final String ACTION_MOBILE_PROFILE =
            "no.ralmelin.android.MOBILE_PROFILE";

    // "no.ralmelin.android.CLEAR_QUEUE";
    private static final String ACTION_CLEAR_QUEUE =
            "no.ralmelin.android.CLEAR_QUEUE";

    /**
     * A no-op action that still takes up one deque entry, so the counting of entries against
     * handled intents stays even.
     */
    static final String ACTION_NONE = "no.ralmelin.android.NONE";

    static final String ACTION_CHECK_TRANSFER =
            "no.ralmelin.android.CHECK_TICKET_TO_TRANSFER";

    private static final String ACTION_PTA_FULL = "no.ralmelin.android.PTA_FULL";

    private static final String ACTION_VERSIONS =
            "no.ralmelin.android.SALES_SERVICE_VERSIONS";

    public static final Logger LOG =
            LoggerFactory.getLogger(DownloadIntentService.class);

    public final PtaSyncManager serviceContext = PtaSyncManager.getInstance();

    /**
     * push adds at the head and pollLast removes from the tail, so the oldest entry leaves first,
     * in the same order the intents run. A key stays in the deque until its own intent has been
     * handled, which is what makes the duplicate check in onStartCommand work.
     */
    public final LinkedBlockingDeque<String> pendingActions =
            new LinkedBlockingDeque<>();

    /**
     * busy marks a running batch. queueCleared makes onHandleIntent skip dispatch until the deque
     * is empty.
     */
    public boolean busy = false;
    public boolean queueCleared = false;

    @Inject public ProfileStore profileStore;
    @Inject public ApiClient dataSyncer;
    @Inject public ProductGroupRepository productGroupRepository;
    @Inject public PtaService ptaService;
    @Inject public AccountCleaner mobileProfileRepository;
    @Inject public TicketSync ticketManager;
    @Inject public TicketingApi authManager;
    /**
     * Not injected: it needs the injected settings, so onCreate builds it.
     */
    public StatusReporter statusReporter;
    @Inject public DatasetPreferences settings;
    @Inject public VersionStore salesServiceRepository;

    @Inject public String pta;

    /**
     * Wraps the action in a PendingIntent with request code 0 and FLAG_CANCEL_CURRENT, which
     * replaces any earlier pending one for the same intent, and sends it at once. A cancelled
     * PendingIntent is only logged.
     */
    public static void sendActionIntent(Context ctx, String action) {
        try {
            Intent intent = new Intent(ctx, DownloadIntentService.class);
            intent.setAction(action);
            PendingIntent.getService(
                    ctx,
                    0,
                    intent,
                    PendingFlags.DEFAULT | PendingIntent.FLAG_CANCEL_CURRENT
            ).send();
        } catch (PendingIntent.CanceledException e) {
            LOG.warn(
                    "sendPendingIntent(): Unable to send intent: {}",
                    e.getMessage()
            );
        }
    }

    public DownloadIntentService() {
        super(DownloadIntentService.class.getName());
    }

    @Override
    public void onCreate() {
        // DaggerIntentService injects the fields in super.onCreate, so settings is only set after
        // this call.
        super.onCreate();
        this.statusReporter = new StatusReporter(this, this.settings);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // onStartCommand pushes nothing for a null intent, so returning here before pollLast keeps
        // the counts matched.
        if (intent == null) return;

        final LinkedBlockingDeque<String> pendingActions = this.pendingActions;
        // Only the first intent of a batch sets the occupancy flag and reports state 2.
        if (!this.busy) {
            this.settings.preferences.edit()
                    .putBoolean("DownloadIntentServiceOccupancy", true)
                    .apply();
            this.busy = true;
            this.statusReporter.setState(2, ACTION_INTERNAL_ERROR);
        }
        try {
            if (intent.getAction() != null) {
                // Once a clear-queue request has been seen, the intents queued until the queue is
                // empty are only counted off and never dispatched; then queueCleared is reset.
                if (!queueCleared) {
                    dispatchAction(intent.getAction());
                }
            } else {
                statusReporter.reportError(ACTION_INTERNAL_ERROR, null);
            }
        } catch (Exception e) {
            LOG.error("Error handling intent {}", intent.getAction(), e);
        } finally {
            // One entry is removed for each handled intent, even when dispatch throws.
            pendingActions.pollLast();
        }

        // The batch is over. queueCleared is reset so the next batch dispatches normally.
        if (pendingActions.size() <= 0) {
            this.settings.preferences.edit()
                    .putBoolean("DownloadIntentServiceOccupancy", false)
                    .apply();
            this.busy = false;
            this.queueCleared = false;
            this.statusReporter.setState(3, ACTION_INTERNAL_ERROR);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            try {
                // The flag is set on the main thread as soon as the clear request arrives. Intents
                // already queued are therefore skipped when they run, and so is the clear intent
                // itself and any intent that arrives before the deque empties.
                if (ACTION_CLEAR_QUEUE.equals(action)) {
                    this.queueCleared = true;
                }

                final LinkedBlockingDeque<String> pendingActions =
                        this.pendingActions;
                // Holding the deque's lock makes the contains check and the push one step for any
                // code that locks the deque.
                synchronized (pendingActions) {
                    final String newAction;
                    if (action == null) {
                        newAction = ACTION_NONE;
                    } else if (ACTION_UPDATE_PRODUCT.equals(action) ||
                            ACTION_UPDATE_BASE.equals(action)) {
                        // For example, "no.ralmelin.android.DATA_SET_PRODUCT" becomes
                        // "no.ralmelin.android.DATA_SET_BASE" followed by
                        // "no.ralmelin.android.DATA_SET_PRODUCT". That is the key case 4 of
                        // dispatchAction matches.
                        newAction = ACTION_UPDATE_BASE +
                                ACTION_UPDATE_PRODUCT;
                    } else {
                        newAction = action;
                    }

                    // An action that is already queued is replaced by a no-op
                    if (pendingActions.contains(newAction)) {
                        intent.setAction(ACTION_NONE);
                    } else {
                        intent.setAction(newAction);
                    }
                    // The entry is pushed even for a duplicate, because the ACTION_NONE intent
                    // will still poll one entry when it runs.
                    pendingActions.push(newAction);
                }
            } catch (Exception e) {
                LOG.warn("Failed to handle intent. Action: {}", action);
                // The intent is still passed on below and will be handled, possibly with its
                // action unchanged.
                handleException(ACTION_INTERNAL_ERROR, e);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs the work for a single queued action and reports its status.
     *
     * @param action Name of action to run
     */
    public void dispatchAction(final String action) {
        final StatusReporter report = this.statusReporter;
        // Two steps: action strings map to case numbers, and an unmatched string keeps -1, which
        // reaches the default branch and reports an internal error.
        int actionCase = -1;
        switch (action) {
            case ACTION_CHECK_TRANSFER:
                actionCase = 6;
                break;
            case ACTION_PTA_FULL:
                actionCase = 5;
                break;
            case ACTION_UPDATE_BASE + ACTION_UPDATE_PRODUCT:
                actionCase = 4;
                break;
            case ACTION_TRANSFER_TICKETS:
                actionCase = 1;
                break;
            case ACTION_UPDATE_TICKET:
                actionCase = 0;
                break;
            case ACTION_MOBILE_PROFILE:
                actionCase = 2;
                break;
            case ACTION_NONE:
                actionCase = 3;
                break;

            case ACTION_VERSIONS:
                actionCase = 7;
                break;
        }

        switch (actionCase) {
            case 0:
                report.setState(0, ACTION_UPDATE_TICKET);
                try {
                    // fromAction runs updateTask on this worker thread, and blockingAwait rethrows
                    // its failure into the catch.
                    Completable.fromAction(ticketManager.updateTask).blockingAwait();
                    report.setState(1, ACTION_UPDATE_TICKET);
                } catch (Exception e) {
                    handleException(action, e);
                }
                break;

            case 1:
                // This lookup is outside the try, so an error from it reaches onHandleIntent,
                // which only logs it. An inactive profile skips the action without reporting any
                // state.
                final boolean enabled = this.profileStore.load().map(this.profileStore::isActive).blockingGet();
                if (enabled) {
                    report.setState(0, ACTION_TRANSFER_TICKETS);
                    try {
                        this.ticketManager.transfer();
                        // The pending tickets and the transfer count are reset only after transfer
                        // returns; when it throws, both are kept.
                        ticketManager.pendingTickets.clear();
                        this.ticketManager.transferCount = 0;
                        report.setState(1, ACTION_TRANSFER_TICKETS);
                    } catch (Exception e) {
                        handleException(action, e);
                    }
                }
                break;

            case 2:
                report.setState(0, ACTION_MOBILE_PROFILE);
                try {
                    this.mobileProfileRepository.clean().blockingAwait();
                    report.setState(1, ACTION_MOBILE_PROFILE);
                } catch (Exception e) {
                    handleException(action, e);
                }
                break;

            case 3:
                this.statusReporter.setState(1, ACTION_NONE);
                break;

            case 4:
                report.setState(0, ACTION_UPDATE_BASE + ACTION_UPDATE_PRODUCT);
                final ProductDatasetDownloader downloader =
                        new ProductDatasetDownloader(
                                this,
                                this.settings,
                                this.profileStore,
                                this.productGroupRepository,
                                this.dataSyncer,
                                this.authManager
                        );
                try {
                    final PtaSyncManager ctx = this.serviceContext;
                    ctx.sync();
                    final PtaInfo pta = ctx.getPta();
                    final ProfileInfo profileInfo = settings.profileInfo();
                    // The base part reports success under ACTION_UPDATE_BASE alone, once the sync
                    // has run and before the product check.
                    report.setState(1, ACTION_UPDATE_BASE);
                    // A missing PTA, missing profile info or incomplete profile ends the combined
                    // action with state -2 and no download.
                    if (pta == null || profileInfo == null ||
                            !this.settings.isProfileComplete()) {
                        report.setState(
                                -2,
                                ACTION_UPDATE_BASE + ACTION_UPDATE_PRODUCT
                        );
                    } else {
                        final String ptaCode = this.pta;
                        // The PTA id is passed as ptaLong and its name as ptaShort, in the
                        // argument order that download expects.
                        final String ptaLong = pta.id;
                        final String ptaShort = pta.name;
                        downloader.download(ptaLong, ptaShort, ptaCode);
                        report.setState(
                                1,
                                ACTION_UPDATE_BASE + ACTION_UPDATE_PRODUCT
                        );
                    }
                } catch (Exception e) {
                    handleException(action, e);
                }
                break;

            case 5:
                report.setState(0, ACTION_PTA_FULL);
                try {
                    // The fetched PTA is discarded here; the sync that follows is what runs after
                    // a successful fetch.
                    this.ptaService.api.getPta(this.ptaService.ptaName).blockingGet();
                    this.serviceContext.sync();
                    report.setState(1, ACTION_PTA_FULL);
                } catch (final Exception e) {
                    handleException(action, e);
                }
                break;

            case 6:
                final boolean enabled2 =
                        this.profileStore.load().map(this.profileStore::isActive).blockingGet();
                if (enabled2) {
                    report.setState(0, ACTION_CHECK_TRANSFER);
                    try {
                        this.ticketManager.checkTransfer();
                        report.setState(1, ACTION_CHECK_TRANSFER);
                    } catch (Exception e) {
                        handleException(action, e);
                    }
                }
                break;

            case 7:
                report.setState(0, ACTION_VERSIONS);
                try {
                    final VersionStore repo = this.salesServiceRepository;
                    final Single<Versions> versions = repo.client.getVersions();
                    final VersionInfoWriter handler = new VersionInfoWriter(repo);
                    // The writer handles the fetched versions. checkDatasets runs only after that
                    // completes, so it reads the newly stored status.
                    versions.flatMapCompletable(handler).blockingAwait();
                    checkDatasets();
                    report.setState(1, ACTION_VERSIONS);
                } catch (Exception e) {
                    handleException(action, e);
                }
                break;

            default:
                report.reportError(ACTION_INTERNAL_ERROR, null);
        }
    }

    /**
     * The dataset check (BaseActivity's SalesVersionReceiver records its time): after the PTA sync,
     * the stops and zones (DatasetIntentService GEO) and the product groups (DATA_SET_PRODUCT) are
     * downloaded when the sales server reports the data sets changed (X-Fara-Dataset-Status-Base
     * 1) or this app version has not stored them yet, as on a first start.
     */
    public void checkDatasets() throws Exception {
        serviceContext.sync();
        // A nonzero BASE_STATUS counts as changed; with no stored value it defaults to 0, which
        // means unchanged.
        boolean changed = settings.preferences.getInt(DatasetPreferences.BASE_STATUS, 0) != 0;
        if (changed || settings.preferences.getInt(getString(R.string.pref_dataset_geo_appversion), 0)
                != settings.getAppVersionCode()) {
            // The geo dataset service gets the base dataset version as an Integer extra. The
            // product update goes through sendActionIntent, so onStartCommand queues it as the
            // joined key. It runs in this same batch unless an identical key is still queued.
            startService(new Intent(this, DatasetIntentService.class).setAction(DatasetAction.GEO.name())
                    .putExtra(DatasetIntentService.datasetVersionKey.key,
                            Integer.valueOf(settings.getBaseDatasetVersion())));
            sendActionIntent(this, ACTION_UPDATE_PRODUCT);
        }
    }

    public void handleException(String action, Exception e) {
        LOG.error("handleException()", e);
        // Errors are logged and then reported under the action that failed, so the reporter can
        // tell which action broke.
        this.statusReporter.reportError(action, e);
    }
}
