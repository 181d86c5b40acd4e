package e2

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import no.priteria.routeplanner.common.service.LocationService
import no.priteria.routeplanner.common.service.ObservedLocationCallback
import no.priteria.routeplanner.common.service.unregisterCallback
import no.ralmelin.android.activity.BusStopActivity
import y1.s_2

/**
 * Each method casts receiver and argument to its own pair of types, so an instance serves only the
 * interface whose types it was built with.
 */
class i_2(val receiver: Any, val argument: Any) : g2.a_2.a_3, f2.n_2.a_2, s3.e_2, s3.h_2, s3.c_2, s3.f_2 {

    override fun a(): Any? = (receiver as l_2).c.L(argument as s_2)

    override fun apply(input: Any?): Any? {
        val store = receiver as f2.n_2
        val context = argument as s_2
        val database = input as SQLiteDatabase
        // No context id means no events can reference it, so false is returned without querying.
        val contextId = f2.n_2.z(database, context) ?: return false
        return f2.n_2.X(
            store.w().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", arrayOf(contextId.toString())),
            i1.b_2(8)
        ) as Boolean
    }

    /**
     * The exception is stored before the latch is released, so a thread woken from await reads it
     * set.
     */
    @Suppress("UNCHECKED_CAST")
    override fun f(exception: Exception) {
        val failure = receiver as Ref.ObjectRef<Exception?>
        val latch = argument as CountDownLatch
        failure.element = exception
        latch.countDown()
    }

    override fun h(task: s3.j_2): Any? {
        val activity = receiver as BusStopActivity
        val locationClient = argument as l3.b_2
        // A failed task or one with a null result falls back to a fresh request that the
        // activity's cancellation token can cancel.
        if (!task.l() || task.h() == null) {
            return (locationClient as h3.f_2).d(activity.cancellationTokenSource.a)
        }
        return task
    }

    override fun b() {
        (receiver as LocationService).unregisterCallback(argument as ObservedLocationCallback)
    }

    override fun d(task: s3.j_2) {
        com.google.firebase.messaging.i_2.a(receiver as com.google.firebase.messaging.i_2, argument as Intent, task)
    }

}
