/*
 * Stands in for the app's backend server (the REST API that shared.ProcedureApi declares), which
 * cannot be had. It does the backend's work in memory: registration creates procedures and
 * patients, joining checks access codes and phone numbers, and it keeps contacts and their video
 * flags, the invitation SMS it would send, updates with their media (served from files),
 * reactions, surveys and answers, the terms and privacy pages, version info, logos and video
 * calls. Nothing is written back to the data file.
 *
 * Start:  mvn -q -o compile exec:java -Dexec.mainClass=backend.BackendStandIn \
 *           -Dexec.arguments=stubs/backend/sample-data.json,8080
 * and run the app with the system property receiver.api.url=http://127.0.0.1:8080/ (the default
 * of the string resource api_base_url). Tests call BackendStandIn.start(dataFile) (port 0: a free
 * loopback port), use url, and stop().
 *
 * The data file holds the starting state; sample-data.json shows its form. mediaDir (relative to
 * the data file) holds the files that updates and logos name; QR images of sender access codes are
 * made on request.
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.random.Random

class Data(
    var version: JsonObject = JsonObject(),
    var pages: MutableMap<String, String> = mutableMapOf(),
    var mediaDir: String = "media",
    var facilities: MutableList<Facility> = mutableListOf(),
    var procedures: MutableList<Procedure> = mutableListOf(),
    /** The SMS the backend would have sent. */
    var sentSms: MutableList<Sms> = mutableListOf(),
    var reactions: MutableList<JsonObject> = mutableListOf(),
    var surveyAnswers: MutableList<JsonObject> = mutableListOf()
)

class Facility(
    var id: String = "",
    var name: String? = null,
    var type: String? = null,
    /** New registrations start at this facility, waiting to be admitted. */
    var registrations: Boolean = false,
    var logo: String? = null,
    var allowPhotos: Boolean = true,
    var allowVideos: Boolean = true,
    var allowVideoConference: Boolean = true,
    var foundation: JsonObject? = null,
    var branding: MutableList<JsonObject> = mutableListOf(),
    /** Per survey type ("OR", "EX"): facilitySurveyId and questions. */
    var surveys: MutableMap<String, JsonObject> = mutableMapOf()
)

class Procedure(
    var id: String = "",
    var facilityId: String? = null,
    var procedureType: String? = null,
    /** "active", "discharged" or "completed". */
    var state: String = "active",
    var admitted: Boolean = false,
    var transferredTo: String? = null,
    var patient: Patient = Patient(),
    var receiverAccessCode: String = "",
    var senderAccessCode: String = "",
    var options: JsonObject = JsonObject(),
    var receivers: MutableList<Receiver> = mutableListOf(),
    var contacts: MutableList<Contact> = mutableListOf(),
    var updates: MutableList<Update> = mutableListOf(),
    var calls: MutableList<VideoCall> = mutableListOf()
)

class Patient(
    var id: String = "",
    var givenName: String? = null,
    var familyName: String? = null,
    var phoneNumber: String? = null,
    var birthDate: String? = null,
    var procedureDate: String? = null
)

class Receiver(var accessId: String = "", var secretKey: String = "", var phoneNumber: String = "", var primary: Boolean = false, var pushToken: String? = null)

class Contact(
    var phoneNumber: String = "",
    var invited: Boolean = true,
    var blocked: Boolean = false,
    var enableVideo: Boolean = false,
    var primaryVideoContact: Boolean = false
)

/** mediaType "photo" or "video" names a file of mediaDir in media. */
class Update(
    var id: String = "",
    var text: String? = null,
    var mediaType: String? = null,
    var media: String? = null,
    var createTime: String? = null,
    var nonORCount: Int? = null
)

/** status: RINGING, ACCEPTED, DECLINED or ENDED; meeting holds the meeting's join data. */
class VideoCall(
    var callId: String = "",
    var callToken: String? = null,
    var callerPhone: String? = null,
    var title: String? = null,
    var videoId: String? = null,
    var updateId: String? = null,
    var status: String = "RINGING",
    var ringingOn: MutableList<String> = mutableListOf(),
    var meeting: JsonObject = JsonObject()
)

class Sms(var to: String = "", var text: String = "", var time: String = "")

class BackendStandIn private constructor(val data: Data, private val mediaDir: File, port: Int) {
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    private class Req(val ex: HttpExchange, val args: List<String>, val query: Map<String, String>, val text: String) {
        val body: JsonObject get() = JsonParser.parseString(text.ifEmpty { "{}" }).asJsonObject
    }

