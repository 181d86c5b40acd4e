/*
 * One class serves many unrelated roles: listener callbacks for Play Services tasks, fetching a
 * map delegate, replaying deferred lifecycle actions, and reading and parsing settings from a
 * cached JSON file. Each secondary constructor fixes kind and builds target. Every method casts
 * target to the type its role expects, so a method called on an instance built for another role
 * fails with ClassCastException. onSuccess is the only method that branches on kind. The
 * no-argument constructor builds a one-count latch that success, failure or cancellation releases.
 */
package app.tasks

import android.app.Application
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.ViewGroup
import com.google.android.gms.dynamic.LifecycleDelegate
import com.google.android.gms.dynamic.OnDelegateCreatedListener
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IMapViewDelegate
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.common.internal.Preconditions
import duration.DurationUnit
import events.EventListener
import handlers.EventHandler
import io.StreamUtils
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Field
import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import lifecycle.DeferredHelper
import lifecycle.WrappedObject
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnectionPool
import org.joda.time.Days
import org.joda.time.Hours
import org.json.JSONObject
import settings.AppSettings
import settings.DefaultSettingsTransform
import settings.SettingsTransform
import settings.V3SettingsTransform
import storage.FileStore
import taskapi.ContinuationStep
import timing.Clock

// kind selects the role of this instance; target holds the object that role works on
class MultiTask(@JvmField var kind: Int, @JvmField val target: Any?) : OnCompleteListener<Any?>, OnSuccessListener<Any?>,
    OnFailureListener, OnCanceledListener, EventListener, OnDelegateCreatedListener<LifecycleDelegate> {
    /**
     * Tag 14 gets a connection pool that times out in minutes; every other tag gets an empty
     * ArrayDeque as its target.
     */
    constructor(tag: Int) : this(tag, if (tag != 14) ArrayDeque<Any>() else RealConnectionPool(TaskRunner.INSTANCE, 5, 5L, TimeUnit.MINUTES))

    /**
     * DAYS gives count × 1440 and any other unit gives count × 60; for example, 2 days gives 2880
     * and 2 hours gives 120.
     */
    fun toMinutes(count: Int): Int {
        return if ((target as DurationUnit) == DurationUnit.DAYS) {
            Days.days(count)
                .toStandardMinutes().minutes
        } else {
            Hours.hours(count)
                .toStandardMinutes().minutes
        }
    }

    /**
     * Rethrows a RemoteException from the delegate call as the unchecked RuntimeRemoteException,
     * so callers need not declare it.
     */
    fun getResponse(): IGoogleMapDelegate {
        try {
            return (target as IMapViewDelegate).map
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    /**
     * Once the delegate exists, runs every action queued while waiting, in list order. It then
     * clears the queue and the saved state so that no action runs twice.
     */
    override fun onDelegateCreated(delegate: LifecycleDelegate) {
        val helper = target as DeferredHelper
        helper.delegate = delegate
        for (action in helper.pendingActions) {
            action.execute()
        }
        helper.pendingActions.clear()
        helper.savedState = null
    }

    constructor(context: Application) : this(12, context)

    /**
     * Only settings_version 3 gets the V3 transform; any other number logs an error and falls back
     * to default values. getInt throws JSONException when the key is missing or not numeric, so
     * such input never reaches the fallback.
     */
    fun parseSettings(json: JSONObject): AppSettings {
        val transform: SettingsTransform
        val optInt = json.getInt("settings_version")
        transform = if (optInt != 3) {
            android.util.Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version " + optInt + ". Using default settings values.",
                null
            )
            DefaultSettingsTransform()
        } else {
            V3SettingsTransform()
        }
        return transform.parse(target as Clock, json)
    }

    /**
     * Returns null when the file in target does not exist or when reading or parsing throws. The
     * finally block hands the stream, which is still null if the file was missing, to closeQuietly
     * whatever the outcome.
     */
    fun readCachedSettings(): JSONObject? {
        android.util.Log.isLoggable("FirebaseCrashlytics", android.util.Log.DEBUG)
        var fileInputStream: FileInputStream? = null
        return try {
            val file: File = (target as File)
            if (!file.exists()) {
                android.util.Log.isLoggable("FirebaseCrashlytics", android.util.Log.VERBOSE)
                null
            } else {
                fileInputStream = FileInputStream(file)
                val json = StreamUtils.readToString(fileInputStream)
                JSONObject(json)
            }
        } catch (e: Exception) {
            android.util.Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
            null
        } finally {
            StreamUtils.closeQuietly(fileInputStream, "Error while closing settings cache file.")
        }
    }

    /**
     * Copies only a failed task's exception onto the completion source; a successful task sets
     * nothing here.
     */
    override fun onComplete(task: Task<Any?>) {
        @Suppress("UNCHECKED_CAST")
        val source = target as TaskCompletionSource<Any?>
        if (!task.isSuccessful) {
            source.setException(task.exception!!)
        }
    }

    /**
     * Cancellation and failure both count the latch down, so a waiter wakes however the task ends.
     */
    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    /**
     * The bundle is ignored, so every event fires the handler the same way.
     */
    override fun onEvent(bundle: Bundle) {
        (target as EventHandler).trigger()
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    constructor(durationUnit: DurationUnit) : this(13, durationUnit)

    /**
     * Builds a pool that keeps up to five idle connections, each for five units of timeUnit.
     */
    constructor(timeUnit: TimeUnit) : this(14, RealConnectionPool(TaskRunner.INSTANCE, 5, 5L, timeUnit))

    constructor(step: ContinuationStep) : this(6, step)

    /**
     * Kind 6 completes the continuation step; every other kind, including 7 from the no-argument
     * constructor, expects target to be a latch.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            6 -> (target as ContinuationStep).complete()
            else -> (target as CountDownLatch).countDown()
        }
    }

    constructor(field: Field) : this(11, field)

    /**
     * checkNotNull rejects a null wrapper when the object is built rather than at first use.
     */
    constructor(wrapped: WrappedObject) : this(4, Preconditions.checkNotNull(wrapped))

    constructor(pool: RealConnectionPool) : this(14, pool)

    /**
     * Stores the group's overlay, not the group itself, as target.
     */
    constructor(group: ViewGroup) : this(1, group.overlay)

    /**
     * Target is the settings JSON file inside the store's files directory, which
     * readCachedSettings later reads.
     */
    constructor(fileStore: FileStore) : this(9, File(fileStore.filesDir, "com.crashlytics.settings.json"))

    /**
     * A single count, so the first success, failure or cancellation releases any waiter.
     */
    constructor() : this(7, CountDownLatch(1))
}
