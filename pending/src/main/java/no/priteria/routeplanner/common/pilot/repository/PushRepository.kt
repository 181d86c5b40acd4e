/*
 * Contract for fetching push topics and topic messages, by id or by topic list, with nullable
 * results and an optional status-code callback.
 */
package no.priteria.routeplanner.common.pilot.repository

import no.priteria.routeplanner.common.pilot.model.PushNotification
import no.priteria.routeplanner.common.pilot.model.PushTopic

interface PushRepository {

    suspend fun getTopicMessage(messageId: String, responseCodeHandler: ((responseCode: Int) -> Unit)? = null): PushNotification?

    suspend fun getTopicMessages(topics: List<String>): List<PushNotification>?

    suspend fun getTopics(): List<PushTopic>?
}
