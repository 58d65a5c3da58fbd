// Stand-in for the clinic's own server (not served by any registry here): the five .php endpoints
// the app's ApiGateway posts to, the Remote Config values, and Mixpanel's event endpoints. A small
// HTTP server on 127.0.0.1; settings are the server.* ones of clinic.properties (a system property of
// the same name overrides one). Data lives in memory, seeded from the data file.
package com.dordevex.ahmedmarzoukapp.stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.Properties

/** A registered patient, under the JSON names of the app's UserResponse. */
data class User(
    @field:SerializedName("patient_id") val id: String = "",
    @field:SerializedName("patient_name") val name: String = "",
    @field:SerializedName("mobile") val mobile: String = "",
    @field:SerializedName("clinic") val clinic: String = "",
    @field:SerializedName("city") val city: String = "",
    @field:SerializedName("job") val job: String = "",
    @field:SerializedName("patient_type") val patientType: String = "",
    @field:SerializedName("date") val date: String = ""
)

/** A booked slot (1..capacity); attended is "" waiting, "done" with the doctor, "leaved" finished. */
data class Appointment(val slot: Int = 0, val phone: String = "", val attended: String = "")

private class Seed(val users: List<User> = emptyList(), val appointments: List<Appointment> = emptyList())

class ClinicServer private constructor(
    dataFile: File?,
    private val remoteConfigFile: File,
    port: Int,
    private val capacity: Int
) {
    private val gson = Gson()
    private val users = mutableListOf<User>()
    private val bookings = mutableMapOf<String, MutableList<Appointment>>()
    private val events = mutableListOf<String>()
    private val api = URI(setting("api.base.url")).path
    private val remoteConfigPath = URI(setting("remote.config.url")).path
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        dataFile?.let { gson.fromJson(it.readText(), Seed::class.java) }?.let { seed ->
            users += seed.users
            bookings[today()] = seed.appointments.toMutableList()
        }
        server.createContext("/") { handle(it) }
        server.start()
        println("clinic server on http://127.0.0.1:$port (${users.size} users, booking day ${today()})")
    }

    fun stop() = server.stop(0)

    @Synchronized
    fun users(): List<User> = users.toList()

    @Synchronized
    fun appointments(day: String = today()): List<Appointment> = bookings[day].orEmpty().toList()

    /** Names of the Mixpanel events received ("engage \$set" etc. for people and group updates). */
    @Synchronized
    fun events(): List<String> = events.toList()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val (code, body) = try {
            synchronized(this) { route(path, exchange.requestBody.readBytes().toString(Charsets.UTF_8)) }
        } catch (e: Exception) {
            400 to "bad request: $e"
        }
        println("${exchange.requestMethod} $path -> $code")
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
        exchange.close()
    }

    private fun route(path: String, body: String): Pair<Int, String> = when (path) {
        api + "addUser.php" -> addUser(json(body))
        api + "getUser.php" -> getUser(json(body))
        api + "canBook.php" -> canBook(json(body))
        api + "getAppointments.php" -> getAppointments(json(body))
        api + "addAppointment.php" -> addAppointment(json(body))
        remoteConfigPath -> 200 to remoteConfigFile.readText()
        "/track/", "/engage/", "/groups/" -> mixpanel(path.trim('/'), body)
        else -> 404 to "not found"
    }

    private fun addUser(request: JsonObject): Pair<Int, String> {
        val mobile = request.text("phoneNumber")
        val name = request.text("userName")
        if (mobile.isNullOrEmpty() || name.isNullOrEmpty()) return 400 to "number and name are required"
        if (findUser(mobile) != null) return 409 to "number already registered"
        users += User("${users.size + 1}", name, mobile, request.text("clinic").orEmpty(), request.text("city").orEmpty(),
            request.text("job").orEmpty(), request.text("patientType").orEmpty(), request.text("date") ?: today())
        return 200 to ""
    }

    private fun getUser(request: JsonObject): Pair<Int, String> =
        findUser(request.text("phoneNumber"))?.let { 200 to gson.toJson(it) } ?: (404 to "unknown number")

    private fun canBook(request: JsonObject): Pair<Int, String> {
        val user = findUser(request.text("phoneNumber")) ?: return 404 to "unknown number"
        if (holdsSlot(user, today())) return 404 to "already holds a slot"
        return 200 to gson.toJson(mapOf("appointmentDate" to today()))
    }

    private fun getAppointments(request: JsonObject): Pair<Int, String> {
        val booked = bookings[request.text("date")].orEmpty()
        return 200 to gson.toJson((1..capacity).map { n ->
            booked.firstOrNull { it.slot == n }
                ?.let { mapOf("name" to findUser(it.phone)?.name.orEmpty(), "number" to "$n", "attended" to it.attended) }
                ?: mapOf("name" to "", "number" to "0", "attended" to "")
        })
    }

    private fun addAppointment(request: JsonObject): Pair<Int, String> {
        val user = findUser(request.text("phone")) ?: return 404 to "unknown number"
        val day = request.text("date")
        val slot = request.text("slot")?.toIntOrNull()
        if (day != today()) return 400 to "not the booking day"
        if (slot == null || slot !in 1..capacity) return 400 to "no such slot"
        if (holdsSlot(user, day)) return 409 to "already holds a slot"
        val booked = bookings.getOrPut(day) { mutableListOf() }
        if (booked.any { it.slot == slot }) return 409 to "slot taken"
        booked += Appointment(slot, user.mobile)
        return 200 to ""
    }

    /** Mixpanel posts form data `data=<url-encoded base64 JSON array>`; it expects `1`. */
    private fun mixpanel(endpoint: String, body: String): Pair<Int, String> {
        val data = body.split('&').map { it.split('=', limit = 2) }.firstOrNull { it[0] == "data" }?.getOrNull(1)
            ?: return 400 to "0"
        var text = URLDecoder.decode(data, "UTF-8").trim()
        if (!text.startsWith("[")) text = String(Base64.getMimeDecoder().decode(text), Charsets.UTF_8)
        JsonParser.parseString(text).asJsonArray.map { it.asJsonObject }.forEach { message ->
            val name = message.text("event") ?: "$endpoint " + message.keySet().filter { it in peopleOperations }.joinToString()
            println("mixpanel event: $name")
            events += name
        }
        return 200 to "1"
    }

    private fun findUser(number: String?): User? =
        number?.trimStart('0')?.takeIf { it.isNotEmpty() }?.let { n -> users.firstOrNull { it.mobile.trimStart('0') == n } }

    private fun holdsSlot(user: User, day: String) =
        bookings[day].orEmpty().any { it.phone.trimStart('0') == user.mobile.trimStart('0') }

    private fun json(body: String): JsonObject = JsonParser.parseString(body).asJsonObject

    private fun JsonObject.text(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    companion object {
        private val properties = Properties().apply {
            ClinicServer::class.java.getResourceAsStream("/clinic.properties")!!.use { load(it) }
        }
        private val peopleOperations = setOf("\$set", "\$set_once", "\$add", "\$append", "\$union", "\$remove", "\$unset", "\$delete")

        /** A clinic.properties setting; a system property of the same name overrides a server.* one. */
        fun setting(name: String): String =
            (if (name.startsWith("server.")) System.getProperty(name) else null) ?: properties.getProperty(name)

        /** The booking day: the server's current date. */
        fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        fun start(
            dataFile: File? = File(setting("server.data.file")),
            remoteConfigFile: File = File(setting("server.remote.config.file")),
            port: Int = setting("server.port").toInt(),
            capacity: Int = setting("server.capacity").toInt()
        ) = ClinicServer(dataFile, remoteConfigFile, port, capacity)

        @JvmStatic
        fun main(args: Array<String>) {
            start()
        }
    }
}
