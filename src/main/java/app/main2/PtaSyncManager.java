package app.main2;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import prefs.DatasetPreferences;
import provider.ProviderContract;
import util.Selections;
import common.Preconditions;
import net.jalvovia.ApiClient;
import net.jalvovia.CardListParser;
import net.jalvovia.ProductGroupListParser;
import model.PaymentMethod;
import model.PtaInfo;
import no.ralmelin.android.exception.ResponseStatusException;
import no.welvador.android.R;

/**
 * Synchronizes the PTA and related stuff (client features, payment methods etc)
 */
public final class PtaSyncManager {
    public static final Logger log = LoggerFactory.getLogger(PtaSyncManager.class);

    public static PtaSyncManager instance;

    public final Context context;
    public final ApiClient apiClient;
    public final DatasetPreferences settings;
    public final String authority;

    /**
     * Cache of PTA data, kept in memory to avoid having to read from DB on every single request.
     */
    public PtaInfo cachedPta;

    /**
     * ID of currently active PTA.
     */
    public String ptaId;

    public PtaSyncManager(Context context, String authority, ApiClient apiClient, DatasetPreferences settings) {
        this.context = context.getApplicationContext();
        this.settings = settings;

        this.ptaId = this.context.getString(R.string.pta_id);

        this.apiClient = apiClient;
        this.authority = authority;
    }

    public static void init(Context context, String authority, ApiClient apiClient, DatasetPreferences settings) {
        if (instance == null) {
            instance = new PtaSyncManager(context, authority, apiClient, settings);
        }
    }

    public static PtaSyncManager getInstance() {
        if (instance == null) {
            String message = PtaSyncManager.class.getSimpleName() + " instance not created!";
            throw new NullPointerException(message);
        }
        return instance;
    }

