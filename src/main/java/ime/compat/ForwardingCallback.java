/*
 * Lets a single object stand in for many callback interfaces: the constructor stores a kind and a
 * target, and each interface method casts target to the type it needs and forwards one call to it.
 * Except for onCommitContent, each method is a single cast and call. onCommitContent turns
 * committed IME content into a ContentInfoCompat and offers it to the target View. No state
 * changes after construction, so methods may be called in any order, but a wrong target type fails
 * with ClassCastException.
 */
package ime.compat;

import android.content.ClipData;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.activity.result.ActivityResultCallback;
import androidx.arch.core.util.Function;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.room.RoomDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.functions.Predicate;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

import no.priteria.routeplanner.common.fragment.RouteplannerFragment;
import no.ralmelin.android.purchase.VippsPaymentFragment;

/**
 * Implements many callback interfaces at once. target is cast to whatever each method expects, so
 * an instance must only be used through the interface that matches the object it was built with.
 * kind is read only in onComplete.
 */
public final class ForwardingCallback implements InputConnectionCompat.OnCommitContentListener, Function<Object, Object>,
        SynchronizationGuard.CriticalSection<Object>, Producer<Object>, Deferred.DeferredHandler<Object>,
        SuccessContinuation<Object, Void>, OnCompleteListener<Object>, ActivityResultCallback<Object>, Predicate<Object> {
    public final int kind;
    public final Object target;

    public ForwardingCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object execute() {
        // Returns the metrics loaded from the store; no other work is done here.
        return ((ClientHealthMetricsStore)target).loadClientMetrics();
    }

    @Override
    public void onActivityResult(Object result) {
        // The result is passed on as a Map for the fragment's static handler to read.
        RouteplannerFragment.handlePermissionResult((RouteplannerFragment)target, (Map)result);
    }

    /**
     * The input is ignored. The transaction is left open, so the caller must end it on the same
     * database.
     */
    @Override
    public Object apply(Object input) {
        ((RoomDatabase)target).beginTransaction();
        // Null is the only value returned, whatever the input.
        return null;
    }

    @Override
    public Task<Void> then(Object result) {
        // The previous task's result is ignored; target holds the topic name.
        String topic = (String) target;
        return FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    @Override
    public void onComplete(Task<Object> task) {
        // Kind 7 expects the task source of a bind request. Every other kind expects a
        // ScheduledFuture, which is cancelled without interrupting a running task.
        switch (kind) {
            case 7:
                ((TaskCompletionSource<Void>) target).trySetResult(null);
                return;
            default:
                ((ScheduledFuture) target).cancel(false);
                return;
        }
    }

    @Override
    public Object produce() {
        return ((SQLiteOpenHelper)target).getWritableDatabase();
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        // Permission is requested only on API 25 and up, and only when the IME set the read-grant
        // flag; otherwise opts may stay null and is passed to setExtras as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfo.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // Returning false lets the wrapping connection pass the commit on to the
                // connection it wraps.
                return false;
            }

            InputContentInfo inputContentInfoPlatform = (InputContentInfo)inputContentInfo.unwrap();
            if (opts == null) {
                opts = new Bundle();
            } else {
                // Copying keeps the caller's Bundle from gaining the extra key added below.
                opts = new Bundle(opts);
            }

            // Puts the platform InputContentInfo in the extras so a receiver can reach it.
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfoPlatform);
        }

        // The clip holds one item, the content URI, under the description the IME gave.
        ClipData clip = new ClipData(inputContentInfo.getDescription(), new ClipData.Item(inputContentInfo.getContentUri()));
        ContentInfoCompat.Builder builder = new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD);

        // A null link URI from the IME is passed through unchanged.
        builder.setLinkUri(inputContentInfo.getLinkUri());
        builder.setExtras(opts);
        // True means the content was handled, and InputConnectionCompat's wrapper then does not pass
        // it to the wrapped connection.
        return ViewCompat.performReceiveContent((View)target, builder.build()) == null;
    }

    @Override
    public boolean test(Object error) {
        // The fragment's static check decides, so true or false comes from it alone.
        return VippsPaymentFragment.testError((VippsPaymentFragment)target, (Throwable)error);
    }

    @Override
    public void handle(Provider<Object> future) {
        // The target is the Crashlytics deferred proxy's reference to the available native component.
        AtomicReference<Object> component = (AtomicReference<Object>) target;
        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG);
        // Whatever the provider returns, null included, replaces the reference's current value.
        Object provided = future.get();
        component.set(provided);
    }
}
