/*
 * Bundles two untyped values into one object that can act as any of six callback interfaces from
 * the transport scheduler and the Play services Task API. Each interface method reads receiver and
 * argument as its own pair of types, so an instance works only through the method whose casts
 * match the values it was built with; any other call fails with a ClassCastException. The two
 * constructor values are the only state and are never reassigned, though onFailure writes into the
 * object that receiver refers to.
 */
package e2

import android.content.Intent
import android.location.Location
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import no.priteria.routeplanner.common.service.LocationService
import no.priteria.routeplanner.common.service.ObservedLocationCallback
import no.priteria.routeplanner.common.service.unregisterCallback
import no.ralmelin.android.activity.BusStopActivity

class BoundCallback(val receiver: Any, val argument: Any) : SynchronizationGuard.CriticalSection<Any?>, StoreFunction<Any?, Any?>,
    OnCompleteListener<Any?>, Continuation<Location, Task<Location>>, OnCanceledListener, OnFailureListener {

    // The receiver is the uploader's event store, which the Uploader keeps private.
    override fun execute(): Any? = (receiver as EventStore).hasPendingEventsFor(argument as TransportContext)

    /**
     * Runs the same pending-events lookup as execute, but requires the concrete SQLite store.
     */
    override fun apply(input: Any?): Any? {
        val store = receiver as SQLiteEventStore
        val context = argument as TransportContext
        return store.hasPendingEventsFor(context)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onFailure(exception: Exception) {
        // The exception is stored before countDown so that a thread returning from await on the
        // latch is guaranteed to see it.
        val failure = receiver as Ref.ObjectRef<Exception?>
        val latch = argument as CountDownLatch
        failure.element = exception
        latch.countDown()
    }

    /**
     * Passes a usable location task straight through; otherwise requests a fresh high-accuracy fix
     * that the activity can cancel through its token.
     */
    override fun then(task: Task<Location>): Task<Location> {
        val activity = receiver as BusStopActivity
        val locationClient = argument as FusedLocationProviderClient
        // isSuccessful is checked first because reading result on a failed task throws.
        if (!task.isSuccessful || task.result == null) {
            return locationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, activity.cancellationSource.token)
        }
        return task
    }

    override fun onCanceled() {
        (receiver as LocationService).unregisterCallback(argument as ObservedLocationCallback)
    }

    /**
     * Runs regardless of the task's outcome, so the intent is finished after both success and
     * failure.
     */
    override fun onComplete(task: Task<Any?>) {
        (receiver as TaskFinisher).finishTask(argument as Intent)
    }

}
