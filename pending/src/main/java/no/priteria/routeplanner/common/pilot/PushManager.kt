/*
 * Coordinates pilot push notifications through one shared instance whose four collaborators are
 * built or cleared on every getInstance call, according to the application's pilot switch.
 * Incoming pushes are filtered by notification consent and topic subscription, then either removed
 * by message id or published to PushNotificationEventBus. Topic, message and channel calls
 * delegate to the collaborators, and yield null, false or an empty set when the pilot is off.
 */
package no.priteria.routeplanner.common.pilot

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import no.priteria.routeplanner.common.ApplicationFeatures
import no.priteria.routeplanner.common.pilot.interactors.AndroidPushChannelsRepository
import no.priteria.routeplanner.common.pilot.interactors.AndroidPushOutputInteractor
import no.priteria.routeplanner.common.pilot.interactors.FirebasePushSubscriptionsInteractor
import no.priteria.routeplanner.common.pilot.interactors.PushChannelsInteractor
import no.priteria.routeplanner.common.pilot.interactors.PushOutputInteractor
import no.priteria.routeplanner.common.pilot.interactors.PushSubscriptionsInteractor
import no.priteria.routeplanner.common.pilot.model.AffectDeserializer
import no.priteria.routeplanner.common.pilot.model.PushNotification
import no.priteria.routeplanner.common.pilot.model.PushNotificationSerializer
import no.priteria.routeplanner.common.pilot.model.PushTopic
import no.priteria.routeplanner.common.pilot.repository.DGPushRepository
import no.priteria.routeplanner.common.pilot.repository.PushRepository
import no.priteria.routeplanner.common.service.PrivacyPolicyHelper
import no.priteria.routeplanner.common.service.PrivacyPolicyType

class PushManager private constructor() {

    private var subscriptionsInteractor: PushSubscriptionsInteractor? = null
    private var channelsInteractor: PushChannelsInteractor? = null
    private var outputInteractor: PushOutputInteractor? = null
    private var repository: PushRepository? = null

    /**
     * The application context must implement ApplicationFeatures or the cast throws. With the
     * pilot on, existing collaborators are kept and only missing ones are built; with it off all
     * four are nulled, so every later call falls back to its default.
     */
    private fun ensureDependencies(context: Context) {
        val applicationFeatures = context.applicationContext as ApplicationFeatures

        if (applicationFeatures.enablePilot()) {
            subscriptionsInteractor = subscriptionsInteractor ?: FirebasePushSubscriptionsInteractor(context)
            channelsInteractor = channelsInteractor ?: AndroidPushChannelsRepository(context)
            outputInteractor = outputInteractor ?: AndroidPushOutputInteractor(context)
            repository = repository ?: DGPushRepository(context)
        } else {
            subscriptionsInteractor = null
            channelsInteractor = null
            outputInteractor = null
            repository = null
        }

    }

    /**
     * Returns true if this is the first time the user has started with a pilot that includes push subscriptions
     * False otherwise
     * Marks the first run as done as a side effect
     */
    private fun isFirstPilotRun(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences("PushManager", Context.MODE_PRIVATE)

        val isFirstRun = sharedPreferences.getBoolean("PILOT_FIRST_RUN", true)

        // The flag is cleared before returning, so only the first call ever returns true: default
        // true is read, false is stored, and the next call reads false.
        sharedPreferences.edit().putBoolean("PILOT_FIRST_RUN", false).apply()

        return isFirstRun
    }

    /**
     * Nothing happens unless notification consent is accepted; with no subscriptions interactor
     * the topic check is skipped and the push goes on.
     */
    fun onPushNotificationReceived(push: PushNotification) {
        if (PrivacyPolicyHelper.getInstance().isAccepted(PrivacyPolicyType.NOTIFICATIONS)) {
            // Push for a topic that is not subscribed: unsubscribe from the topic and drop the push
            subscriptionsInteractor?.run {
                if (!isTopicSubscribed(push.topicId)) {
                    GlobalScope.launch(Dispatchers.IO) {
                        unsubscribe(push.topicId)
                    }

                    // Returns from onPushNotificationReceived itself, since run is inline, so no
                    // channel is created and nothing is output; the unsubscribe finishes later on
                    // the IO dispatcher.
                    return
                }
            }

            channelsInteractor?.create(push.channel)

            outputInteractor?.apply {
                // A deleted push removes the earlier message by its messageId instead of being
                // published.
                if (push.deleted) onDeletePush(push.messageId) else {
                    PushNotificationEventBus.sendPush(push)
                    print(push)
                }

            }
        }
    }

    fun syncChannels() {
        DEFAULT_CHANNELS.forEach {
            channelsInteractor?.create(it)
        }
    }

    /**
     * The first run subscribes to every topic the repository returns; later runs resubscribe only
     * to topics already recorded as subscribed. A missing repository or interactor gives null,
     * which skips the loop.
     */
    suspend fun syncTopics(context: Context) = withContext(Dispatchers.IO) {
        // If it's the first time a pilot with subscriptions has been active
        if (isFirstPilotRun(context))
        // Fetch all topics and subscribe
            fetchTopics()?.forEach {
                subscribeTopic(it)
            }
        else
        // Pilot has been active before, subscribe again to the already subscribed topics
            subscriptionsInteractor?.getSubscribedTopics()?.forEach {
                subscribeTopic(it)
            }
    }

    fun isTopicSubscribed(topicId: String) = subscriptionsInteractor?.isTopicSubscribed(topicId) ?: false

    fun arePushNotificationsEnabled(): Boolean = channelsInteractor?.arePushNotificationsEnabled() ?: false

    fun getSubscribedTopics() = subscriptionsInteractor?.getSubscribedTopics() ?: setOf()

    suspend fun subscribeTopic(topic: PushTopic) = subscriptionsInteractor?.subscribe(topic)

    suspend fun unsubscribeTopic(topic: PushTopic) = subscriptionsInteractor?.unsubscribe(topic.id)

    suspend fun unsubscribeAll(force: Boolean = false) {
        subscriptionsInteractor?.unsubscribeAll(force)
    }

    suspend fun fetchTopics() = repository?.getTopics()

    /**
     * Sends the ids of the currently subscribed topics; with none subscribed the list is empty.
     */
    suspend fun fetchMessages() = repository?.getTopicMessages(
            getSubscribedTopics().map { it.id })

    suspend fun getMessage(messageId: String, onProgress: ((Int) -> Unit)? = null) =
            repository?.getTopicMessage(messageId, onProgress)

    fun onDeletePush(msgId: String) = outputInteractor?.remove(msgId)

    companion object {
        private var instance: PushManager? = null

        // The TypeToken supplies the full generic type List<PushNotification.Payload>, which a
        // plain class literal would lose to erasure, so the deserializer matches only that list
        // type.
        val gson: Gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .registerTypeAdapter(PushNotification::class.java, PushNotificationSerializer())
                .registerTypeAdapter(object : TypeToken<List<PushNotification.Payload>>() {}.type, AffectDeserializer())
                .create()

        // Reuses or creates and stores the instance, then reruns ensureDependencies, so a change
        // in the pilot switch takes effect on the next call.
        fun getInstance(context: Context) = (instance ?: PushManager()).apply {

            instance = this

            ensureDependencies(context)

        };

    }

}
