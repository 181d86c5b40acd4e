package ime.compat;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import com.google.firebase.messaging.g0_2;
import com.google.firebase.messaging.h0_2;
import com.google.firebase.messaging.j0_2;
import com.google.firebase.messaging.n0_2;

import f2.n_2;
import f2.r_2;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import l0.i0_2;

import no.priteria.routeplanner.common.fragment.RouteplannerFragment;
import no.ralmelin.android.purchase.VippsPaymentFragment;

import ime.compat.g_2;
import ime.compat.h_2;

import s3.i_2;
import s3.j_2;
import s3.k_2;
import s3.v_2;

/**
 * Implements many callback interfaces at once. target is cast to whatever each method expects, so
 * an instance must only be used through the interface that matches the object it was built with.
 * kind is read only in d.
 */
public final class ForwardingCallback implements g_2, o.a_2, g2.a_2.a_3, n_2.c_2, m0.d_2, g6.a_2.a_3, i_2, s3.e_2,
        androidx.activity.result.b_2, e7.e_2 {
    public final int kind;
    public final Object target;

    public ForwardingCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object a() {
        return ((f2.c_2)target).r();
    }

    @Override
    public void b(Object t) {
        RouteplannerFragment.handlePermissionResult((RouteplannerFragment)target, (Map)t);
    }

    @Override
    public Object apply(Object obj) {
        ((i1.n_2)target).a();
        m1.a_2 R = ((i1.n_2)target).c.H();
        ((i1.n_2)target).d.e(R);
        if (R.c0()) {
            R.D();
        } else {
            R.f();
        }
        return null;
    }

    @Override
    public j_2 c(Object obj) {
        String topic = (String) target;
        j0_2 subscriber = (j0_2) obj;
        g0_2 operation = new g0_2("S", topic);
        h0_2 topicStore = subscriber.h;
        // The operation is added to the topic store under the store's lock before it is scheduled.
        synchronized (topicStore) {
            topicStore.b.a(operation.c);
        }
        k_2 completion = new k_2<>();
        subscriber.a(operation, completion);
        v_2 task = completion.a;
        subscriber.h();
        return task;
    }

    @Override
    public void d(j_2 task) {
        // Kind 7 expects an n0_2.a_2 target. Every other kind expects a ScheduledFuture, which is
        // cancelled without interrupting a running task.
        switch (kind) {
            case 7:
                ((n0_2.a_2) target).b.d(null);
                return;
            default:
                ((ScheduledFuture) target).cancel(false);
                return;
        }
    }

    @Override
    public Object g() {
        return ((r_2)target).getWritableDatabase();
    }

    @Override
    public boolean e(h_2 inputContentInfo, int flags, Bundle opts) {
        // Bit 1 asks for a read permission grant on the content URI.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            // If the permission request throws, the content is refused and false is returned.
            try {
                inputContentInfo.a.b();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }

            InputContentInfo inputContentInfoPlatform = (InputContentInfo)inputContentInfo.a.e();
            // The caller's bundle is copied before the extra is added, so it is left unchanged. A
            // null bundle becomes a new one.
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }

            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfoPlatform);
        }

        ClipData clip = new ClipData(inputContentInfo.a.d(), new ClipData.Item(inputContentInfo.a.a()));
        l0.c_2.b_2 builder;
        // The builder type depends on the API level.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new l0.c_2.a_2(clip, 2);
        } else {
            builder = new l0.c_2.c_3(clip, 2);
        }

        builder.a(inputContentInfo.a.c());
        builder.setExtras(opts);
        // True means the content was handled, and e_2 then does not pass it to the wrapped
        // connection.
        return i0_2.o((View)target, builder.build()) == null;
    }

    @Override
    public boolean test(Object t) {
        return VippsPaymentFragment.testError((VippsPaymentFragment)target, (Throwable)t);
    }

    @Override
    public void f(g6.b_2 future) {
        m5.b_2 component = (m5.b_2) target;
        Log.isLoggable("FirebaseCrashlytics", 3);
        m5.a_2 provided = (m5.a_2) future.get();
        component.b.set(provided);
    }
}
