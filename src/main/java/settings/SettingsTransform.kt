package settings

import org.json.JSONObject
import timing.Clock

/**
 * Same-package pieces of Crashlytics' internal settings parsing, which MultiTask picks by the
 * settings version: the parsed settings and the transforms that make them.
 */
class AppSettings(@JvmField val cacheDurationSeconds: Int, @JvmField val expiresAtMillis: Long)

interface SettingsTransform {
    fun parse(clock: Clock, json: JSONObject): AppSettings
}

// Settings expire after their cache duration, counted from when they are parsed.
private const val DEFAULT_CACHE_DURATION_SECONDS = 3600

/**
 * The JSON is ignored and the default hour applies, e.g. parsed at 1,000,000 ms the settings
 * expire at 4,600,000 ms.
 */
class DefaultSettingsTransform : SettingsTransform {
    override fun parse(clock: Clock, json: JSONObject): AppSettings =
        AppSettings(DEFAULT_CACHE_DURATION_SECONDS, clock.currentTimeMillis() + DEFAULT_CACHE_DURATION_SECONDS * 1000L)
}

class V3SettingsTransform : SettingsTransform {
    override fun parse(clock: Clock, json: JSONObject): AppSettings {
        val cacheDuration = json.optInt("cache_duration", DEFAULT_CACHE_DURATION_SECONDS)
        // An explicit expires_at wins; otherwise the duration counts from now. The 1000L keeps the
        // product a long, so it cannot overflow int.
        val expiresAt = json.optLong("expires_at", clock.currentTimeMillis() + cacheDuration * 1000L)
        return AppSettings(cacheDuration, expiresAt)
    }
}