    public void sync() throws SocketException, UnknownHostException, ResponseStatusException {
        // The local copy equals this.ptaId, so the adopt-if-different check below never changes
        // anything.
        String ptaId = this.ptaId;
        ApiClient apiClient = this.apiClient;

        // adopt the selected PTA ID if it differs from the current one
        if (!ptaId.equals(this.ptaId)) {
            this.ptaId = ptaId;
        }

        ContentResolver cr = context.getContentResolver();

        String versionKey = settings.context.getString(R.string.pref_dataset_base_appversion);
        SharedPreferences prefs = settings.preferences;
        HashMap<String, String> updateInfo;
        // A stored version of 0 (no value yet) or any other mismatch with the running app version
        // empties updateInfo, so every request below goes out with a null ETag and the server must
        // send full data. The version is stored with the data (below).
        boolean updateClock = prefs.getInt(versionKey, 0) != settings.getAppVersionCode();
        if (updateClock) {
            // dataset was stored by another app version, fetch everything without ETags
            updateInfo = new HashMap<>();
        } else {
            // read PTA cached data version identifier
            String[] projection = new String[]{"_id", "etag", "paymentMethodsEtag"};
            updateInfo = new HashMap<>(2);
            Cursor cursor = cr.query(
                    ProviderContract.build(authority, "PTATable"),
                    projection,
                    "id=?",
                    new String[]{this.ptaId},
                    null);
            String currentPtaEtag = null;
            String currentPaymentModesEtag = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    currentPtaEtag = cursor.getString(cursor.getColumnIndexOrThrow("etag"));
                    currentPaymentModesEtag = cursor.getString(cursor.getColumnIndexOrThrow("paymentMethodsEtag"));
                }
                cursor.close();
            }
            // Both keys are always put, even with null values when no PTA row exists, so later
            // get() calls return null and the matching request carries no ETag.
            updateInfo.put("etag", currentPtaEtag);
            updateInfo.put("paymentMethodsEtag", currentPaymentModesEtag);
        }

        /*
         * Download and update main data
         */
        PtaInfo pta = null;

        // download main PTA data
        try {
            String currentPtaEtag = updateInfo.get("etag");
            // A 304 leaves pta null, which the code below takes as "main data unchanged"; any
            // other status is rethrown to the caller.
            pta = (PtaInfo) apiClient.executeSync(apiClient.createPtaRequest(ptaId, currentPtaEtag),
                    new ApiClient.PtaParser(apiClient.datasetPreferences), "no.ralmelin.android.DATA_SET_BASE");
        } catch (ResponseStatusException e) {
            // 304: PTA main info has not been modified
            if (e.statusCode != 304) {
                throw e;
            }
        }

        // cache current PTA from DB
        cachedPta = loadPta(cr);

        // no more to do if PTA data was not modified.
        if (pta == null) {
            // but first, check that we have a PTA at all!
            pta = loadPta(cr);
            // With no fresh data and no stored row there is nothing to merge, so the sync stops
            // without clearing the dataset update flag.
            if (pta == null) {
                return;
            }

            // The reloaded PTA keeps the ETag that was sent, not the one read from the row; with
            // updateClock set this is null.
            pta.etag = updateInfo.get("etag");
        }

        // download product media
        List cards = null;
        try {
            // Product media is requested with no ETag, so a 304 is accepted here but a full list
            // is the usual reply.
            cards = (List) apiClient.executeSync(apiClient.createPtaRequest(ptaId + "/productMedia/", null),
                    new CardListParser(apiClient.datasetPreferences), "no.ralmelin.android.DATA_SET_BASE");
        } catch (ResponseStatusException e) {
            // 304: product media list has not been modified
            if (e.statusCode != 304) {
                throw e;
            }
        }

        // update cards
        pta.setProductMedia(cards == null ?
                cachedPta.productMedia : cards);

        List<PaymentMethod> methods = null;
        try {
            String currentPaymentModesEtag = updateInfo.get("paymentMethodsEtag");
            List<PaymentMethod> allMethods = (List<PaymentMethod>) apiClient.executeSync(
                    apiClient.createPtaRequest(ptaId + "/paymentMethods/", currentPaymentModesEtag),
                    new ProductGroupListParser(apiClient.datasetPreferences), "no.ralmelin.android.DATA_SET_BASE");
            methods = new ArrayList<>();

            // keep only the known payment types, in their fixed order
            for (int i = 0; i < 3; i++) {
                for (PaymentMethod method : allMethods) {
                    if (method.type == PaymentMethod.PAYMENT_TYPES[i]) {
                        methods.add(method);
                    }
                }
            }
        } catch (ResponseStatusException e) {
            // 304: payment methods have not been modified
            if (e.statusCode != 304) {
                throw e;
            }
        }

        // update payment methods
        pta.setPaymentMethods(methods != null ?
                methods : cachedPta.paymentMethods);

        // eTag is static state on PaymentMethod, set by the parser; when it is null, the ETag that
        // was sent is kept.
        String latestPaymentModesEtag = PaymentMethod.eTag;
        pta.paymentModesEtag = latestPaymentModesEtag == null ?
                updateInfo.get("paymentMethodsEtag") : latestPaymentModesEtag;

        // do updates if there are changes to messages or PTA info
        if (!pta.equals(cachedPta)) {
            cachedPta = pta;

            try {
                ArrayList<ContentProviderOperation> ops = pta.toOperations(authority);
                cr.applyBatch(authority, ops);

                // update dataset version
                if (PtaInfo.version != null) {
                    // Integer.parseInt throws NumberFormatException on a non-numeric version; that
                    // exception is not caught here and ends the sync.
                    settings.setBaseVersion(
                            Integer.parseInt(PtaInfo.version));
                }

                // clear dataset update flag; the data is now this app version's
                prefs.edit().putBoolean("dataset_base_flag", false)
                        .putInt(versionKey, settings.getAppVersionCode()).apply();
            } catch (RemoteException | OperationApplicationException e) {
                log.warn("Error saving main data: {}", e.getMessage());
                // Not stored: the stored PTA is read again, and the sync fails.
                cachedPta = null;
                throw new IllegalStateException("Error saving main data", e);
            }
        } else {
            // main data has not changed, no local update needed

            // update dataset version
            if (PtaInfo.version != null) {
                settings.setBaseVersion(
                        Integer.parseInt(PtaInfo.version));
            }
            // clear update flag; the data is now this app version's
            prefs.edit().putBoolean("dataset_base_flag", false)
                    .putInt(versionKey, settings.getAppVersionCode()).apply();
        }
    }

    /**
     * Loads lazily from the database on first use and may return null while no PTA row exists.
     */
    public PtaInfo getPta() {
        if (cachedPta == null) {
            cachedPta = loadPta(context.getContentResolver());
        }
        if (cachedPta == null) {
            log.debug("getPta(): Returning null!");
        }
        return cachedPta;
    }

    /**
     * Reads the row for the current ptaId together with its child tables; returns null if the row
     * or a required child cursor is missing.
     */
    public PtaInfo loadPta(ContentResolver cr) {
        PtaInfo pta = null;

        // load PTA
        Cursor cursor = cr.query(ProviderContract.build(authority, "PTATable"),
                null, "id=?",
                new String[]{ptaId},
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));

            Cursor contacts = cr.query(ProviderContract.build(authority, "PTAContactTable"),
                    null, Selections.where("pta=", id),
                    null,
                    null);

            Cursor clientFeatures = cr.query(ProviderContract.build(authority, "PTAClientFeature"),
                    new String[]{"PTAClientFeature.name"},
                    Selections.where("pta=", id),
                    null,
                    null);

            Cursor paymentMethods = cr.query(PaymentMethod.Uris.forDataset(authority),
                    null, Selections.where("pta=", id),
                    null,
                    null);

            Cursor productMedia = cr.query(ProviderContract.build(authority, "PTAProductMediumTable"),
                    null,
                    Selections.where("pta=", id),
                    null,
                    null);

            if (contacts != null && clientFeatures != null && paymentMethods != null && productMedia != null) {

                // copy PTA info to object
                try {
                    pta = new PtaInfo(
                            cursor.getString(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("companyNumber")),
                            cursor.getString(cursor.getColumnIndex("organisationNumber")),
                            cursor.getBlob(cursor.getColumnIndex("logo")),
                            cursor.getBlob(cursor.getColumnIndex("travelcardImage")),
                            cursor.getString(cursor.getColumnIndex("color")),
                            cursor.getString(cursor.getColumnIndex("information"))
                    );
                    pta.preferredPaymentMethod = cursor.getInt(cursor.getColumnIndex("preferredPaymentMethod"));
                    pta.preferredProductMedium = cursor.getInt(cursor.getColumnIndex("preferredProductMedium"));

                    // copy payment methods
                    pta.setPaymentMethods(
                            PaymentMethod.fromCursor(paymentMethods));

                    // copy cards
                    pta.setProductMedia(
                            Preconditions.parseProductMedia(productMedia));

                    // copy client features
                    while (clientFeatures.moveToNext()) {
                        pta.clientFeatures.add(clientFeatures.getString(0));
                    }

                    // copy ETags
                    pta.etag = cursor.getString(cursor.getColumnIndex("etag"));
                    pta.paymentModesEtag = cursor.getString(cursor.getColumnIndex("paymentMethodsEtag"));
                } finally {
                    // close cursors
                    cursor.close();
                    contacts.close();
                    clientFeatures.close();
                    paymentMethods.close();
                    productMedia.close();
                }
                // The finally block has already closed cursor, so the fall-through close below is
                // reached only on the no-row or missing-child path.
                return pta;
            }
            // a child query returned null: the others are closed here
            for (Cursor child : new Cursor[]{contacts, clientFeatures, paymentMethods, productMedia}) {
                if (child != null) {
                    child.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return pta;
    }

}
