/*
 * Fetches push topics and topic messages over HTTP through a Retrofit client built from
 * MessagesApi. Each suspend method moves its blocking execute() call onto the IO dispatcher. It
 * catches any Throwable, logs it and returns null, so callers see failures and non-success
 * responses without a body in the same way. The client is built once at construction and parses
 * with PushManager's shared Gson instance.
 */
package no.priteria.routeplanner.common.pilot.repository

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import no.priteria.routeplanner.common.R
import no.priteria.routeplanner.common.data.UserAgentInterceptor
import no.priteria.routeplanner.common.pilot.PushManager
import no.priteria.routeplanner.common.pilot.model.PushNotification
import no.priteria.routeplanner.common.pilot.model.PushTopic
import no.priteria.routeplanner.common.util.getTAG
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import app.json.GsonConverterFactory
import java.util.concurrent.TimeUnit

class DGPushRepository(context: Context) : PushRepository {

    /**
     * Built eagerly in the constructor, so the context must already resolve the base URL string
     * resource.
     */
    private val api: MessagesApi = getApi(context)

    private fun getApi(context: Context): MessagesApi {
        val client = OkHttpClient.Builder()
            .addInterceptor(UserAgentInterceptor(context))
            .readTimeout(2, TimeUnit.SECONDS)
            .build()
        val retrofit = Retrofit.Builder()
            .baseUrl(context.getString(R.string.push_api_base_url))
            .addConverterFactory(GsonConverterFactory.create(PushManager.gson))
            .client(client)
            .build()
        return retrofit.create(MessagesApi::class.java)
    }

    override suspend fun getTopicMessage(messageId: String, responseCodeHandler: ((Int) -> Unit)?): PushNotification? =
        withContext(Dispatchers.IO) {
            try {
                val response = api.getTopicMessage(messageId).execute()
                // The status code is reported before the body is read, so a handler still learns
                // of, say, a 404 when body() comes back null.
                responseCodeHandler?.invoke(response.code())
                response.body()
            } catch (t: Throwable) {
                Log.e(getTAG(), "Couldn't fetch message with id [$messageId]", t)
                null
            }
        }

    override suspend fun getTopicMessages(topicsIds: List<String>): List<PushNotification>? = withContext(Dispatchers.IO) {
        try {
            // The channel and expiration filters stay null, and Retrofit leaves null query
            // parameters out of the URL.
            val response = api.getTopicMessages(topicsIds).execute()
            response.body()
        } catch (t: Throwable) {
            Log.e(getTAG(), "Couldn't fetch messages", t)
            null
        }
    }

    override suspend fun getTopics(): List<PushTopic>? = withContext(Dispatchers.IO) {
        try {
            val response = api.getTopics().execute()
            response.body()
        } catch (t: Throwable) {
            Log.e(getTAG(), "Couldn't fetch topics", t)
            null
        }
    }
}
