/*
 * Stores push messages through the DAO of the shared database and reads them back. The read leaves
 * out a message whose expiry is before the given time, and a change to the stored row's read flag
 * shows in the next read. DAO calls run on one worker thread, and each is awaited before the next
 * step.
 */
package no.ralmelin.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;

import persistence.PushMessageDao;

@RunWith(AppRunner.class)
public class FaraDatabaseTest {
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    @After
    public void close() {
        // Closing alone would leave the closed database in the static field, so the field is
        // cleared for the next test's getInstance call.
        FaraDatabase.instance.close();
        FaraDatabase.instance = null;
        io.shutdown();
    }

    private <T> T onIo(Callable<T> work) throws Exception {
        // Blocks until the work finishes on the worker thread; anything it throws comes back
        // wrapped in an ExecutionException.
        return io.submit(work).get();
    }

    @Test
    public void storedMessageReadsBackAndIsMarkedRead() throws Exception {
        PushMessageDao dao = FaraDatabase.getInstance(RuntimeEnvironment.getApplication()).pushMessageDao();
        long now = System.currentTimeMillis();
        PushMessage message = new PushMessage();
        message.content = "Line 3 is delayed";
        message.date = now;
        message.expiry = now + 60_000;
        PushMessage expired = new PushMessage();
        expired.content = "Old news";
        expired.date = now - 120_000;
        expired.expiry = now - 60_000;

        // The returned row id is kept on the object, so the later update reaches the same row.
        message.id = onIo(() -> dao.insert(message));
        onIo(() -> dao.insert(expired));
        List<PushMessage> stored = onIo(() -> dao.getMessages(now));

        assertEquals(1, stored.size());
        assertEquals("Line 3 is delayed", stored.get(0).content);
        assertFalse(stored.get(0).read);

        message.read = true;
        // update returns a Completable, which runs here on RxJava's io scheduler and is waited
        // for.
        dao.update(message).subscribeOn(Schedulers.io()).blockingAwait();
        assertTrue(onIo(() -> dao.getMessages(now)).get(0).read);
    }
}
