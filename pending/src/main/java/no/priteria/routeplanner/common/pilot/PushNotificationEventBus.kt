/*
 * Holds the latest push in a StateFlow, so a new collector immediately receives the most recent
 * Event; the value stays null until sendPush is first called.
 */
package no.priteria.routeplanner.common.pilot

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import no.priteria.routeplanner.common.pilot.model.PushNotification
import no.priteria.routeplanner.common.util.Event

object PushNotificationEventBus {

    private val mutablePushFlow: MutableStateFlow<Event<PushNotification>?> = MutableStateFlow(null)

    val pushFlow: Flow<Event<PushNotification>?>
        get() = mutablePushFlow

    fun sendPush(push: PushNotification) {
        mutablePushFlow.value = Event(push)
    }
}