    private class Reply(val code: Int, val json: Any?)

    private class Route(val method: String, val pattern: List<String>, val handle: (Req) -> Reply)

    private val routes = mutableListOf<Route>()

    private fun route(method: String, path: String, handle: (Req) -> Reply) {
        routes.add(Route(method, path.split('/'), handle))
    }

    init {
        routes()
        server.createContext("/") { ex -> serve(ex) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun serve(ex: HttpExchange) {
        try {
            val segments = ex.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
            if (ex.requestMethod == "GET" && segments.size == 2 && segments[0] == "media") return sendFile(ex, segments[1])
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            // A literal segment wins over a wildcard: calls/current before calls/*.
            val match = routes.filter { r -> r.method == ex.requestMethod && r.pattern.size == segments.size &&
                    r.pattern.indices.all { r.pattern[it] == "*" || r.pattern[it] == segments[it] } }.minByOrNull { r -> r.pattern.count { it == "*" } }
            val reply = match?.handle?.invoke(Req(ex, segments.filterIndexed { i, _ -> match.pattern[i] == "*" }, query, text))
                ?: error(404, "No such endpoint")
            send(ex, reply.code, gson.toJson(reply.json ?: JsonObject()).toByteArray(), "application/json")
        } catch (e: RuntimeException) {
            send(ex, 400, gson.toJson(mapOf("error" to e.toString())).toByteArray(), "application/json")
        }
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun sendFile(ex: HttpExchange, name: String) {
        val qrCode = Regex("qr-(\\w+)\\.png").matchEntire(name)?.groupValues?.get(1)
            ?.takeIf { code -> data.procedures.any { it.senderAccessCode == code } }
        if (qrCode != null) return send(ex, 200, qrPng(qrCode), "image/png")
        val file = File(mediaDir, name)
        if (name.contains("..") || !file.isFile) return send(ex, 404, "{}".toByteArray(), "application/json")
        val type = when (file.extension.lowercase()) {
            "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "mp4" -> "video/mp4"; else -> "application/octet-stream"
        }
        send(ex, 200, file.readBytes(), type)
    }

    /** A QR image of text, made with zxing. */
    private fun qrPng(text: String): ByteArray {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    // Lookups and checks

    private fun error(code: Int, message: String) = Reply(code, mapOf("error" to message))

    private fun ok(json: Any? = null) = Reply(200, json)

    /** Digits only, without a leading US country code. */
    private fun digits(phone: String?): String {
        val d = (phone ?: "").filter { it.isDigit() }
        return if (d.length == 11 && d.startsWith("1")) d.substring(1) else d
    }

    private fun newCode(length: Int): String {
        while (true) {
            val code = (1..length).map { Random.nextInt(10) }.joinToString("")
            if (data.procedures.none { it.receiverAccessCode == code || it.senderAccessCode == code }) return code
        }
    }

    private fun newId(prefix: String) = prefix + "-" + UUID.randomUUID().toString().substring(0, 8)

    private fun procedure(id: String?) = data.procedures.firstOrNull { it.id == id }

    private fun facility(p: Procedure?) = data.facilities.firstOrNull { it.id == p?.facilityId }

    private fun surveyFacility(id: String) = data.facilities.firstOrNull { it.id == id } ?: facility(procedure(id))

    private fun receiver(accessId: String?): Pair<Procedure, Receiver>? = data.procedures.asSequence()
        .flatMap { p -> p.receivers.asSequence().map { p to it } }.firstOrNull { it.second.accessId == accessId }

    /** The receiver whose "Basic base64(accessId:secretKey)" the Authorization header holds. */
    private fun caller(r: Req): Pair<Procedure, Receiver>? {
        val header = r.ex.requestHeaders.getFirst("Authorization") ?: return null
        val pair = try {
            String(Base64.getDecoder().decode(header.removePrefix("Basic ").trim()))
        } catch (e: IllegalArgumentException) {
            return null
        }
        return receiver(pair.substringBefore(':'))?.takeIf { it.second.secretKey == pair.substringAfter(':', "") }
    }

    /** Runs block for the authorized caller, when userId (if given) is a receiver of its procedure. */
    private fun authorized(r: Req, userId: String? = null, block: (Procedure, Receiver) -> Reply): Reply {
        val (p, me) = caller(r) ?: return error(401, "Not signed in")
        if (userId != null && p.receivers.none { it.accessId == userId }) return error(403, "Not a receiver of this procedure")
        return block(p, me)
    }

    /** A contact, or the main receiver's own entry (added on first use): it holds the receiver's video flags and is not invited. */
    private fun contact(p: Procedure, phone: String) = p.contacts.firstOrNull { digits(it.phoneNumber) == digits(phone) }
        ?: p.receivers.firstOrNull { it.primary && digits(it.phoneNumber) == digits(phone) }
            ?.let { Contact(phoneNumber = digits(phone), invited = false).also { c -> p.contacts.add(c) } }

    private fun upsertContact(p: Procedure, phone: String) =
        contact(p, phone) ?: Contact(phoneNumber = digits(phone)).also { p.contacts.add(it) }

    private fun licenseInfo(p: Procedure) = mapOf(
        "procedureId" to p.id, "procedureType" to p.procedureType, "facilityType" to facility(p)?.type,
        // The rating prompt and other extras belong to a licensed product; the stand-in has none.
        "licensed" to false, "allowVideoConference" to (facility(p)?.allowVideoConference ?: false),
        "transferred" to (p.transferredTo != null)
    )

    private fun registrationResponse(p: Procedure, me: Receiver) = mapOf(
        "receiverAccessCode" to p.receiverAccessCode, "senderAccessCode" to p.senderAccessCode,
        "accessId" to me.accessId, "secretKey" to me.secretKey, "senderQRURL" to url + "media/qr-" + p.senderAccessCode + ".png",
        "id" to p.patient.id, "procedureType" to p.procedureType, "facilityType" to facility(p)?.type,
        "primary" to me.primary, "procedureId" to p.id, "primaryContact" to me.primary,
        "allowVideoConference" to (facility(p)?.allowVideoConference ?: false),
        "allowPhotos" to (facility(p)?.allowPhotos ?: true), "allowVideos" to (facility(p)?.allowVideos ?: true),
        "isAdmitted" to p.admitted
    )

    private fun callJson(c: VideoCall): JsonObject = (gson.toJsonTree(mapOf(
        "callId" to c.callId, "callToken" to c.callToken, "callerPhone" to c.callerPhone, "title" to c.title,
        "videoId" to c.videoId, "status" to c.status
    )) as JsonObject).also { json -> c.meeting.entrySet().forEach { json.add(it.key, it.value) } }

    /** Any receiver may accept a ringing call or join one already accepted. */
    private fun answer(c: VideoCall, accept: Boolean): Reply {
        c.status = when {
            accept && (c.status == "RINGING" || c.status == "ACCEPTED") -> "ACCEPTED"
            !accept && c.status == "RINGING" -> "DECLINED"
            !accept && c.status == "ACCEPTED" -> "ENDED"
            else -> return error(409, "The call is " + c.status)
        }
        return ok(callJson(c))
    }

    private fun currentCall(p: Procedure, callId: String?) =
        p.calls.lastOrNull { if (callId != null) it.callId == callId else it.status == "RINGING" || it.status == "ACCEPTED" }

    private fun phoneList(key: String, numbers: List<String>) = mapOf(key to numbers)

    private fun routes() {
        // Registration, joining and pages

        route("POST", "procedures") { r ->
            val b = r.body
            val phone = digits(b.get("phoneNumber")?.asString)
            val given = b.get("givenName")?.asString
            val family = b.get("familyName")?.asString
            if (given.isNullOrBlank() || family.isNullOrBlank() || phone.length != 10) return@route error(400, "Name and a US phone number are required")
            val fac = data.facilities.firstOrNull { it.registrations }
            val p = Procedure(
                id = newId("proc"), facilityId = fac?.id, procedureType = fac?.type,
                patient = Patient(newId("pat"), given, family, phone, b.get("birthDate")?.asString, b.get("procedureDate")?.asString),
                receiverAccessCode = newCode(4), senderAccessCode = newCode(6)
            )
            val me = Receiver(newId("acc"), UUID.randomUUID().toString(), phone, primary = true)
            p.receivers.add(me)
            data.procedures.add(p)
            Reply(201, registrationResponse(p, me))
        }
        route("POST", "receivers") { r ->
            val b = r.body
            val phone = digits(b.get("phoneNumber")?.asString)
            val p = data.procedures.firstOrNull { it.receiverAccessCode.equals(b.get("accessCode")?.asString, true) }
                ?: return@route error(404, "The access code is not valid")
            val follower = b.get("accessId")?.asString
            if (follower != null && receiver(follower) == null) return@route error(401, "Unknown access id")
            val primary = p.receivers.any { it.primary && digits(it.phoneNumber) == phone }
            val invited = contact(p, phone)?.let { it.invited && !it.blocked } ?: false
            if (!primary && !invited) return@route error(403, "This phone number was not invited to follow this patient")
            val me = p.receivers.firstOrNull { digits(it.phoneNumber) == phone }
                ?: Receiver(newId("acc"), UUID.randomUUID().toString(), phone).also { p.receivers.add(it) }
            Reply(201, registrationResponse(p, me))
        }
        route("PUT", "receivers/push-token") { r -> authorized(r) { _, me -> me.pushToken = r.query["pushToken"]; Reply(200, null) } }
        route("GET", "receivers/*/patient") { r ->
            val (p, _) = receiver(r.args[0]) ?: return@route error(404, "Unknown receiver")
            ok(mapOf("firstName" to p.patient.givenName, "lastName" to p.patient.familyName))
        }
        route("GET", "version") { ok(data.version) }
        route("GET", "pages/terms") { data.pages["terms"]?.let { ok(it) } ?: error(404, "No terms") }
        route("GET", "pages/privacy") { data.pages["privacy"]?.let { ok(it) } ?: error(404, "No privacy policy") }

        // The procedure

        route("GET", "procedure") { r ->
            val found = receiver(r.query["accessId"])?.takeIf { it.second.secretKey == r.query["secretKey"] }
            found?.let { ok(licenseInfo(it.first)) } ?: error(401, "Unknown access id or secret key")
        }
        route("GET", "procedure/type") { r -> authorized(r) { p, _ -> ok(licenseInfo(p)) } }
        route("GET", "procedures/*") { r -> procedure(r.args[0])?.let { ok(licenseInfo(it)) } ?: error(404, "Unknown procedure") }
        route("GET", "procedures/*/admission") { r ->
            val p = procedure(r.args[0])?.takeIf { it.senderAccessCode == r.query["code"] }
            when {
                p == null -> error(404, "Unknown procedure or code")
                p.admitted -> ok(licenseInfo(p))
                else -> Reply(202, licenseInfo(p))
            }
        }
        route("PUT", "procedures/*/options") { r ->
            val p = procedure(r.args[0]) ?: return@route error(404, "Unknown procedure")
            authorized(r) { mine, _ ->
                if (mine !== p) return@authorized error(403, "Not a receiver of this procedure")
                r.body.entrySet().forEach { p.options.add(it.key, it.value) }
                ok(p.options)
            }
        }
        route("GET", "procedure/logo") { r -> authorized(r) { p, _ -> ok(facility(p)?.logo?.let { url + "media/" + it } ?: "") } }
        route("GET", "branding/*") { r ->
            val brand = data.facilities.flatMap { it.branding }.firstOrNull { it.get("name")?.asString == r.args[0] }
                ?: return@route error(404, "Unknown branding")
            ok(brand.deepCopy().also { b -> b.get("asset")?.asString?.let { b.addProperty("asset", url + "media/" + it) } })
        }
        route("GET", "procedure/foundation") { r ->
            authorized(r) { p, _ -> facility(p)?.foundation?.let { ok(it) } ?: error(404, "No foundation") }
        }

        // Updates and reactions

        route("GET", "updates") { r ->
            authorized(r) { _, me ->
                val ids = (r.query["procedureIds"] ?: "").split(',').filter { it.isNotEmpty() }
                val lastSeen = r.query["lastSeen"]
                // The same person follows every procedure where a receiver has their phone number.
                val followed = ids.mapNotNull { procedure(it) }
                    .mapNotNull { p -> p.receivers.firstOrNull { digits(it.phoneNumber) == digits(me.phoneNumber) }?.let { p to it } }
                ok(followed.map { (p, identity) ->
                    val seen = p.updates.indexOfFirst { it.id == lastSeen }
                    mapOf(
                        "messages" to p.updates.drop(seen + 1).map { u ->
                            mapOf("id" to u.id, "text" to u.text, "mediaType" to u.mediaType, "mediaURL" to u.media?.let { url + "media/" + it },
                                "createTime" to u.createTime, "nonORCount" to u.nonORCount)
                        },
                        "procedureState" to p.state, "procedureId" to p.id, "firstName" to p.patient.givenName,
                        "lastName" to p.patient.familyName, "receivingIdentityId" to identity.accessId,
                        "transferredToProcedure" to procedure(p.transferredTo)?.let { to ->
                            val moved = to.receivers.firstOrNull { digits(it.phoneNumber) == digits(me.phoneNumber) }
                                ?: Receiver(newId("acc"), UUID.randomUUID().toString(), me.phoneNumber).also { to.receivers.add(it) }
                            mapOf("procedureId" to to.id, "accessId" to moved.accessId, "secretKey" to moved.secretKey)
                        }
                    )
                })
            }
        }
        route("POST", "reactions") { r ->
            val b = r.body
            val id = b.get("messageId")?.asString
            if (data.procedures.none { p -> p.updates.any { it.id == id } }) return@route error(404, "Unknown update")
            data.reactions.add(b.deepCopy().also { it.addProperty("deviceId", r.query["deviceId"]) })
            Reply(201, null)
        }

        // Contacts

        route("GET", "receivers/*/contacts") { r ->
            authorized(r, r.args[0]) { p, _ -> ok(phoneList("contacts", p.contacts.filter { it.invited && !it.blocked }.map { it.phoneNumber })) }
        }
        route("GET", "receivers/*/video-contacts") { r ->
            authorized(r, r.args[0]) { p, _ ->
                ok(phoneList("phoneNumbers", p.contacts.filter { it.invited && !it.blocked && it.enableVideo }.map { it.phoneNumber }))
            }
        }
        route("POST", "receivers/*/video-contacts") { r ->
            authorized(r, r.args[0]) { p, _ ->
                val chosen = (r.body.get("contacts") as? JsonArray)?.mapNotNull { e -> e.takeIf { !it.isJsonNull }?.asString?.let { digits(it) } } ?: emptyList()
                p.contacts.forEach { it.enableVideo = digits(it.phoneNumber) in chosen }
                Reply(201, null)
            }
        }
        route("PUT", "receivers/*/video-contacts/*") { r ->
            val (p, _) = receiver(r.args[0]) ?: return@route error(404, "Unknown receiver")
            val b = r.body
            val c = upsertContact(p, r.args[1])
            b.get("enableVideo")?.takeIf { !it.isJsonNull }?.let { c.enableVideo = it.asBoolean }
            if (b.get("setAsMainVideoContact")?.takeIf { !it.isJsonNull }?.asBoolean == true) {
                p.contacts.forEach { it.primaryVideoContact = it === c }
            }
            Reply(201, null)
        }
        route("GET", "receivers/*/primary") { r ->
            authorized(r, r.args[0]) { p, _ -> ok(phoneList("phoneNumbers", p.receivers.filter { it.primary }.map { it.phoneNumber })) }
        }
        route("PUT", "receivers/*/primary-video-contact") { r ->
            authorized(r, r.args[0]) { p, _ ->
                val c = contact(p, r.body.get("phoneNumber")?.asString ?: "") ?: return@authorized error(404, "Unknown contact")
                c.enableVideo = true
                p.contacts.forEach { it.primaryVideoContact = it === c }
                ok()
            }
        }
        route("GET", "receivers/*/invited") { r ->
            authorized(r, r.args[0]) { p, _ ->
                val primaries = p.receivers.filter { it.primary }.map { digits(it.phoneNumber) }
                ok(phoneList("contacts", p.contacts.filter { it.invited && !it.blocked && digits(it.phoneNumber) !in primaries }.map { it.phoneNumber }))
            }
        }
        route("GET", "contacts/*") { r ->
            authorized(r) { p, _ ->
                val c = contact(p, r.args[0])?.takeIf { !it.blocked } ?: return@authorized error(404, "Unknown contact")
                ok(mapOf("enableVideo" to c.enableVideo, "setAsMainVideoContact" to c.primaryVideoContact))
            }
        }
        route("PUT", "contacts/*") { r ->
            authorized(r) { p, _ ->
                val c = contact(p, r.args[0])?.takeIf { !it.blocked } ?: return@authorized error(404, "Unknown contact")
                val b = r.body
                b.get("enableVideo")?.takeIf { !it.isJsonNull }?.let { c.enableVideo = it.asBoolean }
                b.get("setAsMainVideoContact")?.takeIf { !it.isJsonNull }?.let { main ->
                    if (main.asBoolean) p.contacts.forEach { it.primaryVideoContact = it === c } else c.primaryVideoContact = false
                }
                Reply(201, null)
            }
        }
        route("DELETE", "contacts/*") { r ->
            authorized(r) { p, _ ->
                val c = contact(p, r.args[0]) ?: return@authorized error(404, "Unknown contact")
                if (c.primaryVideoContact) return@authorized error(409, "Choose another main video contact first")
                c.blocked = true
                p.receivers.removeIf { !it.primary && digits(it.phoneNumber) == digits(c.phoneNumber) }
                ok()
            }
        }
        route("POST", "contacts/*/invite") { r ->
            authorized(r) { p, _ ->
                val phone = digits(r.args[0])
                if (phone.length != 10) return@authorized error(400, "Not a US phone number")
                upsertContact(p, phone).apply { invited = true; blocked = false }
                val text = "You are invited to receive updates about ${p.patient.givenName}. " +
                        "Open the app and join with access code ${p.receiverAccessCode}."
                data.sentSms.add(Sms(phone, text, Instant.now().toString()))
                ok()
            }
        }

        // Surveys

        // The app names the facility by its procedure's id.
        route("GET", "facilities/*/surveys/*") { r ->
            surveyFacility(r.args[0])?.surveys?.get(r.args[1])?.let { ok(it) } ?: error(404, "No such survey")
        }
        route("POST", "facilities/*/survey-answers") { r ->
            val fac = surveyFacility(r.args[0]) ?: return@route error(404, "Unknown facility")
            val b = r.body
            val surveyId = b.get("facilitySurveyId")?.asString
            if (fac.surveys.values.none { it.get("facilitySurveyId")?.asString == surveyId }) return@route error(404, "Unknown survey")
            if (procedure(b.get("procedureId")?.asString) == null) return@route error(404, "Unknown procedure")
            data.surveyAnswers.add(b.deepCopy().also { it.addProperty("facilityId", fac.id) })
            ok()
        }

        // Video calls

        route("GET", "calls/*") { r ->
            data.procedures.flatMap { it.calls }.firstOrNull { it.callId == r.args[0] }?.let { ok(callJson(it)) } ?: error(404, "Unknown call")
        }
        route("GET", "calls/current") { r ->
            authorized(r) { p, _ -> currentCall(p, null)?.let { ok(callJson(it)) } ?: error(404, "No call") }
        }
        route("POST", "meetings/*/answer") { r ->
            val c = data.procedures.flatMap { it.calls }.firstOrNull { it.meeting.get("meetingId")?.asString == r.args[0] }
                ?: return@route error(404, "Unknown meeting")
            answer(c, r.query["accept"] == "true")
        }
        route("POST", "calls/answer") { r ->
            authorized(r) { p, _ ->
                currentCall(p, r.query["callId"])?.let { answer(it, r.query["accept"] == "true") } ?: error(404, "No call")
            }
        }
        route("GET", "calls/status") { r ->
            authorized(r) { p, _ -> currentCall(p, r.query["callId"])?.let { ok(callJson(it)) } ?: error(404, "No call") }
        }
        route("GET", "updates/call") { r ->
            authorized(r) { p, _ -> p.calls.firstOrNull { it.updateId == r.query["updateId"] }?.let { ok(callJson(it)) } ?: error(404, "No call") }
        }
        route("PUT", "calls/ringing") { r ->
            val c = data.procedures.flatMap { it.calls }.firstOrNull { it.videoId == r.query["videoId"] } ?: return@route error(404, "Unknown call")
            if (c.status != "RINGING") return@route error(409, "The call is " + c.status)
            r.query["deviceToken"]?.let { if (it !in c.ringingOn) c.ringingOn.add(it) }
            ok(callJson(c))
        }
    }

    companion object {
        /** Starts the stand-in on 127.0.0.1:port (0: a free port) with the state of dataFile. */
        @JvmStatic
        @JvmOverloads
        fun start(dataFile: File, port: Int = 0): BackendStandIn {
            val data = Gson().fromJson(dataFile.readText(), Data::class.java)
            return BackendStandIn(data, File(dataFile.absoluteFile.parentFile, data.mediaDir), port)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            if (args.isEmpty()) {
                System.err.println("usage: BackendStandIn <data.json> [port, default 8080]")
                return
            }
            val standIn = start(File(args[0]), args.getOrNull(1)?.toInt() ?: 8080)
            println("Backend stand-in serving " + standIn.url)
        }
    }
}
