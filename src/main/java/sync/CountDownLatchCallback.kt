/*
 * Counts the shared latch down by one when a Play Services task is cancelled, or when this object
 * runs as its continuation, so a thread waiting on the latch can resume.
 */
package sync

import java.util.concurrent.CountDownLatch

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.Task

class CountDownLatchCallback(val latch: CountDownLatch) : OnCanceledListener, Continuation<Any?, Any?>
{
    override fun onCanceled()
    {
        latch.countDown()
    }

    override fun then(task: Task<Any?>): Any?
    {
        latch.countDown()
        return null
    }
}
