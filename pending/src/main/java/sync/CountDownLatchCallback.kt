package sync

import java.util.concurrent.CountDownLatch

import s3.c_2
import s3.d_2
import s3.j_2

/**
 * Counts the latch down once per callback, so the latch count must match the number of expected
 * completions.
 */
class CountDownLatchCallback(val latch: CountDownLatch) : c_2, d_2<Any?, Any?>
{
    override fun b()
    {
        latch.countDown()
    }

    /**
     * Counts down whatever the task outcome, so a waiting thread is released on failure too.
     */
    override fun h(task: j_2<Any?>): Any?
    {
        latch.countDown()
        return null
    }
}
