/*
 * Declares the Retrofit endpoints for push topics, channels and topic messages. Each returns a
 * Call, so the caller decides when and on which thread to execute it.
 */
package no.priteria.routeplanner.common.pilot.repository

import no.priteria.routeplanner.common.pilot.model.PushChannel
import no.priteria.routeplanner.common.pilot.model.PushNotification
import no.priteria.routeplanner.common.pilot.model.PushTopic
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MessagesApi {

    @GET("api/topic/message/{messageId}")
    fun getTopicMessage(@Path("messageId") messageId: String): Call<PushNotification>

    @GET("api/topic/message")
    fun getTopicMessages(
        @Query("Topic") topics: List<String>,
        @Query("Channel") channels: List<String>? = null,
        @Query("Expiration") expiration: String? = null,
    ): Call<List<PushNotification>>

    @GET("api/topic")
    fun getTopics(): Call<List<PushTopic>>

    @GET("api/channel")
    fun getChannels(): Call<List<PushChannel>>
}
