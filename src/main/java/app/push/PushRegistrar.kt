/*
 * Sends a push token to the ticketing service for the stored profile and marks success with a
 * boolean preference. registerToken reads the profile from settings and calls register, which
 * blocks until the API call ends; the flag is set only if that returns without throwing. The
 * fields are typed Any?, so each method casts them to the type it needs and only works on an
 * instance built by the matching constructor: registerToken and register need the first
 * constructor, and topoSort needs the kind constructor with a kind other than 2.
 */
package app.push

import android.util.SparseArray
import account.ProfileInfo
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.collection.SimpleArrayMap
import androidx.core.util.Pools
import api.TicketingApi
import model.RegistrationBody
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import prefs.DatasetPreferences
import retrofit2.HttpException

/**
 * Registers the device for push messages.
 *
 * The other constructors reuse the same four slots for exception details
 * and for graph and lookup tables.
 */
class PushRegistrar {
    /**
     * Each field is fixed at construction and cast where it is used, so a cast that does not match
     * the constructor that built the instance throws ClassCastException.
     */
    val settings: Any?
    val salesService: Any?
    val ptaShortName: Any?
    val logger: Any?

    constructor(settings: DatasetPreferences, salesService: TicketingApi, ptaShortName: String) {
        this.settings = settings
        this.salesService = salesService
        this.ptaShortName = ptaShortName
        // registerToken casts this field back to Logger.
        logger = LoggerFactory.getLogger(PushRegistrar::class.java)
    }

    /**
     * recursively iterate over a graph
     */
    @Suppress("UNCHECKED_CAST")
    fun topoSort(
        node: Any?,
        visited: ArrayList<Any?>,
        stack: HashSet<Any?>
    ) {
        // A node already in visited is finished, so a child reached from several parents is
        // emitted once.
        if(visited.contains(node)) {
            return
        }
        // A node still on the current path means the path loops back; for edges a→b→a, the second
        // visit of a throws.
        if(stack.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        stack.add(node)
        // Adjacency is read from salesService as a map from node to a list of children; a missing
        // key yields null and the node is treated as a leaf.
        val children = (salesService as SimpleArrayMap<Any?, Any?>).getOrDefault(node, null) as ArrayList<Any?>?
        if(children != null) {
            for (child in children) {
                topoSort(child, visited, stack)
            }
        }
        stack.remove(node)
        // Nodes are appended only after all their children, so for a→b and a→c, visited becomes
        // [b, c, a].
        visited.add(node)
    }

    fun registerToken(token: String) {
        // Without a stored profile there is nothing to send, so the method returns and the flag is
        // left as it was.
        val profile = (settings as DatasetPreferences).profileInfo() ?: run {
            return
        }
        try {
            register(profile, token)
            (settings as DatasetPreferences).preferences.edit().putBoolean("registrationComplete", true).apply()
        } catch (error: Exception) {
            val log = logger as Logger
            // HTTP errors are logged with the server's answer, any other exception with its cause;
            // the flag is left unset.
            when (error) {
                is retrofit2.HttpException -> {
                    log.error("{}", error.message())
                    val response = error.response()
                    val content = response?.errorBody()?.string()
                    // Both response() and errorBody() may be null, in which case the logged
                    // content is null.
                    log.error("{}", content)

                }
                else -> log.error("Unable to register the push token", error)
            }
        }
    }

    fun register(profile: ProfileInfo, token: String) {
        val service = salesService as TicketingApi
        val pta = ptaShortName as String
        // The request body pairs the token with the profile's device id; the account and key are
        // passed as separate arguments.
        val registrationBody = RegistrationBody(token, profile.deviceId)
        val key = profile.key
        // blockingAwait blocks the calling thread until the Completable finishes and rethrows its
        // error, which is how registerToken's catch sees HTTP failures.
        service.registerGcm(pta, profile.account, key, registrationBody).blockingAwait()
    }

    /**
     * Builds one link of an exception chain, wrapping each cause recursively into logger; the
     * deepest cause ends with a null logger.
     */
    constructor(e: Throwable, trimmer: StackTraceTrimmingStrategy) {
        ptaShortName = e.localizedMessage
        settings = e.javaClass.name
        salesService = trimmer.getTrimmedStackTrace(e.stackTrace)
        val cause = e.cause
        logger = if (cause != null) PushRegistrar(cause, trimmer) else null
    }

    constructor(kind: Int) {
        // Kind 2 stores SparseArray in salesService, which is not a SimpleArrayMap, so topoSort's
        // cast fails on such instances.
        if (kind != 2) {
            // The pool keeps at most 10 released objects.
            settings = Pools.SimplePool<Any?>(10)
            salesService = SimpleArrayMap<Any?, Any?>()
            ptaShortName = ArrayList<Any?>()
            logger = HashSet<Any?>()
            return
        }
        settings = ArrayMap<Any?, Any?>()
        salesService = SparseArray<Any?>()
        ptaShortName = LongSparseArray<Any?>()
        logger = ArrayMap<Any?, Any?>()
    }
}
