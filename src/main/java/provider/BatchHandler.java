package provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;

import java.util.ArrayList;

import data.QueryHandler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A query handler that also applies batches of provider operations in the background;
 * the results come to onBatchResults on the main thread, a failure is dropped.
 */
public abstract class BatchHandler extends QueryHandler {
    private final ContentResolver resolver;

    public BatchHandler(ContentResolver resolver) {
        super(resolver);
        this.resolver = resolver;
    }

    public final void applyBatch(int token, String authority, ArrayList<ContentProviderOperation> operations) {
        // fromCallable defers applyBatch until subscribe, so it runs on an io thread. Do not
        // change the operations list after this call. The empty error consumer drops
        // RemoteException and OperationApplicationException; onBatchResults then never runs.
        Single.fromCallable(() -> resolver.applyBatch(authority, operations))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> onBatchResults(token, results), error -> { });
    }

    public abstract void onBatchResults(int token, ContentProviderResult[] results);
}
