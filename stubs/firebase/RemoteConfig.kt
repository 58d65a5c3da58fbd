// Stand-in for Firebase Remote Config (not served by any registry here), only what the app calls:
// defaults from an XML resource, fetch from remote.config.url (clinic.properties: a GET answering a
// flat JSON object of strings), activation, and values kept in SharedPreferences across launches.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Properties
import java.util.concurrent.Executor
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfigSettings {
    var minimumFetchIntervalInSeconds: Long = 12 * 3600
}

class FirebaseRemoteConfig(private val context: Context) {
    private val resources = context.resources
    private val active = context.getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE)
    private val defaults = HashMap<String, String>()
    private var settings = FirebaseRemoteConfigSettings()
    @Volatile
    private var fetched: Map<String, String>? = null
    /**
     * Held only in memory, so each new process fetches on its first fetchAndActivate call, while
     * real Remote Config keeps its last fetch time across launches.
     */
    private var lastFetch = 0L

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** Reads `<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>`. */
    fun setDefaultsAsync(xmlRes: Int): Task<Void> {
        val parser = resources.getXml(xmlRes)
        var tag = ""
        var key = ""
        var value = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> {
                    tag = parser.name
                    if (tag == "entry") value = ""
                }
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text else if (tag == "value") value = parser.text
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry") defaults[key] = value
                    tag = ""
                }
            }
        }
        parser.close()
        return Tasks.forResult(null)
    }

    /** Fetches on a background thread, then activates; a failed fetch gives a failed Task. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.call(background) {
        val now = System.currentTimeMillis()
        if (now - lastFetch >= settings.minimumFetchIntervalInSeconds * 1000) {
            fetched = fetch()
            lastFetch = now
        }
        activateFetched()
    }

    fun activate(): Task<Boolean> = Tasks.forResult(activateFetched())

    fun getString(key: String): String = active.getString(key, null) ?: defaults[key] ?: ""

    @Synchronized
    private fun activateFetched(): Boolean {
        val values = fetched ?: return false
        active.edit().clear().apply { values.forEach { (k, v) -> putString(k, v) } }.apply()
        fetched = null
        return true
    }

    private fun fetch(): Map<String, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // A failed fetch fails the Task with an IOException or a parsing exception, where real
            // Remote Config fails it with a FirebaseRemoteConfigException.
            if (connection.responseCode != 200) throw IOException("Remote Config fetch: HTTP ${connection.responseCode}")
            val json = connection.inputStream.bufferedReader().readText()
            return JsonParser.parseString(json).asJsonObject.entrySet().associate { it.key to it.value.asString }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        private var instance: FirebaseRemoteConfig? = null

        /** One instance per running Application, whose context the process's ActivityThread holds. */
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig {
            // Needs no initialized FirebaseApp, unlike the real getInstance, which throws when the
            // default app is missing.
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
            return instance?.takeIf { it.context === app } ?: FirebaseRemoteConfig(app).also { instance = it }
        }

        private val url: String by lazy {
            Properties().apply {
                FirebaseRemoteConfig::class.java.getResourceAsStream("/clinic.properties")!!.use { load(it) }
            }.getProperty("remote.config.url")
        }

        private val background = Executor { Thread(it).apply { isDaemon = true }.start() }
    }
}
